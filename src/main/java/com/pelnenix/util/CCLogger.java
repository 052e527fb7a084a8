/*
 * Static wrappers over android.util.Log. Tags pass through unchanged, and the methods that take a
 * method name put it before the message.
 */
package com.pelnenix.util;

import android.util.Log;

/**
 * The app's logging: every message goes to the Android log under the caller's tag.
 */
public class CCLogger {

    private static String format(String method, String message) {
        // A null method leaves just the message, while ("load", "done") gives "load: done". A null
        // message is written as "null".
        return method == null ? String.valueOf(message) : method + ": " + message;
    }

    public static void error(String tag, String method, String message, Throwable t) {
        Log.e(tag, format(method, message), t);
    }

    public static void error(String tag, String method, String message) {
        Log.e(tag, format(method, message));
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    /**
     * Tags the message with the class's simple name, for example CrashReporter for
     * CrashReporter.class.
     */
    public static void error(Class<?> cls, String method, String message) {
        error(cls.getSimpleName(), method, message);
    }

    public static void warn(String tag, String method, String message) {
        Log.w(tag, format(method, message));
    }

    public static void verbose(String tag, String method, String message) {
        Log.v(tag, format(method, message));
    }

    /**
     * Logs at info level, the same as i.
     */
    public static void log(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void w(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void w(String tag, String message, Throwable t) {
        Log.w(tag, String.valueOf(message), t);
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void e(String tag, String message, Throwable t) {
        Log.e(tag, String.valueOf(message), t);
    }
}
