package com.pelnenix.bearing.client.model;

import java.util.List;

/**
 * A named setting of the selected event (event table "event_settings").
 */
public class EventSetting extends SyncObject {

    public static final Creator<EventSetting> CREATOR = creator(EventSetting.class);

    @Override
    protected String getTableName() {
        return "event_settings";
    }

    public String getName() {
        return getString("name");
    }

    public String getValue() {
        return getString("value");
    }

    /**
     * The value of the selected event's setting, or null when the event has no such setting.
     */
    public static String settingValueForName(String name) {
        List<EventSetting> settings = findByCriteria(EventSetting.class, "name = ?", new String[]{name});
        return settings.isEmpty() ? null : settings.get(0).getValue();
    }
}
