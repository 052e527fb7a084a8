package com.pelnenix.bearing.client.model;

/**
 * A launch button / menu row of the selected event (event table "launch_items").
 */
public class LaunchItem extends SyncObject {

    public static final Creator<LaunchItem> CREATOR = creator(LaunchItem.class);

    @Override
    protected String getTableName() {
        return "launch_items";
    }

    public String getDisplayName() {
        return getString("display_name");
    }

    public String getAppUrl() {
        return getString("app_url");
    }

    public String getDynamicUrl() {
        return getString("dynamic_url");
    }

    /**
     * Whether the selected event has a launch item opening the given nx:// url.
     */
    public static boolean hasViewableItem(String nxUrl) {
        return !findByCriteria(LaunchItem.class, "app_url = ?", new String[]{nxUrl}).isEmpty();
    }
}
