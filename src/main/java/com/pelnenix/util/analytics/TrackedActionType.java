/*
 * Kinds of user action that can be tracked for analytics.
 */
package com.pelnenix.util.analytics;

public enum TrackedActionType {
    EVENT_PAGE_VIEWED,
    EVENT_BANNER_TAPPED
}
