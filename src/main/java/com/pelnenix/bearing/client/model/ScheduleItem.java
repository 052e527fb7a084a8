package com.pelnenix.bearing.client.model;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.util.db.EventContentProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * An item of the event's schedule (event table "schedule_items"): a session, an appointment the hub
 * knows of, or the user's own custom item. Requesters and attendees are comma-separated attendee oids.
 */
public class ScheduleItem extends SyncObject
{
    public static final Creator<ScheduleItem> CREATOR = creator(ScheduleItem.class);

    /** The user's own items, made with the schedule item form. */
    public static final String TYPE_CUSTOM = "custom";

    public ScheduleItem()
    {
    }

    @Override
    protected String getTableName()
    {
        return "schedule_items";
    }

    public String getName()
    {
        return getString("name");
    }

    public void setName(String name)
    {
        this.values.put("name", name);
    }

    public String getDescription()
    {
        return getString("description");
    }

    public String getStartTime()
    {
        return getString("start_time");
    }

    public void setStartTime(String startTime)
    {
        this.values.put("start_time", startTime);
    }

    public String getEndTime()
    {
        return getString("end_time");
    }

    public void setEndTime(String endTime)
    {
        this.values.put("end_time", endTime);
    }

    public String getLocation()
    {
        return getString("location");
    }

    public void setLocation(String location)
    {
        this.values.put("location", location);
    }

    public String getItemType()
    {
        return getString("item_type");
    }

    public List<String> getRequesterOids()
    {
        return split(getString("requester_oids"));
    }

    public List<String> getAttendeeOids()
    {
        return split(getString("attendee_oids"));
    }

    public void setAttendeeOids(List<String> oids)
    {
        this.values.put("attendee_oids", TextUtils.join(",", oids));
    }

    /**
     * Saves the item as one of the user's custom items, requested by the user; a new item gets its oid here.
     */
    public Uri saveAsCustomItem(String userOid)
    {
        if (TextUtils.isEmpty(getOid()))
        {
            this.values.put("oid", UUID.randomUUID().toString());
        }
        this.values.put("item_type", TYPE_CUSTOM);
        this.values.put("requester_oids", userOid);
        return save();
    }

    /**
     * The item of the given oid in the given event database, or null.
     */
    public static ScheduleItem find(SQLiteDatabase db, String oid)
    {
        try (Cursor cursor = db.query("schedule_items", null, "oid = ?", new String[]{oid}, null, null, null))
        {
            if (!cursor.moveToFirst())
            {
                return null;
            }
            ScheduleItem item = new ScheduleItem();
            DatabaseUtils.cursorRowToContentValues(cursor, item.values);
            return item;
        }
    }

    /**
     * Deletes the item of the given oid from the selected event's database.
     */
    public static void delete(String oid)
    {
        Uri uri = EventContentProvider.buildEntityUri(null, "schedule-items").appendPath(oid).build();
        ApplicationDelegate.getContext().getContentResolver().delete(uri, null, null);
    }

    private static List<String> split(String list)
    {
        return TextUtils.isEmpty(list) ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(list.split(",")));
    }
}
