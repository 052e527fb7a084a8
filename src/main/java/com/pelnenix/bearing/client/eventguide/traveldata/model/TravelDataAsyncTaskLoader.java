/*
 * Loads an event's flight and hotel reservation rows from the event's SQLite database off the main
 * thread and packs them, with the newest updated_at value seen, into a TravelDataSet.
 * loadInBackground resets the shared lastUpdatedAt field and then reads both tables through read,
 * which raises that field row by row. The reads must therefore come after the reset and before the
 * result is built. onStartLoading forces a fresh load each time the loader starts.
 */
package com.pelnenix.bearing.client.eventguide.traveldata.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import androidx.loader.content.AsyncTaskLoader;

import com.pelnenix.bearing.client.model.SyncObject;

import java.util.ArrayList;

/**
 * Loads an event's travel reservations from its database: the rows of "flight_itineraries" and
 * "lodging_reservations", in the order they start.
 */
public class TravelDataAsyncTaskLoader extends AsyncTaskLoader<TravelDataSet> {
    private final String eventOid;
    /**
     * Largest updated_at over every row read in the current load; it stays 0 when there is no
     * database or no rows.
     */
    private long lastUpdatedAt;

    public TravelDataAsyncTaskLoader(Context context, String eventOid) {
        super(context);
        this.eventOid = eventOid;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public TravelDataSet loadInBackground() {
        // The field lives as long as the loader, so without this reset a previous load's maximum
        // would carry into the new result.
        lastUpdatedAt = 0;
        SQLiteDatabase db = SyncObject.getEventDatabase(eventOid);
        ArrayList<Bundle> flights = read(db, "flight_itineraries", "departure_time");
        ArrayList<Bundle> hotels = read(db, "lodging_reservations", "check_in");
        return new TravelDataSet(flights, hotels, lastUpdatedAt);
    }

    private ArrayList<Bundle> read(SQLiteDatabase db, String table, String orderBy) {
        ArrayList<Bundle> rows = new ArrayList<>();
        // No database for the event gives an empty list and leaves lastUpdatedAt untouched.
        if (db == null) {
            return rows;
        }
        try (Cursor cursor = db.query(table, null, null, null, null, null, orderBy)) {
            while (cursor.moveToNext()) {
                Bundle row = new Bundle();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.putString(cursor.getColumnName(i), cursor.getString(i));
                }
                rows.add(row);
                // getColumnIndexOrThrow throws IllegalArgumentException if the table has no
                // updated_at column. Rows with updated_at 100 and 250 leave 250.
                lastUpdatedAt = Math.max(lastUpdatedAt, cursor.getLong(cursor.getColumnIndexOrThrow("updated_at")));
            }
        }
        return rows;
    }
}
