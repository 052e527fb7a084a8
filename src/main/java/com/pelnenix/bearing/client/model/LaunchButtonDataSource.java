/*
 * Loads the selected event's launch items once and keeps them until clear(), and turns one item
 * into a tappable button. getLaunchItems and clear lock the same instance, so after clear the next
 * getLaunchItems queries again.
 */
package com.pelnenix.bearing.client.model;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.navigation.access.AccessHandler;

import java.util.List;

/**
 * The launch buttons of the event guide: the selected event's launch items, kept until clear().
 */
public class LaunchButtonDataSource {
    private List<LaunchItem> launchItems;

    public synchronized void clear() {
        launchItems = null;
    }

    public synchronized List<LaunchItem> getLaunchItems() {
        if (launchItems == null) {
            // With no selection, every row is returned. Without an event database the result is an
            // empty list, which is cached like any other until clear().
            launchItems = SyncObject.findByCriteria(LaunchItem.class, null, null);
        }
        return launchItems;
    }

    /**
     * A button that opens the item's url through the host's AccessHandler.
     */
    public View inflateItem(final LaunchItem item, ViewGroup parent) {
        // The app url wins over the dynamic url. With neither, no button is made and the caller
        // gets null.
        final String url = !TextUtils.isEmpty(item.getAppUrl()) ? item.getAppUrl() : item.getDynamicUrl();
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        TextView button = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.view_launch_button, parent, false);
        button.setText(item.getDisplayName());
        button.setOnClickListener(v -> {
            AccessHandler accessHandler = AccessHandler.get(v.getContext());
            if (accessHandler != null) {
                // The item is recorded as the last one before access is handled. Without an
                // AccessHandler, a tap does nothing.
                accessHandler.saveLastItem(url, item);
                accessHandler.handleAccessToView(url, item);
            }
        });
        return button;
    }
}
