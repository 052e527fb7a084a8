/*
 * Supplies one row of a RecyclerViewListBindAdapter: newView inflates the layout given at
 * construction, and a subclass fills that view in bindView whenever the row is bound.
 */
package com.pelnenix.bearing.client.global.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One row of a {@link RecyclerViewListBindAdapter}: makes its view and fills it.
 */
public abstract class RecyclerViewDataBinder
{
    protected final RecyclerViewListBindAdapter adapter;
    private final int layoutResId;

    public RecyclerViewDataBinder(RecyclerViewListBindAdapter adapter, int layoutResId)
    {
        this.adapter = adapter;
        this.layoutResId = layoutResId;
    }

    public View newView(ViewGroup parent)
    {
        // attachToRoot is false because the RecyclerView adds the view itself, while the parent
        // still supplies its layout params.
        return LayoutInflater.from(parent.getContext()).inflate(this.layoutResId, parent, false);
    }

    public abstract void bindView(View view);
}
