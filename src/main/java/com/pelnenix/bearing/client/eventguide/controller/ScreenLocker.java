/*
 * Sets an activity's requested orientation from the app-wide tablet check. A lockable screen that
 * is not an activity is left unchanged.
 */
package com.pelnenix.bearing.client.eventguide.controller;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.pelnenix.bearing.client.ApplicationDelegate;

/**
 * Locks phone screens to portrait; tablets follow the device's orientation.
 */
public class ScreenLocker {

    public static void updateLockState(IScreenLockable screen) {
        // Only an activity can request an orientation, so any other implementer is skipped.
        if (screen instanceof Activity) {
            ((Activity) screen).setRequestedOrientation(ApplicationDelegate.isTablet()
                    ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
