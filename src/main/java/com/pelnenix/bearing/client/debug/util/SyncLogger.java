package com.pelnenix.bearing.client.debug.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the sync log entries of this run of the app, oldest first.
 */
public class SyncLogger {

    private static final SyncLogger instance = new SyncLogger();

    private final List<String> entries = new ArrayList<>();

    public static SyncLogger getSyncLogger() {
        return instance;
    }

    public synchronized void log(String content) {
        entries.add(content);
    }

    public synchronized String[] getAllContent() {
        return entries.toArray(new String[0]);
    }

    /**
     * @return the newest entry, "" when there is none
     */
    public synchronized String getLastContent() {
        return entries.isEmpty() ? "" : entries.get(entries.size() - 1);
    }
}
