package com.pelnenix.bearing.client.eventguide.mynotes.view.fragment;

/**
 * The row a note or feed item is attached to: its table and oid.
 */
public class Sharer {

    private final String tableName;
    private final String oid;

    public Sharer(String tableName, String oid) {
        this.tableName = tableName;
        this.oid = oid;
    }

    public String getTableName() {
        return tableName;
    }

    public String getOid() {
        return oid;
    }
}
