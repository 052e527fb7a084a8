/*
 * Builds an analytics fact only when it is tracked and logs its text. A builder that throws is
 * logged as an error and is not rethrown.
 */
package com.pelnenix.bearing.analytics;

import com.pelnenix.util.CCLogger;

import java.util.concurrent.Callable;

public class CCAnalyticsExtentions {
    private static final String TAG = "Analytics";

    /**
     * Builds the fact and writes it to the log.
     */
    public static void trackFact(Callable<?> factBuilder) {
        try {
            CCLogger.log(TAG, "fact: " + factBuilder.call());
        } catch (Exception e) {
            CCLogger.error(TAG, "trackFact", "Unable to build fact", e);
        }
    }
}
