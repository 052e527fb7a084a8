/*
 * Backs the custom schedule item form through data binding. Invitees come in two parts: immutable
 * attendees that are always kept, and the item's own attendee oids, which setSelectedAttendees
 * replaces with the picker's result. getInviteeOids merges both without duplicates and feeds the
 * invitee text, the picker preselection and the saved item. save writes the merged list, saves the
 * item as the user's own and finishes the activity with the changed status. onDetach drops the
 * fragment, so methods that use it must not run afterward.
 */
package com.pelnenix.bearing.client.eventguide.myschedule.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.databinding.BaseObservable;

import com.pelnenix.bearing.client.eventguide.attendeepicker.AttendeePickerActivity;
import com.pelnenix.bearing.client.eventguide.attendeepicker.viewmodel.AttendeePickerViewModel;
import com.pelnenix.bearing.client.model.Attendee;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.bearing.client.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * The schedule item form's state: the item being edited and its invitees. The invitees are the
 * immutable ones plus the item's own, which the attendee picker replaces.
 */
public class EditCustomScheduleItemViewModel extends BaseObservable
{
    /**
     * Cleared by onDetach, while pickInvitees and save dereference it.
     */
    private EditCustomScheduleItemFragment fragment;
    private final ScheduleItem scheduleItem;
    /**
     * Never null, since the setter swaps null for an empty array, so getInviteeOids can loop
     * without a check.
     */
    private Attendee[] immutableAttendees = new Attendee[0];
    private ArrayList<Attendee> selectedAttendees = new ArrayList<>();

    public EditCustomScheduleItemViewModel(EditCustomScheduleItemFragment fragment, Bundle arguments, Event event, ScheduleItem scheduleItem)
    {
        this.fragment = fragment;
        // A null item means a new one is being created.
        this.scheduleItem = scheduleItem != null ? scheduleItem : new ScheduleItem();
        // A non-empty title argument becomes the activity title.
        if (arguments != null && !TextUtils.isEmpty(arguments.getString("title")) && fragment.getActivity() != null)
        {
            fragment.getActivity().setTitle(arguments.getString("title"));
        }
    }

    public ScheduleItem getScheduleItem()
    {
        return this.scheduleItem;
    }

    public void setImmutableAttendees(Attendee[] attendees)
    {
        this.immutableAttendees = attendees != null ? attendees : new Attendee[0];
        // notifyChange refreshes every bound property, including the invitee text.
        notifyChange();
    }

    /**
     * Makes the given attendees the item's invitees; null or none leaves them as they are.
     */
    public void setSelectedAttendees(ArrayList<Attendee> attendees)
    {
        if (attendees == null || attendees.isEmpty())
        {
            return;
        }
        // Kept as given, not copied, and written out by saveData.
        this.selectedAttendees = attendees;
        List<String> oids = new ArrayList<>();
        for (Attendee attendee : attendees)
        {
            oids.add(attendee.getOid());
        }
        // This replaces rather than merges, so earlier picks are dropped; immutable attendees
        // survive because getInviteeOids adds them separately.
        this.scheduleItem.setAttendeeOids(oids);
        notifyChange();
    }

    List<String> getInviteeOids()
    {
        // Immutable attendees come first, then the item's oids not already present, in order.
        // Example: immutable A, B and item B, C give A, B, C.
        List<String> oids = new ArrayList<>();
        for (Attendee attendee : this.immutableAttendees)
        {
            oids.add(attendee.getOid());
        }
        // getAttendeeOids must not return null here.
        for (String oid : this.scheduleItem.getAttendeeOids())
        {
            if (!oids.contains(oid))
            {
                oids.add(oid);
            }
        }
        return oids;
    }

    public String getInviteesText()
    {
        List<String> names = new ArrayList<>();
        for (Attendee attendee : Attendee.findByOids(getInviteeOids()))
        {
            names.add(attendee.fullNameWithSuffix());
        }
        // No invitees give an empty string.
        return TextUtils.join(", ", names);
    }

    public void pickInvitees()
    {
        Intent intent = new Intent(this.fragment.getContext(), AttendeePickerActivity.class);
        intent.putStringArrayListExtra(AttendeePickerViewModel.PRESELECTED_OIDS, new ArrayList<>(getInviteeOids()));
        // The result returns to the fragment under request code 2017.
        this.fragment.startActivityForResult(intent, 2017);
    }

    /**
     * Saves the item to the event's database and closes the form with the "changed" status.
     *
     * @return false when the item has no title and so was not saved
     */
    public boolean save()
    {
        // A null or empty name blocks the save and the form stays open.
        if (TextUtils.isEmpty(this.scheduleItem.getName()))
        {
            return false;
        }
        // The merged list is written just before saving, so the immutable attendees are stored on
        // the item as well.
        this.scheduleItem.setAttendeeOids(getInviteeOids());
        this.scheduleItem.saveAsCustomItem(User.getInstance().getOid());
        // Needs an attached fragment with an activity; after onDetach, fragment is null and this
        // throws.
        Activity activity = this.fragment.getActivity();
        // Status 2 under itemStatusKey is the saved answer described by the form's intent builder.
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("itemStatusKey", 2));
        activity.finish();
        return true;
    }

    public void saveData(Bundle outState)
    {
        // All three keys are written, even when the lists are empty.
        outState.putParcelable("schedule_item", this.scheduleItem);
        outState.putParcelableArray("immutableAttendees", this.immutableAttendees);
        outState.putParcelableArrayList("selectedAttendees", this.selectedAttendees);
    }

    public void onDetach()
    {
        this.fragment = null;
    }
}
