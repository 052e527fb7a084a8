/*
 * Maps content uris onto SQLite tables. The path segment at getTableSegment names the table, with
 * '-' turned back into '_', and an optional next segment selects one row by its oid column. query,
 * update and delete add that oid to the caller's selection through where and args; insert and
 * bulkInsert replace rows on conflict. Subclasses choose the database and the segment index.
 * Queries register for change notifications on their uri, and each write notifies the uri it
 * touched.
 */
package com.pelnenix.bearing.client.util.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.model.SyncObject;

import java.util.Arrays;
import java.util.List;

/**
 * Serves the app database's tables: content://com.pelnenix.bearing.app/&lt;table&gt;[/&lt;oid&gt;], the table
 * written with '-' for '_'. Every write notifies the uri written.
 */
public class AppContentProvider extends ContentProvider {

    public static final String AUTHORITY = "com.pelnenix.bearing.app";

    public static Uri getEventsUri() {
        return getUri("events");
    }

    public static Uri getUri(String table) {
        // '_' is written as '-' in the path and table() reverses it, e.g. "launch_items" becomes
        // "launch-items" and back.
        return new Uri.Builder().scheme("content").authority(AUTHORITY).appendPath(table.replace('_', '-')).build();
    }

    /**
     * The database the uri points into.
     */
    protected SQLiteDatabase getDatabase(Uri uri) {
        // The uri is ignored here; a subclass may pick the database from it.
        return SyncObject.getDatabase(DBContext.DBContextType.APP);
    }

    /**
     * The index of the table's path segment.
     */
    protected int getTableSegment() {
        // 0 because the table is the first path segment; a subclass with a leading segment returns
        // a higher index.
        return 0;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = getDatabase(uri).query(table(uri), projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
        // The cursor's observers learn of writes that call notifyChange on this uri.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // CONFLICT_REPLACE turns an insert of an existing key into a replacement.
        getDatabase(uri).insertWithOnConflict(table(uri), null, values, SQLiteDatabase.CONFLICT_REPLACE);
        // For a table uri, the row uri is built from the "oid" value, e.g. .../events with oid
        // "e7" gives .../events/e7; a row uri is returned as given.
        Uri rowUri = isRowUri(uri) ? uri : uri.buildUpon().appendPath(values.getAsString("oid")).build();
        getContext().getContentResolver().notifyChange(rowUri, null);
        return rowUri;
    }

    /**
     * Inserts or replaces all rows in one transaction and notifies once.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] rows) {
        SQLiteDatabase db = getDatabase(uri);
        // One transaction: if any insert throws, endTransaction runs without
        // setTransactionSuccessful and every row is rolled back.
        db.beginTransaction();
        try {
            for (ContentValues row : rows) {
                db.insertWithOnConflict(table(uri), null, row, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Notifies the table uri once, not once per row.
        getContext().getContentResolver().notifyChange(uri, null);
        return rows.length;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = getDatabase(uri).update(table(uri), values, where(uri, selection), args(uri, selectionArgs));
        // Notifies even when no row changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = getDatabase(uri).delete(table(uri), where(uri, selection), args(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private String table(Uri uri) {
        return uri.getPathSegments().get(getTableSegment()).replace('-', '_');
    }

    private boolean isRowUri(Uri uri) {
        // A row uri has a segment after the table, e.g. events/e7 has two segments at table
        // segment 0, more than 0 + 1.
        return uri.getPathSegments().size() > getTableSegment() + 1;
    }

    private String where(Uri uri, String selection) {
        if (!isRowUri(uri)) {
            return selection;
        }
        // The caller's selection is bracketed so an OR inside it stays under the AND, e.g. "a=1 OR
        // b=2" becomes "(a=1 OR b=2) AND oid = ?".
        return selection == null ? "oid = ?" : "(" + selection + ") AND oid = ?";
    }

    private String[] args(Uri uri, String[] selectionArgs) {
        if (!isRowUri(uri)) {
            return selectionArgs;
        }
        // The oid goes last, matching the '?' that where appends last.
        List<String> args = selectionArgs == null ? new java.util.ArrayList<String>() : new java.util.ArrayList<>(Arrays.asList(selectionArgs));
        args.add(uri.getLastPathSegment());
        return args.toArray(new String[0]);
    }
}
