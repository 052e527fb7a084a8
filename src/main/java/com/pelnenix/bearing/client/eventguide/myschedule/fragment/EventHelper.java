package com.pelnenix.bearing.client.eventguide.myschedule.fragment;

import android.database.sqlite.SQLiteDatabase;

import com.pelnenix.bearing.client.model.ScheduleItem;

/**
 * Reads the schedule's rows for the schedule item screens.
 */
class EventHelper
{
    static ScheduleItem getScheduleItem(SQLiteDatabase db, String oid)
    {
        return (db != null && oid != null) ? ScheduleItem.find(db, oid) : null;
    }
}
