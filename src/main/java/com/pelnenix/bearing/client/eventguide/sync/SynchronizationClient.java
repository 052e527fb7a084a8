package com.pelnenix.bearing.client.eventguide.sync;

import android.content.ContentValues;
import android.content.Intent;
import android.database.SQLException;
import android.net.Uri;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.util.db.AppContentProvider;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.testing.CCSyncTimeStampStore;
import com.pelnenix.util.testing.CalabashHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Brings the hub's data into the databases. The hub answers a file path with the file and a folder
 * path with an object of the folder's files ("table" -> rows). Rows are written through the content
 * providers, so every screen observing a table reloads.
 * <ul>
 * <li>aggregate: events.json into the app table "events", the folder app/ into the app tables, and
 * each event's folder (its database url) into its database; big (the database made anew) for an
 * event without local data or when asked for, else incremental (rows inserted or replaced)</li>
 * <li>attendee: the event's attendees.json into its "attendees" table</li>
 * <li>user aggregate: app/user.json into the app table "user"</li>
 * </ul>
 */
public class SynchronizationClient {
    private static final String TAG = SynchronizationClient.class.getSimpleName();

    private static final SynchronizationClient instance = new SynchronizationClient();

    public static SynchronizationClient getInstance() {
        return instance;
    }

    /**
     * Runs one kind of sync (a CalabashHelper.SYNC_* type) on the calling thread, for one event or,
     * with a null eventOid, for every event. Broadcasts "com.pelnenix.synchronizationClient.started",
     * then ".success" or ".failed".
     *
     * @return true when every part arrived
     */
    public synchronized boolean sync(String syncType, String eventOid) {
        broadcast("com.pelnenix.synchronizationClient.started");
        boolean success = true;
        try {
            if (CalabashHelper.SYNC_USER_AGGREGATE.equals(syncType)) {
                User.setUpdating(true);
                try {
                    writeRows(AppContentProvider.getUri("user"), new JSONArray(fetch("app/user.json")));
                } finally {
                    User.setUpdating(false);
                }
                broadcast("com.pelnenix.userUpdated");
                record(syncType);
            } else if (CalabashHelper.SYNC_ATTENDEE.equals(syncType)) {
                for (Event event : events(eventOid)) {
                    writeRows(EventContentProvider.buildEntityUri(event, "attendees").build(), new JSONArray(fetch(event.getDatabaseUrl() + "/attendees.json")));
                }
                record(syncType);
            } else {
                writeRows(AppContentProvider.getEventsUri(), new JSONArray(fetch("events.json")));
                Event.refresh();
                for (Event event : events(eventOid)) {
                    success &= syncEventTables(event, CalabashHelper.SYNC_AGGREGATE_BIG.equals(syncType));
                }
                writeTables(null, new JSONObject(fetch("app")));
            }
        } catch (HubError | JSONException | SQLException e) {
            CCLogger.error(TAG, "sync", "The " + syncType + " sync failed", e);
            success = false;
        }
        broadcast(success ? "com.pelnenix.synchronizationClient.success" : "com.pelnenix.synchronizationClient.failed");
        return success;
    }

    /**
     * Makes the database of the event served at the url anew, in the background.
     */
    public void forceRedownloadDatabase(final String databaseUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (Event event : events(null)) {
                    if (event.getDatabaseUrl().equals(databaseUrl)) {
                        sync(CalabashHelper.SYNC_AGGREGATE_BIG, event.getOid());
                    }
                }
            }
        }, "forceRedownloadDatabase").start();
    }

    private boolean syncEventTables(Event event, boolean big) {
        big |= !SyncObject.eventDatabaseExists(event.getOid());
        try {
            JSONObject tables = new JSONObject(fetch(event.getDatabaseUrl()));
            if (big) {
                SyncObject.deleteEventDatabase(event.getOid());
            }
            writeTables(event, tables);
            record(big ? CalabashHelper.SYNC_AGGREGATE_BIG : CalabashHelper.SYNC_AGGREGATE_INCREMENTAL);
            return true;
        } catch (HubError | JSONException e) {
            CCLogger.error(TAG, "syncEventTables", "No data for event " + event.getOid(), e);
            return false;
        }
    }

    private List<Event> events(String eventOid) {
        if (eventOid == null) {
            return SyncObject.findByCriteria(Event.class, null, null);
        }
        Event event = SyncObject.findFirstByOid(Event.class, eventOid);
        return event != null ? Collections.singletonList(event) : Collections.<Event>emptyList();
    }

    private String fetch(String url) throws HubError {
        return new String(CompassHttpClient.getInstance().request("GET", url, null, null), StandardCharsets.UTF_8);
    }

    /**
     * Writes each table of the object into the event's database, or the app's when event is null.
     */
    private void writeTables(Event event, JSONObject tables) throws JSONException {
        for (Iterator<String> names = tables.keys(); names.hasNext(); ) {
            String table = names.next();
            String path = table.replace('_', '-');
            Uri uri = event == null ? AppContentProvider.getUri(table) : EventContentProvider.buildEntityUri(event, path).build();
            try {
                writeRows(uri, tables.getJSONArray(table));
            } catch (SQLException e) {
                CCLogger.error(TAG, "writeTables", "Skipped table " + table, e);
            }
        }
    }

    private void writeRows(Uri uri, JSONArray rows) throws JSONException {
        List<ContentValues> rowValues = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            ContentValues values = new ContentValues();
            for (Iterator<String> columns = row.keys(); columns.hasNext(); ) {
                String column = columns.next();
                Object value = row.get(column);
                if (value == JSONObject.NULL) {
                    values.putNull(column);
                } else if (value instanceof Boolean) {
                    values.put(column, (Boolean) value ? 1 : 0);
                } else {
                    values.put(column, value.toString());
                }
            }
            rowValues.add(values);
        }
        ApplicationDelegate.getContext().getContentResolver().bulkInsert(uri, rowValues.toArray(new ContentValues[0]));
    }

    private void record(String syncType) {
        CCSyncTimeStampStore.getInstance().setLastSyncTimestamp(syncType, System.currentTimeMillis());
    }

    private void broadcast(String action) {
        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(new Intent(action));
    }
}
