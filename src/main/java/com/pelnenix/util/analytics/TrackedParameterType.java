/*
 * Keys of the parameters sent with a tracked action.
 */
package com.pelnenix.util.analytics;

public enum TrackedParameterType {
    VIEW_TITLE,
    VIEW_TYPE_HOME,
    VIEW_TYPE_DETAIL,
    VIEW_TYPE_LIST,
    ACTION_CONTEXT
}
