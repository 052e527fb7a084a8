/*
 * Models rows of the app database's "events" table and tracks the selected event. The selected oid
 * is stored in the "events" shared preferences, and a cached Event is reloaded from the database
 * whenever that oid differs from the cached row's. The static flag and feature checks all go
 * through getSelectedEvent, so they read the cached row and are false when no event is selected.
 */
package com.pelnenix.bearing.client.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;

import java.util.Arrays;
import java.util.Locale;

/**
 * An event of the app database's "events" table. One event is the selected one; its oid is kept
 * in the preferences, so that it is known before any screen starts.
 */
@DBContext(DBContext.DBContextType.APP)
public class Event extends SyncObject {

    public static final Creator<Event> CREATOR = creator(Event.class);

    private static final String SELECTED_EVENT_OID = "selectedEventOid";

    /**
     * The cache behind getSelectedEvent. It is read and written only inside methods synchronized
     * on the class.
     */
    private static Event selectedEvent;

    public enum Feature {
        ACTIVITY_FEED_REQUIRE_LOGIN,
        SMART_NETWORKING
    }

    @Override
    protected String getTableName() {
        return "events";
    }

    public static synchronized Event getSelectedEvent() {
        String oid = getSelectedEventOid();
        if (oid == null) {
            return null;
        }
        // Reloads when nothing is cached or the stored oid has changed. If the database has no row
        // for the oid, the cache stays null and every call queries again.
        if (selectedEvent == null || !oid.equals(selectedEvent.getOid())) {
            refresh();
        }
        return selectedEvent;
    }

    public static String getSelectedEventOid() {
        return preferences().getString(SELECTED_EVENT_OID, null);
    }

    /**
     * Reloads the selected event from the database.
     */
    public static synchronized void refresh() {
        String oid = getSelectedEventOid();
        selectedEvent = oid != null ? findFirstByOid(Event.class, oid) : null;
    }

    public static synchronized void setSelectedEvent(Event event) {
        selectedEvent = event;
        // A null event stores null, which clears the selection. apply() updates the in-memory
        // preferences at once, so getSelectedEventOid sees the new oid right away.
        preferences().edit().putString(SELECTED_EVENT_OID, event != null ? event.getOid() : null).apply();
    }

    public static Event setSelectedEvent(String eventOid) {
        // An oid with no row yields null, which clears the selection.
        Event event = findFirstByOid(Event.class, eventOid);
        setSelectedEvent(event);
        return event;
    }

    public static boolean isNAXEventSelected() {
        Event event = getSelectedEvent();
        return event != null && event.getBoolean("nax");
    }

    public static boolean isFeatureEnabled(Feature feature) {
        Event event = getSelectedEvent();
        return event != null && event.featureEnabled(feature);
    }

    public boolean featureEnabled(Feature feature) {
        String features = getFeatures();
        // Each comma-separated item must match exactly. "smart_networking,x" enables
        // SMART_NETWORKING, but "x, smart_networking" does not, because of the space. Locale.US
        // keeps the 'I' in ACTIVITY_FEED_REQUIRE_LOGIN lower-casing to 'i' in every locale.
        return features != null && Arrays.asList(features.split(",")).contains(feature.name().toLowerCase(Locale.US));
    }

    /**
     * The enabled features, as a comma separated list of lower-case {@link Feature} names.
     */
    public String getFeatures() {
        return getString("features");
    }

    public void setFeatures(String features) {
        values.put("features", features);
    }

    public String getName() {
        return getString("name");
    }

    public boolean isLite() {
        return getBoolean("lite");
    }

    public boolean getCcBranding() {
        return getBoolean("cc_branding");
    }

    public String getAppointmentMode() {
        return getString("appointment_mode");
    }

    /**
     * Where the hub serves this event's tables: the "database_url" column, else the event's folder on the hub.
     */
    public String getDatabaseUrl() {
        String url = getString("database_url");
        // For example, with no "database_url" and oid "e1", the result is the hub base URL
        // followed by "/events/e1".
        return url != null ? url : PreferencesHelper.getHubBaseUrl() + "/events/" + getOid();
    }

    public SQLiteDatabase getDatabase() {
        return getEventDatabase(getOid());
    }

    private static SharedPreferences preferences() {
        return ApplicationDelegate.getContext().getSharedPreferences("events", Context.MODE_PRIVATE);
    }
}
