package com.pelnenix.bearing.client.eventguide.controller;

/**
 * The event guide's host activity.
 */
public interface EventGuideController {

    /**
     * The login prompt shown over the guide went away for good.
     */
    void onLoginPromptClosed();
}
