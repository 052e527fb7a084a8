package com.pelnenix.bearing.client.eventguide.mynotes.view.fragment;

import android.content.Context;

import com.pelnenix.bearing.client.model.CompassItem;
import com.pelnenix.bearing.client.model.SyncObject;

/**
 * Reads the notes of the selected event.
 */
public class EventHelper {

    /**
     * The note with this oid, or null. Runs on a background thread.
     */
    public static CompassItem getCompassItem(Context context, String oid) {
        return SyncObject.findFirstByOid(CompassItem.class, oid);
    }
}
