/*
 * Names the columns of the player_progress table, with Uri path "player-progress". Its selection
 * matches one player within one event, with both oids escaped as SQL literals.
 */
package com.pelnenix.bearing.game.model;

import android.database.DatabaseUtils;
import android.net.Uri;

import com.pelnenix.bearing.game.GameContentProvider;

/**
 * The columns of the game table "player_progress" (selected event's database).
 */
public class PlayerProgressModel {

    /**
     * getGameUri turns the underscore into '-', so the path segment is "player-progress".
     */
    public static final Uri URI_PLAYER_PROGRESS = GameContentProvider.getGameUri("player_progress");

    public static final String FIELD_ACHIEVEMENT_OID = "achievement_oid";
    public static final String FIELD_IS_COMPLETED = "is_completed";
    public static final String FIELD_TIMES_COMPLETED = "times_completed";

    public static String WHERE_BY_EVENT_OID_PLAYER_OID(String eventOid, String playerOid) {
        return "event_oid = " + DatabaseUtils.sqlEscapeString(eventOid) + " AND player_oid = " + DatabaseUtils.sqlEscapeString(playerOid);
    }
}
