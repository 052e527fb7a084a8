/*
 * Lists schedule items from the event content provider through one CursorLoader and binds each row
 * to a two-line list item. onCreateLoader turns the current filter query string into an SQL
 * selection with bound arguments. The filter comes from the fragment's arguments once the filter
 * screen has answered, otherwise from the activity's url. The filter menu starts
 * ScheduleFilterActivity for a result; on RESULT_OK the answer is stored in the arguments and the
 * loader is restarted, which rebuilds the selection.
 */
package com.pelnenix.bearing.client.eventguide.schedule;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.global.controller.RecyclerFragment;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.bearing.client.navigation.NavigatorUrl;
import com.pelnenix.bearing.client.navigation.access.AccessHandler;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.util.db.EventContentProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The screen of nx://schedule: the selected event's schedule items (table "schedule_items") by start
 * time, narrowed by the filter of the url's query as {@link ScheduleFilter} writes it. A tap opens the
 * item's detail; the menu opens the filter, whose answer becomes the list's filter, and the form of a
 * new item.
 */
public class ScheduleFragment extends RecyclerFragment implements LoaderManager.LoaderCallbacks<Cursor>
{
    /**
     * Request code that lets onActivityResult recognize the filter screen's answer.
     */
    private static final int FILTER_REQUEST = 1;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        setLoading(true);
        // initLoader reuses an existing loader with id 0, for example after rotation, so the query
        // is not run again. The loading state ends in onLoadFinished.
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @Override
    protected int getContentId()
    {
        return R.layout.view_notifications;
    }

    @Override
    protected Uri getListUri()
    {
        return EventContentProvider.buildEntityUri(null, "schedule-items").build();
    }

    /** The filter the filter screen answered last, else the screen's own url. */
    private String getFilterQueryString()
    {
        // The fragment must be created with an arguments Bundle; otherwise getArguments returns
        // null and this throws.
        String filter = getArguments().getString("filterQueryString");
        return filter != null ? filter : getActivity().getIntent().getDataString();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        Uri filter = Uri.parse(getFilterQueryString());
        // A selection of "1" lets each clause start with AND. With no filter it stays "1" and
        // matches every row.
        StringBuilder selection = new StringBuilder("1");
        List<String> selectionArgs = new ArrayList<>();
        for (String category : ScheduleFilter.CATEGORIES)
        {
            // Only the known categories are read; any other query parameter is ignored.
            List<String> oids = filter.getQueryParameters(category);
            if (oids.isEmpty())
            {
                continue;
            }
            // Only the presence of the parameter matters here; its value is not read.
            if (ScheduleFilter.BOOKMARKED.equals(category))
            {
                // the user's own items are in the user's schedule
                selection.append(" AND (bookmarked = 1 OR item_type = ?)");
                selectionArgs.add(ScheduleItem.TYPE_CUSTOM);
            }
            else
            {
                selection.append(" AND ").append(category).append(" IN (").append(TextUtils.join(",", Collections.nCopies(oids.size(), "?"))).append(")");
                selectionArgs.addAll(oids);
            }
        }
        // The null projection returns all columns, and rows are sorted by start_time ascending.
        return new CursorLoader(getContext(), getListUri(), null, selection.toString(), selectionArgs.toArray(new String[0]), "start_time");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, final Cursor data)
    {
        setLoading(false);
        // Each load gets a fresh adapter over the new cursor. The CursorLoader owns the cursor and
        // closes the old one when a new load arrives.
        getRecyclerView().setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>()
        {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
            {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(android.R.layout.simple_list_item_2, parent, false))
                {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
            {
                // The adapter position equals the cursor row.
                data.moveToPosition(position);
                // Declared final so the click lambda keeps this row's oid.
                final String oid = data.getString(data.getColumnIndexOrThrow("oid"));
                ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(data.getString(data.getColumnIndexOrThrow("name")));
                ((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(data.getString(data.getColumnIndexOrThrow("start_time")));
                holder.itemView.setOnClickListener(v -> AccessHandler.get(getActivity())
                        .handleAccessToView(NavigatorUrl.detailUrlWithTableNameAndOid("schedule_items", oid), null));
            }

            @Override
            public int getItemCount()
            {
                // The adapter shows exactly as many rows as the cursor has.
                return data.getCount();
            }
        });
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
        // The reset can come after the view is gone; otherwise the adapter is cleared so it stops
        // reading the cursor the loader closes.
        if (getRecyclerView() != null)
        {
            getRecyclerView().setAdapter(null);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        menu.add(Menu.NONE, R.id.action_filter, Menu.NONE, R.string.schedule_schedule_filter_button);
        menu.add(Menu.NONE, R.id.action_new, Menu.NONE, R.string.schedule_new_button);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.action_filter)
        {
            String url = Uri.parse(getFilterQueryString()).buildUpon().authority("scheduleFilter").build().toString();
            startActivityForResult(new IntentBuilder().buildBaseActivityIntentFromNxUrl(getActivity(), url), FILTER_REQUEST);
            return true;
        }
        if (item.getItemId() == R.id.action_new)
        {
            AccessHandler.get(getActivity()).handleAccessToView("nx://editScheduleItem", null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled filter screen leaves the list and its filter as they were.
        if (requestCode == FILTER_REQUEST && resultCode == Activity.RESULT_OK)
        {
            // Storing the answer in the arguments makes getFilterQueryString prefer it from now
            // on. restartLoader drops the old loader and calls onCreateLoader again.
            getArguments().putString("filterQueryString", data.getStringExtra("filterQueryString"));
            LoaderManager.getInstance(this).restartLoader(0, null, this);
        }
    }
}
