/*
 * Adapter whose rows are a list of binders, one per position. Each position is its own view type,
 * so onCreateViewHolder asks the binder at that position to make the view and onBindViewHolder
 * asks the same binder to fill it.
 */
package com.pelnenix.bearing.client.global.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list whose rows are given by data binders, one row each, in the order they were added.
 */
public class RecyclerViewListBindAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private final List<RecyclerViewDataBinder> binders = new ArrayList<>();

    public void addAllBinder(List<RecyclerViewDataBinder> binders)
    {
        this.binders.addAll(binders);
        // Binders are only appended here, and the whole list is then signalled as changed.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position)
    {
        // With the position as view type, a holder made for row 3 by binders.get(3) is only reused
        // for view type 3. Views are therefore never shared between rows with different binders.
        return position;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        return new RecyclerView.ViewHolder(this.binders.get(viewType).newView(parent)) {};
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        this.binders.get(position).bindView(holder.itemView);
    }

    @Override
    public int getItemCount()
    {
        return this.binders.size();
    }
}
