package com.pelnenix.bearing.client.model;

import com.pelnenix.bearing.client.annotation.DBContext;

import java.util.List;

/**
 * A named setting of the app (app table "app_settings"); the hub's feature flags and the user's
 * own switches both live here. A setting's oid is its name.
 */
@DBContext(DBContext.DBContextType.APP)
public class AppSetting extends SyncObject {

    public static final Creator<AppSetting> CREATOR = creator(AppSetting.class);

    @Override
    protected String getTableName() {
        return "app_settings";
    }

    public static boolean settingEnabledForKey(String key) {
        if (key == null) {
            return false;
        }
        List<AppSetting> settings = findByCriteria(AppSetting.class, "name = ?", new String[]{key});
        return !settings.isEmpty() && settings.get(0).getBoolean("value");
    }

    public static AppSetting saveSettingValueForName(String value, String settingName) {
        AppSetting setting = new AppSetting();
        setting.values.put("oid", settingName);
        setting.values.put("name", settingName);
        setting.values.put("value", value);
        setting.save();
        return setting;
    }
}
