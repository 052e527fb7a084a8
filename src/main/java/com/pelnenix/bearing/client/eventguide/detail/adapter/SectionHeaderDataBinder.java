/*
 * Binds a fixed title string into a section header row whose layout is set in the constructor.
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.view.View;
import android.widget.TextView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewListBindAdapter;

/**
 * The title row of a section of a detail screen.
 */
public class SectionHeaderDataBinder extends RecyclerViewDataBinder
{
    private final String headerTitle;

    public SectionHeaderDataBinder(RecyclerViewListBindAdapter adapter, String headerTitle)
    {
        super(adapter, R.layout.detail_section_header);
        this.headerTitle = headerTitle;
    }

    /**
     * The root of the header layout must itself be a TextView, since the whole view is cast
     * instead of searched for a child.
     */
    @Override
    public void bindView(View view)
    {
        ((TextView) view).setText(this.headerTitle);
    }
}
