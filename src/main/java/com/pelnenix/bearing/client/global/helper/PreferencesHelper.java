/*
 * Static accessors over one private SharedPreferences file named "bearing", fetched from the
 * application context on every call. Boolean readers return false for a key that was never
 * written. The hub url falls back to the hub_base_url string resource. Writers use apply, which
 * updates the in-memory values at once and stores to disk in the background, so a read right after
 * a write sees the new value. Per-event flags use keys of the form name plus "." plus the event
 * oid, so each event has its own value.
 */
package com.pelnenix.bearing.client.global.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;

/**
 * The app's own preferences.
 */
public class PreferencesHelper {

    private static SharedPreferences preferences() {
        // MODE_PRIVATE limits the file to this app.
        return ApplicationDelegate.getContext().getSharedPreferences("bearing", Context.MODE_PRIVATE);
    }

    /**
     * The hub's base url: the preference if set, else the string resource hub_base_url.
     */
    public static String getHubBaseUrl() {
        // The resource is only used while no hubBaseUrl is stored. setHubBaseUrl(null) removes the
        // key, since putString with null acts as remove, so the resource applies again.
        return preferences().getString("hubBaseUrl", ApplicationDelegate.getContext().getString(R.string.hub_base_url));
    }

    public static void setHubBaseUrl(String url) {
        preferences().edit().putString("hubBaseUrl", url).apply();
    }

    public static boolean getIsScreenshotMode() {
        return preferences().getBoolean("screenshotMode", false);
    }

    public static String getScreenshotNxUrl() {
        return preferences().getString("screenshotNxUrl", "");
    }

    public static boolean areSyncNotificationsEnabled(String eventOid) {
        // For eventOid "e1" the key is "syncNotifications.e1"; a null oid gives
        // "syncNotifications.null".
        return preferences().getBoolean("syncNotifications." + eventOid, false);
    }

    public static void enableSyncNotifications(String eventOid, boolean enabled) {
        preferences().edit().putBoolean("syncNotifications." + eventOid, enabled).apply();
    }

    public static boolean isSyncLoggingEnabled(String eventOid) {
        return preferences().getBoolean("syncLogging." + eventOid, false);
    }

    public static void enableSyncLogging(String eventOid, boolean enabled) {
        preferences().edit().putBoolean("syncLogging." + eventOid, enabled).apply();
    }

    public static boolean isSyncErrorLoggingEnabled(String eventOid) {
        return preferences().getBoolean("syncErrorLogging." + eventOid, false);
    }

    public static void enableSyncErrorLogging(String eventOid, boolean enabled) {
        preferences().edit().putBoolean("syncErrorLogging." + eventOid, enabled).apply();
    }

    public static void setIsScreenshotEnabledOnSecureWindow(boolean enabled) {
        preferences().edit().putBoolean("screenshotEnabledOnSecureWindow", enabled).apply();
    }

    public static boolean hasShownAppVersionCheckerNoticeDialog() {
        return preferences().getBoolean("hasShownAppVersionCheckerNoticeDialog", false);
    }

    public static void setHasShownAppVersionCheckerNoticeDialog(boolean shown) {
        preferences().edit().putBoolean("hasShownAppVersionCheckerNoticeDialog", shown).apply();
    }
}
