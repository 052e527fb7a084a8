/*
 * Returns the user's badge JSON. It first tries to refresh the badge from the hub on a helper
 * thread, waiting up to five seconds, then reads whatever the "my_badge" preferences hold under
 * the ident. A fresh answer overwrites the stored one, so an offline call returns the last badge
 * fetched.
 */
package com.pelnenix.bearing.client.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.util.CCLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * The user's badge ({"badge":{"details":{...},"qrcode":{"url"}}}) from the hub's badges/&lt;ident&gt;.json,
 * kept in the preferences so that it shows offline.
 */
public class MyBadgeCache {
    private static final String TAG = MyBadgeCache.class.getSimpleName();

    public JSONObject getBadgeInfo(final String ident) {
        SharedPreferences preferences = ApplicationDelegate.getContext().getSharedPreferences("my_badge", Context.MODE_PRIVATE);
        // A one-element array lets the lambda hand back its result, since captured locals must be
        // effectively final.
        final String[] fetched = new String[1];
        // the hub is not asked on the UI thread
        Thread thread = new Thread(() -> {
            try {
                fetched[0] = new String(CompassHttpClient.getInstance().request("GET", "badges/" + ident + ".json", null, null), StandardCharsets.UTF_8);
            } catch (HubError e) {
                CCLogger.w(TAG, "No badge from the hub: " + e.getMessage());
            }
        }, "MyBadgeCache");
        thread.start();
        try {
            // Waits at most 5000 ms; if the hub is slower, the stored copy is used.
            thread.join(5000);
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller and carries on with the stored copy.
            Thread.currentThread().interrupt();
        }
        if (fetched[0] != null) {
            // The raw answer is stored; parsing happens only on the read below.
            preferences.edit().putString(ident, fetched[0]).apply();
        }
        try {
            // With nothing stored, "{}" yields an empty object; an unparsable stored string also
            // yields an empty one.
            return new JSONObject(preferences.getString(ident, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
