/*
 * Fills one recycler row from an appointment. The superclass gets the main-section layout, and
 * bindView writes the name, the time text and the location of the underlying schedule item into
 * the row's three text views.
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.detail.model.Appointment;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewListBindAdapter;
import com.pelnenix.bearing.client.model.ScheduleItem;

/**
 * The main section of an appointment: its name, its time and its place.
 */
public class AppointmentMainSectionDataBinder extends RecyclerViewDataBinder
{
    private final Appointment appointment;

    public AppointmentMainSectionDataBinder(RecyclerViewListBindAdapter adapter, Appointment appointment)
    {
        super(adapter, R.layout.appointment_main_section);
        this.appointment = appointment;
    }

    @Override
    public void bindView(View view)
    {
        ScheduleItem item = this.appointment.getScheduleItem();
        ((TextView) view.findViewById(R.id.appointment_main_title)).setText(this.appointment.getName());
        // With an empty or null end time only the start is shown; otherwise the two are joined by
        // an en dash, so start "9:00" and end "10:00" read "9:00 – 10:00".
        String time = TextUtils.isEmpty(item.getEndTime()) ? item.getStartTime() : item.getStartTime() + " – " + item.getEndTime();
        ((TextView) view.findViewById(R.id.appointment_main_time)).setText(time);
        ((TextView) view.findViewById(R.id.appointment_main_location)).setText(item.getLocation());
    }
}
