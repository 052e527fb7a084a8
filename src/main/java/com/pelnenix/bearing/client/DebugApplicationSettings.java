package com.pelnenix.bearing.client;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelnenix.bearing.client.model.AppSetting;

import java.util.HashMap;
import java.util.Map;

/**
 * Feature flag overrides for debugging. While the override mode is on, ApplicationSettings answers
 * each feature with its override; a feature not overridden keeps the hub's value. Changes apply
 * once saved.
 */
public class DebugApplicationSettings {

    private static final String OVERRIDE_FLAGS = "overrideFlags";

    /** The features that ApplicationSettings.isFeatureEnabled is asked about. */
    public static String[] debugFeatureNames = {"diagnostic_tool", "activity_feed_require_login", "ext_appts_option",
            "secure_login_flow", "attendee_set_up"};

    private static final Map<String, Boolean> unsaved = new HashMap<>();

    public static boolean getOverrideFlags() {
        return preferences().getBoolean(OVERRIDE_FLAGS, false);
    }

    public static synchronized void setOverrideFlags(boolean overrideFlags) {
        unsaved.put(OVERRIDE_FLAGS, overrideFlags);
    }

    public static boolean isOverriddenFeatureEnabled(String featureName) {
        return preferences().getBoolean("feature." + featureName, AppSetting.settingEnabledForKey(featureName));
    }

    public static synchronized void overrideFeatureFlag(String featureName, boolean enabled) {
        unsaved.put("feature." + featureName, enabled);
    }

    public static synchronized void save() {
        SharedPreferences.Editor editor = preferences().edit();
        for (Map.Entry<String, Boolean> change : unsaved.entrySet()) {
            editor.putBoolean(change.getKey(), change.getValue());
        }
        editor.apply();
        unsaved.clear();
    }

    private static SharedPreferences preferences() {
        return ApplicationDelegate.getContext().getSharedPreferences("debugApplicationSettings", Context.MODE_PRIVATE);
    }
}
