/*
 * Where in the app a tracked action took place.
 */
package com.pelnenix.util.analytics;

public enum TrackedParameterContext {
    ACTION_CONTEXT_EVENT_GUIDE,
    ACTION_CONTEXT_ACTIVITY_FEED,
    ACTION_CONTEXT_LIST,
    ACTION_CONTEXT_BANNER
}
