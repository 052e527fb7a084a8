package com.pelnenix.bearing.client.eventguide.attendeepicker.viewmodel;

import android.content.Intent;
import android.util.SparseBooleanArray;

import com.pelnenix.bearing.client.model.Attendee;
import com.pelnenix.bearing.client.model.SyncObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The attendee picker's state: the event's attendees by name, which of them start chosen, and the
 * result that hands the chosen ones back.
 */
public class AttendeePickerViewModel
{
    /** Result extra: the chosen attendees (ParcelableArrayList). */
    public static final String SELECTED_ATTENDEES = "selected_attendees";
    /** Start extra: the oids of the attendees chosen already (StringArrayList). */
    public static final String PRESELECTED_OIDS = "preselected_oids";

    private final List<String> preselectedOids;
    private List<Attendee> attendees = new ArrayList<>();

    public AttendeePickerViewModel(List<String> preselectedOids)
    {
        this.preselectedOids = preselectedOids != null ? preselectedOids : new ArrayList<String>();
    }

    /**
     * Reads the selected event's attendees, sorted by name (off the main thread).
     */
    public List<Attendee> loadAttendees()
    {
        List<Attendee> all = SyncObject.findByCriteria(Attendee.class, null, null);
        Collections.sort(all, (a, b) -> a.fullNameWithSuffix().compareToIgnoreCase(b.fullNameWithSuffix()));
        this.attendees = all;
        return all;
    }

    public boolean isPreselected(Attendee attendee)
    {
        return this.preselectedOids.contains(attendee.getOid());
    }

    public Intent buildResult(SparseBooleanArray checkedPositions)
    {
        ArrayList<Attendee> chosen = new ArrayList<>();
        for (int i = 0; i < this.attendees.size(); i++)
        {
            if (checkedPositions != null && checkedPositions.get(i))
            {
                chosen.add(this.attendees.get(i));
            }
        }
        return new Intent().putParcelableArrayListExtra(SELECTED_ATTENDEES, chosen);
    }
}
