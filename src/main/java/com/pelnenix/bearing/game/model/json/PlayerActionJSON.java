/*
 * Fetches one player action from the game server in the constructor, blocking on the calling
 * thread with the caller's headers, and keeps the parsed JSON object. save inserts that object
 * into the player_actions game table, turning its keys into columns through PlayerJSON.toValues. A
 * failed request or an unparsable answer is only logged and leaves json null, so save then returns
 * false.
 */
package com.pelnenix.bearing.game.model.json;

import android.content.ContentResolver;

import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.game.GameContentProvider;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.HttpHeaders;
import com.pelnenix.util.CCLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A player action as the game server answers it (GET game/&lt;eventOid&gt;/actions/&lt;id&gt;); null json when
 * the server has none. Call off the main thread.
 */
public class PlayerActionJSON {
    private static final String TAG = PlayerActionJSON.class.getSimpleName();

    /**
     * Stays null when the request or parsing failed.
     */
    protected JSONObject json;

    public PlayerActionJSON(Map<String, String> headers, String eventOid, String id) {
        HttpHeaders httpHeaders = new HttpHeaders();
        // Copies the caller's headers; the headers map must not be null, since putAll would throw.
        httpHeaders.putAll(headers);
        try {
            // The path is built from eventOid and id as given, relative to the hub base url.
            byte[] answer = CompassHttpClient.getInstance().request("GET", "game/" + eventOid + "/actions/" + id, httpHeaders, null);
            json = new JSONObject(new String(answer, StandardCharsets.UTF_8));
        } catch (HubError | JSONException e) {
            CCLogger.w(TAG, "No player action " + id, e);
        }
    }

    public boolean save(@Nullable ContentResolver contentResolver) {
        // Returns false when nothing was fetched, there is no resolver, or insert returned no Uri.
        return json != null && contentResolver != null
                && contentResolver.insert(GameContentProvider.getGameUri("player_actions"), PlayerJSON.toValues(json)) != null;
    }
}
