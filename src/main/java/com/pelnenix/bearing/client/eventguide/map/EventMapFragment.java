/*
 * A BaseMapFragment that uses its own layout only when a map exists. It sets the activity title to
 * the map's name and lists each marker's location name in a container. On first creation with a
 * search or given locations, it searches with the fragment arguments; otherwise, including after a
 * rotation, it reloads the marker manager.
 */
package com.pelnenix.bearing.client.eventguide.map;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.model.Location;
import com.pelnenix.bearing.client.model.OpenedEvent;

import java.util.List;

/**
 * The map screen of nx://map?oid=..: the map's name and its markers, one row per location shown.
 * Arguments "search" and "locationOids" narrow the markers when the screen opens.
 */
public class EventMapFragment extends BaseMapFragment {
    private LinearLayout markersView;

    @Override
    protected int getLayoutId() {
        // Without a map the base layout is used; findViewById then returns null if that layout has
        // no map_markers view, which onMarkersChanged allows for.
        return getTheMap() == null ? super.getLayoutId() : R.layout.view_event_map;
    }

    @Override
    public void onViewCreated(View view, Bundle save) {
        // Looked up before super.onViewCreated so it is set for any marker callback from that
        // point on.
        markersView = view.findViewById(R.id.map_markers);
        super.onViewCreated(view, save);
        if (getTheMap() == null) {
            return;
        }
        getActivity().setTitle(getTheMap().getName());
        // save == null limits the argument search to the first creation; after a rotation the
        // manager is reloaded instead.
        if (save == null && isSearchingOrHasSpecifiedLocation()) {
            doSearch(getArguments());
        } else {
            getMapMarkerManager().reload();
        }
    }

    @Override
    protected boolean doSearch(@Nullable Bundle args) {
        if (args != null && args.containsKey("search")) {
            // Overwritten only when the key is present, so a missing key keeps the current search
            // text.
            submittedSearchString = args.getString("search");
        }
        return super.doSearch(args);
    }

    @Override
    public void clearSearch(View footerLocation) {
        super.clearSearch(footerLocation);
        // without the footer no location button resets the markers
        if (!new OpenedEvent().isMyStuffEnabled()) {
            getMapMarkerManager().searchForMarkers();
        }
    }

    @Override
    public void onMarkersChanged(List<Location> markers) {
        // Null before onViewCreated, or when the layout has no map_markers view.
        if (markersView == null) {
            return;
        }
        // Rebuilt from scratch on each change, so the rows match the given markers: one TextView
        // per location, in order.
        markersView.removeAllViews();
        for (Location location : markers) {
            TextView marker = new TextView(getContext());
            marker.setText(location.getName());
            markersView.addView(marker);
        }
    }
}
