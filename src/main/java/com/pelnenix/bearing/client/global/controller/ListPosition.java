/*
 * Saves and restores a list fragment's scroll position as the first visible row index plus that
 * row's pixel offset. It is Parcelable, so it can outlive screen recreation, and a restore does
 * nothing until a position has been saved.
 */
package com.pelnenix.bearing.client.global.controller;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ListView;

/**
 * The scroll position of a list screen: the first visible row and its offset from the list's top.
 */
public class ListPosition implements Parcelable {
    /**
     * -1 means nothing has been saved yet; restoreListPosition skips restoring in that case.
     */
    private int index = -1;
    private int top;

    public ListPosition() {
    }

    public void saveListPosition(ABaseListViewFragment fragment) {
        // Without a view there is no ListView to read, so the previously saved position is kept.
        if (fragment.getView() == null) {
            return;
        }
        ListView listView = fragment.getListView();
        index = listView.getFirstVisiblePosition();
        View first = listView.getChildAt(0);
        // The offset is measured below the top padding. A first child at top 10 with padding 16
        // gives -6, which setSelectionFromTop reproduces. An empty list has no child and gives 0.
        top = first == null ? 0 : first.getTop() - listView.getPaddingTop();
    }

    public void restoreListPosition(ABaseListViewFragment fragment) {
        if (index >= 0 && fragment.getView() != null) {
            fragment.getListView().setSelectionFromTop(index, top);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the same order that CREATOR reads the values back.
        dest.writeInt(index);
        dest.writeInt(top);
    }

    public static final Creator<ListPosition> CREATOR = new Creator<ListPosition>() {
        @Override
        public ListPosition createFromParcel(Parcel source) {
            ListPosition position = new ListPosition();
            position.index = source.readInt();
            position.top = source.readInt();
            return position;
        }

        @Override
        public ListPosition[] newArray(int size) {
            return new ListPosition[size];
        }
    };
}
