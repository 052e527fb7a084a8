/*
 * Names the columns of the player_actions table; its Uri path becomes "player-actions".
 * WHERE_BY_EVENT_OID_PLAYER_OID selects one player's actions in one event, and WidgetManager
 * deletes with it on reset.
 */
package com.pelnenix.bearing.game.model;

import android.database.DatabaseUtils;
import android.net.Uri;

import com.pelnenix.bearing.game.GameContentProvider;

/**
 * The columns of the game table "player_actions" (selected event's database).
 */
public class PlayerActionModel {

    public static final Uri URI_PLAYER_ACTION = GameContentProvider.getGameUri("player_actions");

    public static final String FIELD_TYPE = "type";
    public static final String FIELD_ACTION_OID = "action_oid";
    public static final String FIELD_CATEGORY_COMPLETED_OID = "category_completed_oid";
    public static final String FIELD_ACHIEVEMENT_COMPLETED_OID = "achievement_completed_oid";
    public static final String FIELD_COMPLETION_DATE = "completion_date";

    public static String WHERE_BY_EVENT_OID_PLAYER_OID(String eventOid, String playerOid) {
        // Both oids are escaped and joined with AND. For example, e1 and p1 give event_oid = 'e1'
        // AND player_oid = 'p1'.
        return "event_oid = " + DatabaseUtils.sqlEscapeString(eventOid) + " AND player_oid = " + DatabaseUtils.sqlEscapeString(playerOid);
    }
}
