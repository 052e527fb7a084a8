package com.pelnenix.bearing.client;

import com.pelnenix.bearing.client.model.AppSetting;

/**
 * The app's feature flags: the app settings the hub sends (app/app_settings.json), "true" = on,
 * unless the debug overrides (DebugApplicationSettings) are on.
 */
public class ApplicationSettings {

    public static boolean isFeatureEnabled(String featureKey) {
        return DebugApplicationSettings.getOverrideFlags() ? DebugApplicationSettings.isOverriddenFeatureEnabled(featureKey) : AppSetting.settingEnabledForKey(featureKey);
    }
}
