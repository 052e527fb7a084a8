/*
 * Builds an Appointment from the schedule item found by oid, resolving its requester and attendee
 * oids into attendee lists and checking whether the current user's oid is among the requesters;
 * deletion goes straight to the schedule item store.
 */
package com.pelnenix.bearing.client.eventguide.detail.appointment;

import com.pelnenix.bearing.client.eventguide.detail.model.Appointment;
import com.pelnenix.bearing.client.model.Attendee;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.model.User;

/**
 * Reads and deletes appointments in the selected event's database (called off the main thread).
 */
class AppointmentDataModel
{
    Appointment loadAppointment(String oid)
    {
        // A null oid skips the lookup and, like an oid with no matching item, makes the method
        // return null.
        ScheduleItem item = oid != null ? SyncObject.<ScheduleItem>findFirstByOid(ScheduleItem.class, oid) : null;
        if (item == null)
        {
            return null;
        }
        String userOid = User.getInstance().getOid();
        return new Appointment(item, Attendee.findByOids(item.getRequesterOids()),
                Attendee.findByOids(item.getAttendeeOids()),
                userOid != null && item.getRequesterOids().contains(userOid));
    }

    void deleteAppointment(String oid)
    {
        ScheduleItem.delete(oid);
    }
}
