package com.pelnenix.bearing.client.eventguide.banner;

/**
 * Hears the banner rotation's timer, on the main thread.
 */
public interface IBannerServiceDelegate {
    void bannerTimerFired();
}
