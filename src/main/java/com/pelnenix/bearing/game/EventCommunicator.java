package com.pelnenix.bearing.game;

import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.util.CCLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Talks to the game server about an event.
 */
public class EventCommunicator {
    private static final String TAG = EventCommunicator.class.getSimpleName();

    /**
     * @return the server's unix time (seconds) for the event, or null when it can't be had
     */
    public static Long getUnixTime(String eventOid) {
        try {
            byte[] answer = CompassHttpClient.getInstance().request("GET", "game/" + eventOid + "/time", null, null);
            return new JSONObject(new String(answer, StandardCharsets.UTF_8)).getLong("unix_time");
        } catch (HubError | JSONException e) {
            CCLogger.w(TAG, "No server time for event " + eventOid, e);
            return null;
        }
    }
}
