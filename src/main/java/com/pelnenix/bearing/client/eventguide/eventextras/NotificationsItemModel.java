package com.pelnenix.bearing.client.eventguide.eventextras;

import android.content.res.Resources;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.model.Event;

import org.json.JSONObject;

/**
 * The side menu's "notifications" section: a tap opens the event's notifications.
 */
public class NotificationsItemModel extends NavigationItemsModel {

    public NotificationsItemModel(Resources resources, Event event) {
        super(resources, event);
    }

    @Override
    public String getTitle() {
        return resources.getString(R.string.side_nav_notifications);
    }

    /**
     * Built anew on each call and not added to items, so getCount stays 0 for this section.
     */
    public JSONObject getButtonItem() {
        return row(getTitle(), "nx://notifications", false, null, 0);
    }
}
