package com.pelnenix.bearing.game.model;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.game.model.json.PlayerJSON;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.util.CCLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The game's player of an event (table "players" of the event's database), registered at the game
 * server, which gives it its UUID and access token.
 */
public class Player extends SyncObject {
    private static final String TAG = Player.class.getSimpleName();

    public static final Creator<Player> CREATOR = creator(Player.class);

    @Override
    protected String getTableName() {
        return "players";
    }

    /**
     * Registers a player for the event at the game server unless the event has one. Call off the main
     * thread; calls wait for each other, so that the game's two pages register one player.
     */
    public static synchronized void initializeForEvent(String eventOid) {
        if (!findByCriteria(Player.class, "event_oid = ?", new String[]{eventOid}).isEmpty()) {
            return;
        }
        try {
            byte[] answer = CompassHttpClient.getInstance().request("POST", "game/" + eventOid + "/players", null, new byte[0]);
            new PlayerJSON(new JSONObject(new String(answer, StandardCharsets.UTF_8))).save(ApplicationDelegate.getContext().getContentResolver());
        } catch (HubError | JSONException e) {
            CCLogger.w(TAG, "Unable to register a player for event " + eventOid, e);
        }
    }

    /**
     * @return the player of the selected event, or null if none is registered
     */
    public static Player getCurrentPlayer() {
        List<Player> players = findByCriteria(Player.class, null, null);
        return players.isEmpty() ? null : players.get(0);
    }

    public String getEventOid() {
        return getString("event_oid");
    }

    public String getUUID() {
        return getOid();
    }

    public String getAccessToken() {
        return getString("access_token");
    }

    public boolean isVisible() {
        return getBoolean("visible");
    }

    public boolean isOptedOut() {
        return getBoolean("opted_out");
    }
}
