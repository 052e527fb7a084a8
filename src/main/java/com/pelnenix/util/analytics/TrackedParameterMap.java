package com.pelnenix.util.analytics;

import java.util.HashMap;

/**
 * The parameters sent with a tracked action.
 */
public class TrackedParameterMap extends HashMap<TrackedParameterType, Object> {
}
