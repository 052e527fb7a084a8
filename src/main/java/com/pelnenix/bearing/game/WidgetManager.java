package com.pelnenix.bearing.game;

import android.content.ContentResolver;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.game.model.Player;
import com.pelnenix.bearing.game.model.PlayerActionModel;

/**
 * Manages the game's player on this device.
 */
public class WidgetManager {

    /**
     * Starts the game over: drops the current player with its actions (and so its progress) and
     * registers a new player for its event. Call off the main thread.
     */
    public static void performPlayerReset() {
        Player player = Player.getCurrentPlayer();
        if (player == null) {
            return;
        }
        ContentResolver resolver = ApplicationDelegate.getContext().getContentResolver();
        resolver.delete(PlayerActionModel.URI_PLAYER_ACTION, PlayerActionModel.WHERE_BY_EVENT_OID_PLAYER_OID(player.getEventOid(), player.getUUID()), null);
        resolver.delete(GameContentProvider.getGameUri("players"), "oid = ?", new String[]{player.getUUID()});
        Player.initializeForEvent(player.getEventOid());
    }
}
