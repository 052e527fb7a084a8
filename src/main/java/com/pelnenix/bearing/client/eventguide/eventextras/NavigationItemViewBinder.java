/*
 * Builds or reuses one side menu row from a JSON item. For each index i, the value under
 * fromKeys[i] goes into the TextView with id toViewIds[i], recoloured when a colour setter is set.
 * The theme binder then finishes the row using the bitmap handler. bind reads both setters' values
 * on every call, so setting them before the list draws affects every row bound afterward.
 */
package com.pelnenix.bearing.client.eventguide.eventextras;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnenix.bearing.client.util.resource.handler.ListBitmapHandler;
import com.pelnenix.bearing.client.view.util.ColorSetter;

import org.json.JSONObject;

/**
 * Makes a side menu row: the texts of the row's keys in their views, in the label colour, and its
 * icon through the theme binder.
 */
public class NavigationItemViewBinder {
    private final int layoutRes;
    /**
     * Paired by index with toViewIds; bind walks fromKeys, so toViewIds must be at least as long.
     */
    private final String[] fromKeys;
    private final int[] toViewIds;
    private final NavigationItemThemeBinder themeBinder;
    private ColorSetter colorSetter;
    private ListBitmapHandler bitmapHandler;

    public NavigationItemViewBinder(int layoutRes, String[] fromKeys, int[] toViewIds, NavigationItemThemeBinder themeBinder) {
        this.layoutRes = layoutRes;
        this.fromKeys = fromKeys;
        this.toViewIds = toViewIds;
        this.themeBinder = themeBinder;
    }

    public void setColorSetter(ColorSetter colorSetter) {
        this.colorSetter = colorSetter;
    }

    public void setBitmapHandler(ListBitmapHandler handler) {
        this.bitmapHandler = handler;
    }

    View bind(View convertView, ViewGroup parent, JSONObject item) {
        // A recycled convertView is reused as is, so it must come from the same layoutRes, since
        // its text views are found by id.
        View row = convertView != null ? convertView : LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        for (int i = 0; i < fromKeys.length; i++) {
            TextView text = row.findViewById(toViewIds[i]);
            // optString gives an empty string for a missing key, so an absent key clears the text
            // instead of leaving a recycled row's old value.
            text.setText(item.optString(fromKeys[i]));
            if (colorSetter != null) {
                text.setTextColor(colorSetter.getIconLabelColor());
            }
        }
        // bitmapHandler is passed as is and is null when setBitmapHandler was never called.
        themeBinder.bind(row, item, bitmapHandler);
        return row;
    }
}
