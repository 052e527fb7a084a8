package com.pelnenix.bearing.client.model;

/**
 * A named setting of a map (table "map_settings", keyed to its map by map_oid).
 */
public class MapSetting extends SyncObject {
    @Override
    protected String getTableName() {
        return "map_settings";
    }

    public String getName() {
        return getString("name");
    }

    public String getValue() {
        return getString("value");
    }
}
