package com.pelnenix.bearing.client.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.HttpHeaders;
import com.pelnenix.util.CCLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Keeps the user's badge as the hub gives it ({"badge":{"details":{..},"qrcode":{"url":..}}}),
 * by user ident, so that it shows offline.
 */
public class MyBadgeCache {

    private static final String TAG = "MyBadgeCache";

    /**
     * The cached badge of the user, or an empty object.
     */
    public JSONObject getBadgeInfo(String ident) {
        try {
            return new JSONObject(preferences().getString(String.valueOf(ident), "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * Fetches the signed-in user's badge from the hub and caches it. Runs off the main thread.
     */
    public void refresh(String ident, HttpHeaders authorization) {
        try {
            byte[] badge = CompassHttpClient.getInstance().request("GET", "badge", authorization, null);
            preferences().edit().putString(ident, new String(badge, StandardCharsets.UTF_8)).apply();
        } catch (HubError error) {
            CCLogger.error(TAG, "refresh", "No badge", error);
        }
    }

    private static SharedPreferences preferences() {
        return ApplicationDelegate.getContext().getSharedPreferences("my_badge", Context.MODE_PRIVATE);
    }
}
