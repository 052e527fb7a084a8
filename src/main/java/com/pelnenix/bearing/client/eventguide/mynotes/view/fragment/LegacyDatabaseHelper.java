package com.pelnenix.bearing.client.eventguide.mynotes.view.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.model.SyncObject;

/**
 * Reads any row of the selected event's tables by table name and oid.
 */
public class LegacyDatabaseHelper {

    /**
     * The row as ContentValues, or null when the table or the row is not there.
     */
    public static Object getDatabaseObject(Context context, String tableName, String recordOid) {
        SQLiteDatabase db = SyncObject.getDatabase(DBContext.DBContextType.EVENT);
        if (db == null || tableName == null) {
            return null;
        }
        try (Cursor cursor = db.query(tableName, null, "oid = ?", new String[]{recordOid}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            ContentValues row = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(cursor, row);
            return row;
        } catch (android.database.sqlite.SQLiteException e) {
            return null;
        }
    }

    public static Sharer getSharer(Object databaseObject, String tableName) {
        return new Sharer(tableName, ((ContentValues) databaseObject).getAsString("oid"));
    }
}
