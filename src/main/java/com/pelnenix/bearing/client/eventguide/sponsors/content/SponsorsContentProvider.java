/*
 * Answers queries for sponsor rows against the selected event's database on each call, and rejects
 * every write with UnsupportedOperationException. The returned cursor watches the event provider's
 * sponsors uri, so writes made there refresh observers of these cursors.
 */
package com.pelnenix.bearing.client.eventguide.sponsors.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.util.db.EventContentProvider;

/**
 * Serves the selected event's sponsors (table "sponsors", alias "s") for reading. The cursor is
 * notified through the event's sponsors uri, which every write of the sponsors table notifies.
 */
public class SponsorsContentProvider extends ContentProvider {
    public static final String AUTHORITY = "com.pelnenix.bearing.sponsors";

    public static Uri getUri() {
        return new Uri.Builder().scheme("content").authority(AUTHORITY).appendPath("sponsors").build();
    }

    @Override
    public boolean onCreate() {
        // There is nothing to set up, since the database is looked up on each query.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = SyncObject.getDatabase(DBContext.DBContextType.EVENT);
        if (db == null) {
            // Without an event database the caller gets a null cursor.
            return null;
        }
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        // The alias lets projections and selections name columns as s.column.
        builder.setTables("sponsors s");
        // There is no grouping or having; a null projection returns all columns.
        Cursor cursor = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // The notification uri is the event provider's, not this provider's, so changes written
        // through the event provider reach these cursors.
        cursor.setNotificationUri(getContext().getContentResolver(), EventContentProvider.buildEntityUri(null, "sponsors").build());
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any uri.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Sponsors are written through the event's provider");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Sponsors are written through the event's provider");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Sponsors are written through the event's provider");
    }
}
