/*
 * Every method here only writes a line under the "Analytics" tag through CCLogger. The one piece
 * of shared state is the from-menu flag. A caller sets it before navigating, and the next
 * pageViewed call reads and clears it, so the flag marks a single page view.
 */
package com.pelnenix.bearing.analytics;

import android.os.Bundle;

import com.pelnenix.bearing.client.model.LaunchItem;

import com.pelnenix.util.CCLogger;
import com.pelnenix.util.analytics.TrackedActionType;
import com.pelnenix.util.analytics.TrackedParameterContext;
import com.pelnenix.util.analytics.TrackedParameterMap;
import com.pelnenix.util.analytics.TrackedParameterType;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Tracks the user's actions; each one is written to the log.
 */
public class AnalyticsEngine {
    private static final String TAG = "Analytics";

    /**
     * It is static and atomic so that any thread can set it, and pageViewed can read and clear it
     * in one step.
     */
    private static final AtomicBoolean nextPageViewFromMenu = new AtomicBoolean(false);

    /**
     * Hands out the flag object itself, so a change made through it is seen by the next
     * pageViewed.
     */
    public static AtomicBoolean getNextPageViewFromMenu() {
        return nextPageViewFromMenu;
    }

    public static void setNextPageViewFromMenu(boolean fromMenu) {
        nextPageViewFromMenu.set(fromMenu);
    }

    public static void logEventLaunchItemSelectedMetrics(LaunchItem item) {
        // A null item logs "null" instead of throwing.
        CCLogger.log(TAG, "launch item selected: " + (item == null ? null : item.getOid()));
    }

    public static void logExternalLinkViewed(TrackedParameterContext context, String appUrl, String url) {
        CCLogger.log(TAG, "external link viewed [" + context + "] " + appUrl + " -> " + url);
    }

    public static void logEventPhotoViewed(String tableName, String entityOid, String assetOid) {
        CCLogger.log(TAG, "photo viewed: " + tableName + "/" + entityOid + " asset " + assetOid);
    }

    public static void pageViewed(TrackedActionType action, TrackedParameterType viewType, Object source, Bundle arguments, TrackedParameterMap params) {
        // getAndSet clears the flag as it reads it, so only one page view can claim the menu. With
        // no earlier setNextPageViewFromMenu(true), fromMenu is false.
        boolean fromMenu = nextPageViewFromMenu.getAndSet(false);
        // A null arguments bundle adds nothing; otherwise the Bundle's text form is appended.
        CCLogger.log(TAG, action + " " + viewType + " " + params + (fromMenu ? " from menu" : "") + (arguments == null ? "" : " " + arguments));
    }

    public static void logExternalWebPageMetrics(TrackedParameterContext context, String url) {
        CCLogger.log(TAG, "external web page [" + context + "] " + url);
    }

    public static void logBannerOid(String oid) {
        CCLogger.log(TAG, "banner shown: " + oid);
    }

    public static void logBannerTap(TrackedActionType action, String oid) {
        CCLogger.log(TAG, action + " " + oid);
    }
}
