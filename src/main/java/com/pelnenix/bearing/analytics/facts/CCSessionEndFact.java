package com.pelnenix.bearing.analytics.facts;

import com.pelnenix.util.CCLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps when each event was opened, the start of the session this fact ends.
 */
public class CCSessionEndFact {
    private static final Map<String, Long> eventOpenedTimestamps = new HashMap<>();

    public static synchronized void setEventOpenedTimestamp(String eventOid, long currentTimeMillis) {
        eventOpenedTimestamps.put(eventOid, currentTimeMillis);
        CCLogger.log("Analytics", "event opened: " + eventOid + " at " + currentTimeMillis);
    }
}
