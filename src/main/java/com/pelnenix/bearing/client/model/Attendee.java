/*
 * Models a row of the event table "attendees". It builds a display name from the row's name
 * columns, and it loads several attendees with one query, returned in the order the caller asked
 * for.
 */
package com.pelnenix.bearing.client.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An attendee of the selected event (event table "attendees").
 */
public class Attendee extends SyncObject
{
    public static final Creator<Attendee> CREATOR = creator(Attendee.class);

    @Override
    protected String getTableName()
    {
        return "attendees";
    }

    public String fullNameWithSuffix()
    {
        List<String> parts = new ArrayList<>();
        for (String column : new String[]{"first_name", "last_name", "suffix"})
        {
            // Null and empty columns are skipped, so no double spaces appear. For example "Ana",
            // null, "Jr." gives "Ana Jr.", and three empty columns give "".
            if (!TextUtils.isEmpty(getString(column)))
            {
                parts.add(getString(column));
            }
        }
        return TextUtils.join(" ", parts);
    }

    /**
     * The attendees of the given oids, in the order of the list; unknown oids are left out.
     */
    public static List<Attendee> findByOids(List<String> oids)
    {
        // An empty list returns early because "oid IN ()" is not valid SQL. The list must not be
        // null.
        if (oids.isEmpty())
        {
            return new ArrayList<>();
        }
        String placeholders = TextUtils.join(",", Collections.nCopies(oids.size(), "?"));
        List<Attendee> found = findByCriteria(Attendee.class, "oid IN (" + placeholders + ")", oids.toArray(new String[0]));
        List<Attendee> ordered = new ArrayList<>();
        // The query returns rows in no set order, so the result is rebuilt in the order of the
        // list. An oid listed twice adds its attendee twice: [a, b, a] gives three attendees.
        for (String oid : oids)
        {
            for (Attendee attendee : found)
            {
                if (oid.equals(attendee.getOid()))
                {
                    ordered.add(attendee);
                }
            }
        }
        return ordered;
    }
}
