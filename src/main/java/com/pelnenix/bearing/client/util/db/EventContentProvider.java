package com.pelnenix.bearing.client.util.db;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.SyncObject;

/**
 * Serves each event's database: content://com.pelnenix.bearing.event/&lt;eventOid&gt;/&lt;table&gt;[/&lt;oid&gt;],
 * the table written with '-' for '_' (e.g. "launch-items" for launch_items). Every write notifies
 * the uri written.
 */
public class EventContentProvider extends AppContentProvider {

    public static final String EVENT_AUTHORITY = "com.pelnenix.bearing.event";

    /**
     * The rows of an event's list, e.g. "event-compass" (the event_compass table).
     */
    public static Uri.Builder buildListUri(Event event, String listName) {
        return buildEntityUri(event, listName);
    }

    /**
     * The rows of an event's table; a null event stands for the selected one.
     */
    public static Uri.Builder buildEntityUri(Event event, String entityPath) {
        String eventOid = event != null ? event.getOid() : Event.getSelectedEventOid();
        return new Uri.Builder().scheme("content").authority(EVENT_AUTHORITY).appendPath(String.valueOf(eventOid)).appendPath(entityPath);
    }

    @Override
    protected SQLiteDatabase getDatabase(Uri uri) {
        return SyncObject.getEventDatabase(uri.getPathSegments().get(0));
    }

    @Override
    protected int getTableSegment() {
        return 1;
    }
}
