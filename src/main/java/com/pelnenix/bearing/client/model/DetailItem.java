package com.pelnenix.bearing.client.model;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.util.CCLogger;

/**
 * A row of any table of the selected event, as a detail screen shows it.
 */
public class DetailItem extends SyncObject
{
    public static final Creator<DetailItem> CREATOR = creator(DetailItem.class);

    private String tableName;

    @Override
    protected String getTableName()
    {
        return this.tableName;
    }

    /**
     * @return the row of the given oid, or null when the table or the row is missing
     */
    public static DetailItem find(String tableName, String oid)
    {
        SQLiteDatabase db = getDatabase(DBContext.DBContextType.EVENT);
        if (db == null || TextUtils.isEmpty(tableName) || oid == null)
        {
            return null;
        }
        try (Cursor cursor = db.query(tableName, null, "oid = ?", new String[]{oid}, null, null, null))
        {
            if (!cursor.moveToFirst())
            {
                return null;
            }
            DetailItem item = new DetailItem();
            item.tableName = tableName;
            DatabaseUtils.cursorRowToContentValues(cursor, item.values);
            return item;
        }
        catch (SQLException e)
        {
            CCLogger.warn("DetailItem", "find", "No table " + tableName);
            return null;
        }
    }

    /**
     * The row's name: its "name" or "title", else its person's first and last name.
     */
    public String getTitle()
    {
        for (String column : new String[]{"name", "title", "organization_name"})
        {
            if (!TextUtils.isEmpty(getString(column)))
            {
                return getString(column);
            }
        }
        String first = getString("first_name");
        String last = getString("last_name");
        return ((first != null ? first : "") + " " + (last != null ? last : "")).trim();
    }

    public String getDescription()
    {
        return getString("description");
    }
}
