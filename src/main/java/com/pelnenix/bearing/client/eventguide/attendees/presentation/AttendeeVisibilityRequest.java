/*
 * Changes on the hub whether the user is listed among an event's attendees, then records the
 * outcome in the user's local row. toggleShowOnAttendeeList reports the start, runs send on a new
 * thread, and posts success or failure to the main looper. send posts the user's ident and the
 * flag. Only when that call does not throw does it rewrite the comma-separated visible_event_oids
 * column to add or drop this event. makeAttendeeVisibleInList is a form with no callback.
 */
package com.pelnenix.bearing.client.eventguide.attendees.presentation;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.util.db.AppContentProvider;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.util.CCLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Tells the hub whether the user shows on the event's attendee list (POST
 * events/&lt;eventOid&gt;/attendee_visibility) and, once the hub has it, keeps it in the user's row.
 */
public class AttendeeVisibilityRequest {
    private static final String TAG = AttendeeVisibilityRequest.class.getSimpleName();

    /**
     * onRequestStart runs on the caller's thread before the work starts; after it, exactly one of
     * the other two runs on the main thread.
     */
    public interface IAttendeeVisibilityCallback {
        void onRequestStart();

        void onRequestSucceeded();

        void onRequestFailed();
    }

    private final String eventOid;
    private final IAttendeeVisibilityCallback callback;

    public AttendeeVisibilityRequest(String eventOid, IAttendeeVisibilityCallback callback) {
        this.eventOid = eventOid;
        this.callback = callback;
    }

    public static void makeAttendeeVisibleInList(String eventOid) {
        // Without a callback, the outcome shows only as a log line on failure.
        new AttendeeVisibilityRequest(eventOid, null).toggleShowOnAttendeeList(true, null);
    }

    /**
     * Sends the request in the background; the callback hears of it on the main thread.
     *
     * @param scope the caller's scope; the request runs on its own thread either way
     */
    public Thread toggleShowOnAttendeeList(final boolean show, Object scope) {
        // The handler targets the main looper, so results reach the main thread whichever thread
        // made the call.
        final Handler main = new Handler(Looper.getMainLooper());
        if (callback != null) {
            callback.onRequestStart();
        }
        Thread thread = new Thread(() -> {
            boolean success = send(show);
            main.post(() -> {
                if (callback != null) {
                    if (success) {
                        callback.onRequestSucceeded();
                    } else {
                        callback.onRequestFailed();
                    }
                }
            });
        }, "AttendeeVisibilityRequest");
        thread.start();
        // The thread is returned so a caller can wait on it.
        return thread;
    }

    private boolean send(boolean show) {
        User user = User.getInstance();
        try {
            JSONObject body = new JSONObject().put("ident", user.getIdent()).put("visible", show);
            CompassHttpClient.getInstance().request("POST", "events/" + eventOid + "/attendee_visibility", null,
                    body.toString().getBytes(StandardCharsets.UTF_8));
        } catch (HubError | JSONException e) {
            CCLogger.error(TAG, "send", "Visibility not changed", e);
            return false;
        }
        List<String> visible = new ArrayList<>();
        // Stored "a,b" with this event b gives "a" when hiding and "a,b" when showing. Removing
        // the event first keeps it from appearing twice, and the empty piece from an empty column
        // is skipped.
        for (String oid : Arrays.asList(visibleEventOids(user).split(","))) {
            if (!oid.isEmpty() && !oid.equals(eventOid)) {
                visible.add(oid);
            }
        }
        if (show) {
            visible.add(eventOid);
        }
        ContentValues values = new ContentValues();
        values.put("visible_event_oids", TextUtils.join(",", visible));
        // The update's row count is not checked, so a user with no row still gets success
        // reported.
        ApplicationDelegate.getContext().getContentResolver().update(AppContentProvider.getUri("user"), values,
                "oid = ?", new String[]{user.getOid()});
        return true;
    }

    private static String visibleEventOids(User user) {
        try (Cursor cursor = ApplicationDelegate.getContext().getContentResolver().query(AppContentProvider.getUri("user"),
                new String[]{"visible_event_oids"}, "oid = ?", new String[]{user.getOid()}, null)) {
            // A null cursor, a missing row or a null column all read as no visible events.
            String oids = cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
            return oids != null ? oids : "";
        }
    }
}
