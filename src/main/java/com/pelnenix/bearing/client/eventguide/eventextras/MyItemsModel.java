/*
 * Lists a fixed badge row and a bookmarked-schedule row, followed by one row per compass item, all
 * rebuilt in reload; the constructor registers with the observer for compass-items.
 */
package com.pelnenix.bearing.client.eventguide.eventextras;

import android.content.res.Resources;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.model.CompassItem;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.SyncObject;

/**
 * The side menu's "my items" section: the user's own badge, schedule and notes (a row each).
 */
public class MyItemsModel extends NavigationItemsModel {
    public MyItemsModel(Resources resources, Event event, UriChangeObserver observer, LocalBroadcastManager broadcastManager) {
        super(resources, event);
        watch(observer, "compass-items");
    }

    @Override
    public String getTitle() {
        return resources.getString(R.string.side_nav_my_items);
    }

    @Override
    public boolean isExpandedByDefault() {
        return true;
    }

    @Override
    public void reload() {
        items.clear();
        // The two fixed rows are added first, so note rows start at position two.
        items.add(row(resources.getString(R.string.my_badge), "nx://myBadge", false, null, R.drawable.ic_default));
        items.add(row(resources.getString(R.string.side_nav_my_schedule), "nx://schedule?bookmarked=true", false, null, R.drawable.ic_default));
        // a row per note, which opens it
        for (CompassItem note : SyncObject.findByCriteria(CompassItem.class, null, null)) {
            items.add(row(note.getMessage(), "nx://myNote?oid=" + note.getOid(), false, null, R.drawable.ic_default));
        }
    }
}
