package com.pelnenix.bearing.client.global.controller.list;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls {@link #onLoadMore()} once when the list is scrolled down to its last items, and again
 * only after the list has grown or {@link #resetLoadingState()} was called.
 */
public abstract class EndlessOnScrollListener extends RecyclerView.OnScrollListener {

    private static final int VISIBLE_THRESHOLD = 2;

    private final LinearLayoutManager layoutManager;

    private int previousTotal;

    private boolean loading;

    public EndlessOnScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        if (dy <= 0) {
            return;
        }
        int total = layoutManager.getItemCount();
        if (loading && total > previousTotal) {
            loading = false;
        }
        previousTotal = total;
        if (!loading && layoutManager.findLastVisibleItemPosition() + VISIBLE_THRESHOLD >= total - 1) {
            loading = true;
            onLoadMore();
        }
    }

    public void resetLoadingState() {
        loading = false;
        previousTotal = 0;
    }

    public abstract void onLoadMore();
}
