/*
 * Binds one fixed string into a caller-chosen text view of a caller-chosen layout, so one binder
 * class serves many single-text rows.
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.view.View;
import android.widget.TextView;

import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewListBindAdapter;

/**
 * A row of one text, shown in the given text view of the given layout.
 */
public class SimpleTextDataBinder extends RecyclerViewDataBinder
{
    private final int textViewId;
    private final String text;

    public SimpleTextDataBinder(RecyclerViewListBindAdapter adapter, int layoutResId, int textViewId, String text)
    {
        super(adapter, layoutResId);
        this.textViewId = textViewId;
        this.text = text;
    }

    /**
     * The layout given to the constructor must contain a TextView with textViewId for this lookup
     * and cast to succeed.
     */
    @Override
    public void bindView(View view)
    {
        ((TextView) view.findViewById(this.textViewId)).setText(this.text);
    }
}
