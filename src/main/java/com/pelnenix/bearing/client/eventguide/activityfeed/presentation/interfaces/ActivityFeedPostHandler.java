package com.pelnenix.bearing.client.eventguide.activityfeed.presentation.interfaces;

/**
 * A screen that starts a new post when its host's post action is tapped.
 */
public interface ActivityFeedPostHandler {

    void post();
}
