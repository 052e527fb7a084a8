/*
 * Holds an event, an oid, an optional display name and optional extras, and turns them into an
 * intent that IntentBuilder builds for the appointment detail nx url.
 */
package com.pelnenix.bearing.client.eventguide.myschedule;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;

/**
 * The intent that opens a schedule item's appointment detail (nx://appointmentDetail?oid=...).
 */
public class AppointmentDetailIntentBuilder {
    private final Event event;
    private final String oid;
    private final String displayName;
    private final Bundle extras;

    public AppointmentDetailIntentBuilder(Event event, String oid, String displayName, Bundle extras) {
        this.event = event;
        this.oid = oid;
        this.displayName = displayName;
        this.extras = extras;
    }

    public Intent build(FragmentActivity activity) {
        String url = Uri.parse("nx://appointmentDetail").buildUpon().appendQueryParameter("oid", oid).build().toString();
        Intent intent = new IntentBuilder().buildBaseActivityIntentFromNxUrl(activity, url);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // Put after the extras, so this event replaces any event carried in extras.
        intent.putExtra(ActiveEventHelper.ACTIVE_EVENT, event);
        // With no display name, the key is not set at all.
        if (displayName != null) {
            intent.putExtra("launch_item_display_name", displayName);
        }
        return intent;
    }
}
