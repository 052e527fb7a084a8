/*
 * Shows the sponsors as a vertical RecyclerView list fed by a cursor. The loader is started in
 * onCreate, before any view exists, so onLoadFinished and onLoaderReset ignore calls that arrive
 * while recyclerView is still null. Each finished cursor gets a fresh SponsorsAdapter. onStart
 * reports a list page view with the sponsors title every time the fragment becomes visible.
 */
package com.pelnenix.bearing.client.eventguide.sponsors;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.eventguide.sponsors.content.SponsorsContentProvider;
import com.pelnenix.util.analytics.TrackedActionType;
import com.pelnenix.util.analytics.TrackedParameterMap;
import com.pelnenix.util.analytics.TrackedParameterType;

public class SponsorsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Started here so the query can run while the view is still being inflated; initLoader
        // reuses an existing loader that has the same id.
        loadSponsors();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        recyclerView = (RecyclerView) inflater.inflate(R.layout.view_sponsors_list, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        return recyclerView;
    }

    @Override
    public void onStart() {
        super.onStart();
        TrackedParameterMap metricsStringValues = new TrackedParameterMap();
        metricsStringValues.put(TrackedParameterType.VIEW_TITLE, getString(R.string.sponsors_title));

        AnalyticsEngine.pageViewed(TrackedActionType.EVENT_PAGE_VIEWED, TrackedParameterType.VIEW_TYPE_LIST, null, getArguments(), metricsStringValues);
    }

    private void loadSponsors() {
        getLoaderManager().initLoader(R.id.cc_sponsors_loader, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only the sponsors loader id is handled; any other id gets no loader.
        if (id != R.id.cc_sponsors_loader) {
            return null;
        }
        // Sponsors with a position come first, in ascending position. A missing position is
        // treated as Integer.MAX_VALUE, so those sponsors fall to the end. Ties are broken by
        // organization name, ignoring case. Example: positions 2, null and 1 are ordered 1, 2,
        // then the null one.
        return new CursorLoader(getActivity(),
                SponsorsContentProvider.getUri(),
                null,
                null,
                null,
                "IFNULL(s.position, 2147483647) ASC, organization_name COLLATE NOCASE ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (recyclerView == null) {
            return;
        }

        recyclerView.setAdapter(new SponsorsAdapter(getContext(), data));
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (recyclerView == null) {
            return;
        }

        // The adapter is removed so the list no longer reads from the cursor that the loader is
        // resetting.
        recyclerView.setAdapter(null);
    }
}
