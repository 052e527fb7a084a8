package com.pelnenix.bearing.client.eventguide.map;

import androidx.lifecycle.ViewModel;

import com.pelnenix.bearing.client.maps.model.MapMarkerManager;

/**
 * Keeps a map screen's marker manager, with its search, across a rotation.
 */
public class BaseMapViewModel extends ViewModel {
    private MapMarkerManager markerManager;

    public MapMarkerManager getMarkerManager() {
        return markerManager;
    }

    public void setMarkerManager(MapMarkerManager manager) {
        markerManager = manager;
    }
}
