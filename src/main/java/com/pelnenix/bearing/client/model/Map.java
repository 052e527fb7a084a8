package com.pelnenix.bearing.client.model;

/**
 * A map of the event (table "maps"): its locations are the rows of "locations" with its oid.
 */
public class Map extends SyncObject {
    @Override
    protected String getTableName() {
        return "maps";
    }

    public String getName() {
        return getString("name");
    }
}
