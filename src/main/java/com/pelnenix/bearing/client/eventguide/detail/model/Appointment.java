/*
 * Wraps a schedule item together with attendee lists resolved from its requester and attendee
 * oids, plus a flag for whether the current user requested it. Name, description and type are read
 * from the item on each call.
 */
package com.pelnenix.bearing.client.eventguide.detail.model;

import com.pelnenix.bearing.client.model.Attendee;
import com.pelnenix.bearing.client.model.ScheduleItem;

import java.util.List;

/**
 * A schedule item as its detail screen shows it: the item, who asked for it and who attends.
 */
public class Appointment
{
    private final ScheduleItem scheduleItem;
    private final List<Attendee> requesters;
    private final List<Attendee> attendees;
    /**
     * Computed once when the object is built, so it does not follow later changes to the user or
     * the item.
     */
    private final boolean selfRequester;

    public Appointment(ScheduleItem scheduleItem, List<Attendee> requesters, List<Attendee> attendees, boolean selfRequester)
    {
        this.scheduleItem = scheduleItem;
        this.requesters = requesters;
        this.attendees = attendees;
        this.selfRequester = selfRequester;
    }

    public ScheduleItem getScheduleItem()
    {
        return this.scheduleItem;
    }

    public String getName()
    {
        return this.scheduleItem.getName();
    }

    public String getDescription()
    {
        return this.scheduleItem.getDescription();
    }

    /**
     * Only the user's own custom items can be changed or deleted.
     */
    public boolean isEditable()
    {
        // Only items whose type equals the custom type pass; a null type gives false and does not
        // throw.
        return ScheduleItem.TYPE_CUSTOM.equals(getAppointmentType());
    }

    public boolean isSelfRequester()
    {
        return this.selfRequester;
    }

    public String getAppointmentType()
    {
        return this.scheduleItem.getItemType();
    }

    public List<Attendee> getRequesters()
    {
        return this.requesters;
    }

    public List<Attendee> getAttendees()
    {
        return this.attendees;
    }
}
