package com.pelnenix.bearing.client.eventguide.eventextras;

import android.content.res.Resources;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.model.Event;

import org.json.JSONObject;

/**
 * The side menu's "home" section: a tap opens the event guide home.
 */
public class HomeItemsModel extends NavigationItemsModel {

    public HomeItemsModel(Resources resources, Event event) {
        super(resources, event);
    }

    @Override
    public String getTitle() {
        return resources.getString(R.string.side_nav_home);
    }

    public JSONObject getButtonItem() {
        // The row's label comes from getTitle, so the section heading and the button text always
        // match.
        return row(getTitle(), "nx://eventGuide", false, null, 0);
    }
}
