/*
 * Builds one side menu row per launch item found and keeps each item by oid, so a tapped row can
 * be mapped back to its launch item. The constructor registers with the observer for launch-items;
 * reload clears and refills both the rows and the map together.
 */
package com.pelnenix.bearing.client.eventguide.eventextras;

import android.content.res.Resources;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.LaunchItem;
import com.pelnenix.bearing.client.model.SyncObject;

import org.json.JSONException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The side menu's "event guide" section: a row per launch item of the event, read anew when the
 * launch items change.
 */
public class EventGuideItemsModel extends NavigationItemsModel {
    private final Map<String, LaunchItem> launchItems = new HashMap<>();

    public EventGuideItemsModel(Resources resources, Event event, UriChangeObserver observer, LocalBroadcastManager broadcastManager) {
        super(resources, event);
        watch(observer, "launch-items");
    }

    @Override
    public String getTitle() {
        return resources.getString(R.string.side_nav_event_guide);
    }

    @Override
    public boolean isExpandedByDefault() {
        return true;
    }

    @Override
    public void reload() {
        items.clear();
        launchItems.clear();
        List<LaunchItem> found = SyncObject.findByCriteria(LaunchItem.class, null, null);
        for (LaunchItem item : found) {
            // An item with no app URL but a dynamic URL is marked dynamic and uses that URL; in
            // every other case the app URL is used, even when it is empty.
            boolean dynamic = TextUtils.isEmpty(item.getAppUrl()) && !TextUtils.isEmpty(item.getDynamicUrl());
            String url = dynamic ? item.getDynamicUrl() : item.getAppUrl();
            try {
                // The item's oid is also stored as the row's image_name.
                items.add(row(item.getDisplayName(), url, dynamic, item.getOid(), 0).put("image_name", item.getOid()));
            } catch (JSONException e) {
                // A JSON failure while adding the image name is rethrown unchecked, which stops
                // the reload partway.
                throw new IllegalStateException(e);
            }
            launchItems.put(item.getOid(), item);
        }
    }

    @Override
    public LaunchItem getLaunchItem(String oid) {
        return launchItems.get(oid);
    }
}
