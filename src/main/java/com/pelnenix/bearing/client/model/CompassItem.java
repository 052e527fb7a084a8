package com.pelnenix.bearing.client.model;

/**
 * A note of the user's, attached to one row (entity) of the event's tables: a row of the event table
 * "compass_items".
 */
public class CompassItem extends SyncObject {

    public static final Creator<CompassItem> CREATOR = creator(CompassItem.class);

    @Override
    protected String getTableName() {
        return "compass_items";
    }

    /**
     * The note attached to an entity, or null when it has none.
     */
    public static CompassItem findForEntity(String entityTableName, String entityRecordOid) {
        java.util.List<CompassItem> found = findByCriteria(CompassItem.class, "entity_table_name = ? AND entity_record_oid = ?",
                new String[]{entityTableName, entityRecordOid});
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * A new note for an entity, with a new oid; saved by {@link #save()}.
     */
    public static CompassItem newForEntity(String entityTableName, String entityRecordOid) {
        CompassItem item = new CompassItem();
        item.values.put("oid", java.util.UUID.randomUUID().toString());
        item.values.put("entity_table_name", entityTableName);
        item.values.put("entity_record_oid", entityRecordOid);
        return item;
    }

    public String getEntityTableName() {
        return getString("entity_table_name");
    }

    public String getEntityRecordOid() {
        return getString("entity_record_oid");
    }

    public String getMessage() {
        return getString("message");
    }

    public void setMessage(String message) {
        values.put("message", message);
    }
}
