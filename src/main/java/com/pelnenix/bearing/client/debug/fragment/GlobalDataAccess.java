package com.pelnenix.bearing.client.debug.fragment;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.util.CCLogger;

import java.util.ArrayList;

/**
 * Runs a statement typed on the debug database screen against the app or the selected event's database.
 */
class GlobalDataAccess {
    private static final String TAG = GlobalDataAccess.class.getSimpleName();

    /**
     * @return one "column: value" line per column for each row, or null when the query fails
     */
    static ArrayList<String> query(String sql, DBContext.DBContextType dbType) {
        SQLiteDatabase db = SyncObject.getDatabase(dbType);
        if (db == null) {
            return null;
        }
        ArrayList<String> rows = new ArrayList<>();
        try (Cursor cursor = db.rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.append(i > 0 ? "\n" : "").append(cursor.getColumnName(i)).append(": ").append(cursor.getString(i));
                }
                rows.add(row.toString());
            }
        } catch (SQLException e) {
            CCLogger.error(TAG, "query", "Query failed: " + sql, e);
            return null;
        }
        return rows;
    }
}
