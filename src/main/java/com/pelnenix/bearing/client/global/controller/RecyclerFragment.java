/*
 * Base for RecyclerView screens that keeps the scroll position when the view is recreated and when
 * the fragment is restored from saved state. The layout manager's state is captured in onStop,
 * onDestroyView and onSaveInstanceState, and onViewCreated reads it back from the saved bundle. It
 * is applied once, in onViewStateRestored, right after a new layout manager is installed.
 * Subclasses supply the layout and may change the recycler id or the layout manager.
 */
package com.pelnenix.bearing.client.global.controller;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;

/**
 * Provides common functionality for RecyclerView usage.
 * Each client is responsible to implement their own loader and set their loaded list to the recycler views adapter
 * via the {@link #getRecyclerView()}
 */
public abstract class RecyclerFragment extends Fragment {
    private RecyclerView recyclerView;
    /**
     * Pending layout manager state; it is cleared once applied, so it is restored only once.
     */
    private Parcelable listState;
    private View progress;

    protected void setLoading(boolean isLoading) {
        // Does nothing when the layout has no progress view or the view has been destroyed.
        if (progress == null || getView() == null)
            return;

        progress.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public View getProgressBar() {
        return progress;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(getContentId(), container, false);
        recyclerView = v.findViewById(getRecyclerViewId());
        // Null when the layout has no progress_indicator view.
        progress = v.findViewById(R.id.progress_indicator);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (savedInstanceState != null) {
            // Replaces any state captured in onDestroyView with the copy from the bundle.
            listState = getListPositionFromBundle(savedInstanceState);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // A new layout manager is installed each time the view is created, so restoreListPosition
        // must run after this line.
        recyclerView.setLayoutManager(setupLayoutManager(getActivity()));
        restoreListPosition();
    }

    @Override
    public void onDestroyView() {
        // The recyclerView field still refers to the destroyed view at this point, so its layout
        // manager's state can still be read and kept for the next onCreateView.
        super.onDestroyView();
        // state also needs to be saved in onDestroyView
        listState = getSavedListPositionfromLayoutManager();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getSavedListPositionfromLayoutManager();
        outState.putParcelable("listPosition", listState);
    }

    @Override
    public void onStop() {
        super.onStop();
        listState = getSavedListPositionfromLayoutManager();
    }

    protected void restoreListPosition() {
        if (listState != null && getRecyclerView() != null) {
            RecyclerView.LayoutManager layoutManager = getRecyclerView().getLayoutManager();
            if (layoutManager != null) {
                layoutManager.onRestoreInstanceState(listState);
            }
            // Cleared only after a restore attempt, so a null listState means nothing is pending.
            listState = null;
        }
    }

    @Nullable
    protected Parcelable getListPositionFromBundle(@NonNull Bundle savedInstanceState) {
        return savedInstanceState.getParcelable("listPosition");
    }

    @Nullable
    protected Parcelable getSavedListPositionfromLayoutManager() {
        if (getRecyclerView() != null) {
            RecyclerView.LayoutManager layoutManager = getRecyclerView().getLayoutManager();
            // Returns null when there is no layout manager yet, in which case no position is kept.
            return (layoutManager == null) ? null : layoutManager.onSaveInstanceState();
        }
        return null;
    }

    @LayoutRes
    protected abstract int getContentId();

    @IdRes
    protected int getRecyclerViewId() {
        return R.id.recycler_list;
    }

    protected RecyclerView.LayoutManager setupLayoutManager(Context context) {
        return new LinearLayoutManager(context);
    }

    protected abstract Uri getListUri();
}
