package com.pelnenix.bearing.client.notifications;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelnenix.bearing.client.ApplicationDelegate;

/**
 * The device's push state: whether push is on (it is unless turned off) and the token it was last
 * registered with, per platform.
 */
public class NotificationSyncHelper {

    public enum NotificationPlatform {
        ANDROID
    }

    public static void enablePushNotifications(boolean enabled) {
        preferences().edit().putBoolean("pushEnabled", enabled).apply();
    }

    public static boolean arePushNotificationsEnabled() {
        return preferences().getBoolean("pushEnabled", true);
    }

    public static String getDeviceToken(NotificationPlatform platform) {
        return preferences().getString("deviceToken." + platform, null);
    }

    public static void setDeviceToken(NotificationPlatform platform, String token) {
        preferences().edit().putString("deviceToken." + platform, token).apply();
    }

    private static SharedPreferences preferences() {
        return ApplicationDelegate.getContext().getSharedPreferences("push", Context.MODE_PRIVATE);
    }
}
