/*
 * Shows an appointment's attendees in a single text row. bindView turns each attendee into its
 * full name with suffix and joins the names with newlines, keeping the list's order.
 */
package com.pelnenix.bearing.client.eventguide.detail.appointment;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewListBindAdapter;
import com.pelnenix.bearing.client.model.Attendee;

import java.util.ArrayList;
import java.util.List;

/**
 * A row listing attendees of an appointment, one name a line.
 */
class AppointmentAttendeesDataBinder extends RecyclerViewDataBinder
{
    private final List<Attendee> attendees;

    AppointmentAttendeesDataBinder(RecyclerViewListBindAdapter adapter, List<Attendee> attendees)
    {
        // The root of this layout is used directly as the TextView in bindView.
        super(adapter, R.layout.session_detail_description_simple);
        this.attendees = attendees;
    }

    @Override
    public void bindView(View view)
    {
        // An empty attendee list yields an empty string, so the row is still shown but blank.
        List<String> names = new ArrayList<>();
        for (Attendee attendee : this.attendees)
        {
            names.add(attendee.fullNameWithSuffix());
        }
        ((TextView) view).setText(TextUtils.join("\n", names));
    }
}
