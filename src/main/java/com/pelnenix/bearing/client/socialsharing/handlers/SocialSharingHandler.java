package com.pelnenix.bearing.client.socialsharing.handlers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.EventSetting;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.util.CCLogger;

/**
 * The selected event's social sharing: whether it is switched off, and the names of shared items.
 */
public class SocialSharingHandler {

    private static final String TAG = "SocialSharingHandler";

    /**
     * @return true when the event's setting "social_sharing_disabled" is on
     */
    public static boolean isSharingDisabled() {
        String value = EventSetting.settingValueForName("social_sharing_disabled");
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    /**
     * @return the name (or title, or display name) of a row of the selected event's database, or null
     */
    public static String getSharedItemName(String tableName, String recordOid) {
        SQLiteDatabase db = SyncObject.getEventDatabase(Event.getSelectedEventOid());
        if (db == null || tableName == null) {
            return null;
        }
        try (Cursor cursor = db.query(tableName, null, "oid = ?", new String[]{recordOid}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            for (String column : new String[]{"name", "title", "display_name", "organization_name"}) {
                if (cursor.getColumnIndex(column) >= 0) {
                    return cursor.getString(cursor.getColumnIndex(column));
                }
            }
            if (cursor.getColumnIndex("first_name") >= 0) {
                // people (attendees) are named by their first and last names
                return (cursor.getString(cursor.getColumnIndex("first_name")) + " "
                        + cursor.getString(cursor.getColumnIndex("last_name"))).trim();
            }
            return null;
        } catch (SQLiteException e) {
            CCLogger.error(TAG, "getSharedItemName", "No item " + recordOid + " in " + tableName, e);
            return null;
        }
    }
}
