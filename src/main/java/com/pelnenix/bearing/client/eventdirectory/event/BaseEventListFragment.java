/*
 * Shows the app database's events by name and reloads them whenever the events content URI changes
 * while the fragment is started. onStart registers the observer, fills the list at once and starts
 * a background sync of the event list; onStop unregisters the observer. Each reload combines the
 * subclass's date rule, with today as its first argument, and an optional name filter, then
 * replaces both the events list and the adapter in the same order. Opening an event selects it,
 * announces a network action, syncs that event on a worker thread, then opens the splash screen on
 * the UI thread.
 */
package com.pelnenix.bearing.client.eventdirectory.event;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventguide.sync.SynchronizationClient;
import com.pelnenix.bearing.client.global.controller.SplashController;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.util.db.AppContentProvider;
import com.pelnenix.bearing.client.util.db.UnboundContentObserver;
import com.pelnenix.util.testing.CalabashHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A list of the events of the app database (refreshed from the hub on start), narrowed by the
 * subclass's date rule and by a search. A tap selects the event, syncs it and opens its splash.
 */
public abstract class BaseEventListFragment extends Fragment {
    private ListView listView;
    private TextView hint;
    private String searchTerms;
    /**
     * This list runs parallel to the adapter's rows: position i of the list view is events.get(i).
     */
    private final List<Event> events = new ArrayList<>();
    /**
     * Calls reload on each change, but only between register in onStart and unregister in onStop.
     */
    private final UnboundContentObserver observer = new UnboundContentObserver(this::reload);

    /**
     * @return the SQL selection of the list's events; its one argument is today (yyyy-MM-dd)
     */
    protected abstract String getDateSelection();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_event_list, container, false);
        listView = view.findViewById(R.id.event_list);
        hint = view.findViewById(R.id.event_list_hint);
        listView.setEmptyView(view.findViewById(R.id.event_list_empty));
        // The tapped position indexes the events of the last reload, which built the adapter from
        // the same list.
        listView.setOnItemClickListener((parent, row, position, id) -> openEvent(events.get(position)));
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        UnboundContentObserver.register(getActivity(), AppContentProvider.getEventsUri(), true, observer);
        // Shows the stored rows without waiting for the sync. Rows the sync writes come back
        // through the observer.
        reload();
        // the event list only: no event's own tables
        new Thread(() -> SynchronizationClient.getInstance().sync(CalabashHelper.SYNC_AGGREGATE, ""), "eventDirectorySync").start();
    }

    @Override
    public void onStop() {
        super.onStop();
        UnboundContentObserver.unregister(getActivity(), observer);
    }

    public void showEventsListHint() {
        hint.setVisibility(View.VISIBLE);
    }

    public void hideEventsListHint() {
        hint.setVisibility(View.GONE);
    }

    public void doSearch(String terms) {
        searchTerms = terms;
        // Before the view exists, the terms are only stored; the reload in onStart applies them.
        if (getView() != null) {
            reload();
        }
    }

    private void reload() {
        FragmentActivity activity = getActivity();
        if (activity == null || listView == null) {
            return;
        }
        // Locale.US keeps ASCII digits in yyyy-MM-dd whatever the device locale is.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // The parentheses keep an OR in the subclass's rule from binding with the added AND.
        String selection = "(" + getDateSelection() + ")";
        List<String> args = new ArrayList<>();
        args.add(today);
        if (!TextUtils.isEmpty(searchTerms)) {
            selection += " AND name LIKE ?";
            // For example, the terms " gala " become "%gala%", which matches any name containing
            // gala.
            args.add("%" + searchTerms.trim() + "%");
        }
        events.clear();
        events.addAll(SyncObject.findByCriteria(Event.class, selection, args.toArray(new String[0])));
        List<String> names = new ArrayList<>();
        for (Event event : events) {
            names.add(event.getName());
        }
        listView.setAdapter(new ArrayAdapter<>(activity, R.layout.list_item_event, names));
    }

    private void openEvent(final Event event) {
        Event.setSelectedEvent(event);
        final LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(ApplicationDelegate.getContext());
        broadcasts.sendBroadcast(new Intent("com.pelnenix.networkActionStarted").putExtra("title", getString(R.string.directory_opening_event, event.getName())));
        // The activity is captured now because the UI-thread callback runs only after the sync
        // returns.
        final FragmentActivity activity = getActivity();
        new Thread(() -> {
            // This blocks the worker thread; the finished broadcast and the splash screen follow
            // only once sync returns.
            SynchronizationClient.getInstance().sync(CalabashHelper.SYNC_AGGREGATE, event.getOid());
            activity.runOnUiThread(() -> {
                broadcasts.sendBroadcast(new Intent("com.pelnenix.networkActionFinished"));
                activity.startActivity(new Intent(activity, SplashController.class));
            });
        }, "openEvent").start();
    }
}
