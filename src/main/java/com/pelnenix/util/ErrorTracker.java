package com.pelnenix.util;

/**
 * Error tracking of the app: uncaught exceptions end in the CrashReporter's crash report.
 */
public class ErrorTracker {

    /**
     * Crashes the app on purpose, to try the crash reporting.
     */
    public static void simulateCrash() {
        throw new RuntimeException("Simulated crash from the diagnostic tools");
    }
}
