/*
 * Lists the event's notifications in a RecyclerView fed by a CursorLoader over the content
 * provider's notifications uri. onViewCreated shows the spinner and starts the loader; each
 * delivered cursor hides the spinner and gets a fresh adapter that reads title and message from it
 * by position. onLoaderReset drops that adapter, because the loader owns the cursor and may close
 * it.
 */
package com.pelnenix.bearing.client.notifications;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.global.controller.RecyclerFragment;
import com.pelnenix.bearing.client.util.db.EventContentProvider;

/**
 * The screen of nx://notifications: the selected event's notifications (table "notifications"),
 * newest first, with the loading indicator shown until they are read.
 */
public class NotificationsFragment extends RecyclerFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle(R.string.notifications_title);
        // The spinner stays on until onLoadFinished turns it off.
        setLoading(true);
        // initLoader reuses a loader already registered under this id, for example after rotation,
        // and hands its existing cursor to onLoadFinished instead of querying again.
        LoaderManager.getInstance(this).initLoader(R.id.cc_notifications_loader, null, this);
    }

    @Override
    protected int getContentId() {
        return R.layout.view_notifications;
    }

    @Override
    protected Uri getListUri() {
        return EventContentProvider.buildEntityUri(null, "notifications").build();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // A null projection, selection and arguments fetch every column of every row. Only the
        // sort order is set.
        return new CursorLoader(getContext(), getListUri(), null, null, null, "created_at DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, final Cursor data) {
        setLoading(false);
        // The adapter reads straight from the loader's cursor, so a new one is built for each
        // cursor delivered.
        getRecyclerView().setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(android.R.layout.simple_list_item_2, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // One cursor serves every row, so it must be moved to the position before reading.
                // getColumnIndexOrThrow throws IllegalArgumentException if the title or message
                // column is absent.
                data.moveToPosition(position);
                ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(data.getString(data.getColumnIndexOrThrow("title")));
                ((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(data.getString(data.getColumnIndexOrThrow("message")));
            }

            @Override
            public int getItemCount() {
                return data.getCount();
            }
        });
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // A reset can arrive after the view is gone, hence the null check. Detaching the adapter
        // stops reads from a cursor the loader is about to close.
        if (getRecyclerView() != null) {
            getRecyclerView().setAdapter(null);
        }
    }
}
