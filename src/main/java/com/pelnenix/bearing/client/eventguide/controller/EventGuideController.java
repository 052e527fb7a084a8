package com.pelnenix.bearing.client.eventguide.controller;

/**
 * Marks the activity of the event guide home (the launch area with its side menu).
 */
public interface EventGuideController {

    /**
     * The login prompt shown over the guide went away for good.
     */
    void onLoginPromptClosed();
}
