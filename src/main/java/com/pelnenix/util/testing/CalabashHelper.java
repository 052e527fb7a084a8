package com.pelnenix.util.testing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Names the kinds of sync and reports when each last ran, for UI tests and the debug screens.
 */
public class CalabashHelper {

    public static final String CURRENT_TIMESTAMP = "current_timestamp";
    public static final String LAST_SYNC_TIMESTAMPS = "last_sync_timestamps";
    /** An aggregate sync: the big one for an event without local data, else the incremental one. */
    public static final String SYNC_AGGREGATE = "aggregate";
    public static final String SYNC_AGGREGATE_INCREMENTAL = "aggregate_incremental";
    public static final String SYNC_AGGREGATE_BIG = "aggregate_big";
    public static final String SYNC_USER_AGGREGATE = "user_aggregate";
    public static final String SYNC_ATTENDEE = "attendee";

    private static CalabashHelper instance;

    private final CCSyncTimeStampStore store;

    private CalabashHelper(CCSyncTimeStampStore store) {
        this.store = store;
    }

    public static synchronized CalabashHelper getInstance(CCSyncTimeStampStore store) {
        if (instance == null || instance.store != store) {
            instance = new CalabashHelper(store);
        }
        return instance;
    }

    public JSONObject getSyncTimestamps() {
        JSONObject timestamps = new JSONObject();
        try {
            timestamps.put(CURRENT_TIMESTAMP, CCSyncTimeStampStore.format(System.currentTimeMillis()));
            timestamps.put(LAST_SYNC_TIMESTAMPS, store.getLastSyncTimestamps());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return timestamps;
    }
}
