/*
 * Rebuilds its dots on every page change: one square dot per page, with the selected background
 * and selected state on the current one. It hides itself when there are fewer than two pages.
 */
package com.pelnenix.bearing.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.pelnenix.bearing.R;

/**
 * One dot per page of the launch area, the current one marked; hidden with a single page.
 */
public class PageIndicatorView extends LinearLayout implements LaunchAreaPaginationView.PaginationLayoutDelegate {

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onPagesChanged(int pageCount, int currentPage) {
        removeAllViews();
        int size = getResources().getDimensionPixelSize(R.dimen.page_indicator_size);
        for (int i = 0; i < pageCount; i++) {
            View dot = new View(getContext());
            LayoutParams params = new LayoutParams(size, size);
            // Half the dot size goes on each side, so neighbouring dots sit one dot size apart; 8
            // px dots get 4 px margins.
            params.setMargins(size / 2, 0, size / 2, 0);
            dot.setBackgroundResource(i == currentPage ? R.drawable.page_indicator_selected : R.drawable.page_indicator);
            dot.setSelected(i == currentPage);
            addView(dot, params);
        }
        setVisibility(pageCount > 1 ? VISIBLE : GONE);
    }
}
