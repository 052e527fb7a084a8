/*
 * Turns a Sharer's table name and oid into an nx detail url, builds the activity intent for it,
 * adds the optional extras and starts it from the given activity.
 */
package com.pelnenix.bearing.client.eventguide.mynotes.view.fragment;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.pelnenix.bearing.client.navigation.NavigatorUrl;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;

/**
 * Opens what a note or feed item is attached to.
 */
public class ActivityFeedEventHandler {

    private final FragmentActivity activity;
    private final Sharer sharer;
    private final Bundle extras;

    public ActivityFeedEventHandler(FragmentActivity activity, Sharer sharer, Bundle extras) {
        this.activity = activity;
        this.sharer = sharer;
        this.extras = extras;
    }

    /**
     * Opens the detail screen of the shared row (nx://detail?tableName=..&oid=..).
     */
    public void goToDetailView() {
        // Built from the same sharer on every call, so one handler always opens the same row.
        String url = NavigatorUrl.detailUrlWithTableNameAndOid(sharer.getTableName(), sharer.getOid());
        Intent intent = new IntentBuilder().buildBaseActivityIntentFromNxUrl(activity, url);
        if (extras != null) {
            // Added after the intent is built, so any key the intent already carries is
            // overwritten by these extras.
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
    }
}
