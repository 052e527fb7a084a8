/*
 * Pages the children of its button area. With N buttons per page, taken from an integer resource,
 * child i shows only when i / N equals the current page, and every other child is GONE. The page
 * changes by a horizontal fling or by showPage and is clamped to the page count. A new page, an
 * added or removed child, or a new delegate reapplies visibility and reports the count and page to
 * the delegate. The button area is found in onFinishInflate, so the paging methods need inflation
 * done first.
 */
package com.pelnenix.bearing.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelnenix.bearing.R;

/**
 * Shows the launch buttons of its button area (cc_event_guide_launcher_button_area) a page at a
 * time; a horizontal fling turns the page, and the delegate (the page indicators) follows.
 */
public class LaunchAreaPaginationView extends LinearLayout implements ViewGroup.OnHierarchyChangeListener {

    public interface PaginationLayoutDelegate {
        void onPagesChanged(int pageCount, int currentPage);
    }

    private ViewGroup buttonArea;
    private PaginationLayoutDelegate delegate;
    private int page;
    private final GestureDetector gestureDetector;

    public LaunchAreaPaginationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A mostly vertical fling is left alone; a leftward fling (negative velocityX)
                // goes to the next page and a rightward one to the previous, and showPage clamps
                // at both ends.
                if (Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                showPage(page + (velocityX < 0 ? 1 : -1));
                return true;
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        buttonArea = findViewById(R.id.cc_event_guide_launcher_button_area);
        buttonArea.setOnHierarchyChangeListener(this);
    }

    public void setDelegate(PaginationLayoutDelegate delegate) {
        this.delegate = delegate;
        update();
    }

    public void setStartPage(int page) {
        showPage(page);
    }

    public int getPageCount() {
        int size = getResources().getInteger(R.integer.launch_buttons_per_page);
        // Ceiling division with at least one page: 7 buttons at 3 per page give (7 + 2) / 3 = 3
        // pages, and no buttons still give 1.
        return Math.max(1, (buttonArea.getChildCount() + size - 1) / size);
    }

    public void showPage(int page) {
        this.page = Math.max(0, Math.min(page, getPageCount() - 1));
        update();
    }

    private void update() {
        int size = getResources().getInteger(R.integer.launch_buttons_per_page);
        // Clamped again because removing children can shrink the page count below the current
        // page; on page 2 with 7 buttons at 3 per page, dropping to 5 buttons leaves 2 pages, so
        // the page becomes 1.
        page = Math.min(page, getPageCount() - 1);
        for (int i = 0; i < buttonArea.getChildCount(); i++) {
            buttonArea.getChildAt(i).setVisibility(i / size == page ? VISIBLE : GONE);
        }
        if (delegate != null) {
            delegate.onPagesChanged(getPageCount(), page);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true on a fling takes the gesture from the buttons; other touches still reach
        // them.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        update();
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        update();
    }
}
