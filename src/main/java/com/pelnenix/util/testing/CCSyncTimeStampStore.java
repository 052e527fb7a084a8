/*
 * Single store for the last success time of each sync kind, kept as UTC text in the syncTimestamps
 * preferences and keyed by sync kind. setLastSyncTimestamp overwrites the entry of its kind, and
 * getLastSyncTimestamps copies every stored entry into a JSON object.
 */
package com.pelnenix.util.testing;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelnenix.bearing.client.ApplicationDelegate;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Keeps when each kind of sync last succeeded (UTC).
 */
public class CCSyncTimeStampStore {

    private static final CCSyncTimeStampStore instance = new CCSyncTimeStampStore();

    public static CCSyncTimeStampStore getInstance() {
        return instance;
    }

    public void setLastSyncTimestamp(String syncType, long timeMillis) {
        preferences().edit().putString(syncType, format(timeMillis)).apply();
    }

    public JSONObject getLastSyncTimestamps() {
        JSONObject timestamps = new JSONObject();
        try {
            for (Map.Entry<String, ?> entry : preferences().getAll().entrySet()) {
                timestamps.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            // Rethrown unchecked so callers need no JSON error handling.
            throw new IllegalStateException(e);
        }
        return timestamps;
    }

    static String format(long timeMillis) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe. For
        // example, 0 ms formats to 1970-01-01 00:00:00.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(timeMillis));
    }

    private static SharedPreferences preferences() {
        return ApplicationDelegate.getContext().getSharedPreferences("syncTimestamps", Context.MODE_PRIVATE);
    }
}
