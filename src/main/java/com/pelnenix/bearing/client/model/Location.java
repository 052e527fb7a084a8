package com.pelnenix.bearing.client.model;

/**
 * A place on a map (table "locations", keyed to its map by map_oid): the marker of the map.
 */
public class Location extends SyncObject {
    @Override
    protected String getTableName() {
        return "locations";
    }

    public String getName() {
        return getString("name");
    }
}
