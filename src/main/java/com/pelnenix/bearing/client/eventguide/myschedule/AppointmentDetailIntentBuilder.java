package com.pelnenix.bearing.client.eventguide.myschedule;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;

/**
 * Builds the intent of an appointment's detail screen (nx://appointmentDetail?oid=..).
 */
public class AppointmentDetailIntentBuilder
{
    private final Event event;
    private final String oid;
    private final String displayName;
    private final Bundle extras;

    public AppointmentDetailIntentBuilder(Event event, String oid, String displayName, Bundle extras)
    {
        this.event = event;
        this.oid = oid;
        this.displayName = displayName;
        this.extras = extras;
    }

    public Intent build(Context context)
    {
        String url = new Uri.Builder().scheme("nx").authority("appointmentDetail")
                .appendQueryParameter("oid", this.oid).build().toString();
        Intent intent = new IntentBuilder().buildBaseActivityIntentFromNxUrl(context, url);
        if (this.extras != null)
        {
            intent.putExtras(this.extras);
        }
        intent.putExtra(ActiveEventHelper.ACTIVE_EVENT, this.event);
        intent.putExtra("launch_item_display_name", this.displayName);
        return intent;
    }
}
