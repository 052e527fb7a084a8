package com.pelnenix.bearing.client.eventguide.eventextras;

import android.content.res.Resources;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.model.Event;

/**
 * The side menu's "all events" section: a tap goes back to the event directory.
 */
public class SwitchEventItemsModel extends NavigationItemsModel {

    public SwitchEventItemsModel(Resources resources, Event event) {
        super(resources, event);
    }

    @Override
    public String getTitle() {
        return resources.getString(R.string.side_nav_switch_event);
    }
}
