package com.pelnenix.bearing.client.maps.model;

import android.view.View;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.model.Location;
import com.pelnenix.bearing.client.model.Map;
import com.pelnenix.bearing.client.model.SyncObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The markers of a map: its locations, narrowed by the current search. A search for one term
 * finds the location with that oid and the locations whose name contains it; a search for several
 * terms finds the locations with those oids; no term shows every location. The delegate is told
 * the markers to show after each change.
 */
public class MapMarkerManager {

    public interface MapMarkerManagerDelegate {
        void onMarkersChanged(List<Location> markers);
    }

    private final Map map;
    private MapMarkerManagerDelegate delegate;
    private Object[] search = new Object[0];
    private View locationButton;

    public MapMarkerManager(Map map, MapMarkerManagerDelegate delegate) {
        this.map = map;
        this.delegate = delegate;
    }

    public void setDelegate(MapMarkerManagerDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Binds the footer: its location button shows every location of the map.
     */
    public void initViews(View footer) {
        locationButton = footer.findViewById(R.id.cc_event_map_footer_location);
        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(true);
                searchForMarkers();
            }
        });
    }

    public void selectDefaultButton() {
        locationButton.performClick();
    }

    public void searchForMarkers(Object... terms) {
        search = terms;
        reload();
    }

    /**
     * Reads the map's locations again and shows those that match the current search.
     */
    public void reload() {
        List<Location> markers = new ArrayList<>();
        if (map != null) {
            for (Location location : SyncObject.findByCriteria(Location.class, "map_oid = ?", new String[]{map.getOid()})) {
                if (matches(location)) {
                    markers.add(location);
                }
            }
        }
        if (delegate != null) {
            delegate.onMarkersChanged(markers);
        }
    }

    private boolean matches(Location location) {
        if (search.length == 0) {
            return true;
        }
        if (search.length > 1) {
            return Arrays.asList(search).contains(location.getOid());
        }
        String term = String.valueOf(search[0]);
        String name = location.getName() == null ? "" : location.getName().toLowerCase(Locale.getDefault());
        return term.equals(location.getOid()) || name.contains(term.toLowerCase(Locale.getDefault()));
    }
}
