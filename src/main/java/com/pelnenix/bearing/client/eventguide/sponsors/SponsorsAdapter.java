/*
 * Binds the sponsors cursor's rows by position into holders that listen for their own clicks. Each
 * bind stores the row's oid in the holder, and a click builds a detail url from it and starts the
 * screen with the adapter's context. The cursor is supplied by the caller and is not closed here.
 */
package com.pelnenix.bearing.client.eventguide.sponsors;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;

/**
 * The rows of the sponsors cursor: the organization's name and description. A tap opens the
 * sponsor's detail screen.
 */
class SponsorsAdapter extends RecyclerView.Adapter<SponsorsAdapter.SponsorHolder> {
    private final Context context;
    private final Cursor cursor;

    SponsorsAdapter(Context context, Cursor cursor) {
        this.context = context;
        this.cursor = cursor;
    }

    @Override
    public SponsorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SponsorHolder(LayoutInflater.from(context).inflate(R.layout.item_sponsor, parent, false));
    }

    @Override
    public void onBindViewHolder(SponsorHolder holder, int position) {
        // The adapter position equals the cursor row.
        cursor.moveToPosition(position);
        // Holders are recycled, so the oid is set again on each bind and a click opens the row now
        // shown.
        holder.oid = cursor.getString(cursor.getColumnIndexOrThrow("oid"));
        holder.name.setText(cursor.getString(cursor.getColumnIndexOrThrow("organization_name")));
        holder.description.setText(cursor.getString(cursor.getColumnIndexOrThrow("description")));
    }

    @Override
    public int getItemCount() {
        // A null cursor shows an empty list, so no bind happens.
        return cursor == null ? 0 : cursor.getCount();
    }

    class SponsorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView name;
        final TextView description;
        String oid;

        SponsorHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.sponsor_name);
            description = itemView.findViewById(R.id.sponsor_description);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            String url = "nx://detail?tableName=sponsors&oid=" + oid;
            context.startActivity(new IntentBuilder().buildBaseActivityIntentFromNxUrl(context, url));
        }
    }
}
