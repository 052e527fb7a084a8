package com.pelnenix.bearing.client.eventguide.myschedule;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;

/**
 * Builds the intent of the schedule item form (nx://editScheduleItem[?oid=..]). The form answers
 * with RESULT_OK and the int extra "itemStatusKey" = 2 once the item is saved.
 */
public class EditScheduleItemIntentBuilder
{
    private final Event event;
    private String scheduleItemOid;
    private String title;

    private EditScheduleItemIntentBuilder(Event event)
    {
        this.event = event;
    }

    /**
     * @param appointmentType the type of the item; the form keeps every item it saves as the user's own
     */
    public static EditScheduleItemIntentBuilder newInstance(Event event, String appointmentType)
    {
        return new EditScheduleItemIntentBuilder(event);
    }

    public EditScheduleItemIntentBuilder scheduleItem(String oid)
    {
        this.scheduleItemOid = oid;
        return this;
    }

    public EditScheduleItemIntentBuilder title(String title)
    {
        this.title = title;
        return this;
    }

    /**
     * @return the intent, or null without an event
     */
    public Intent build(Context context)
    {
        if (this.event == null)
        {
            return null;
        }
        Uri.Builder url = new Uri.Builder().scheme("nx").authority("editScheduleItem");
        if (this.scheduleItemOid != null)
        {
            url.appendQueryParameter("oid", this.scheduleItemOid);
        }
        Intent intent = new IntentBuilder().buildBaseActivityIntentFromNxUrl(context, url.build().toString());
        intent.putExtra(ActiveEventHelper.ACTIVE_EVENT, this.event);
        intent.putExtra("title", this.title);
        return intent;
    }
}
