/*
 * Names the columns of the game_info table and its content Uri. getGameUri replaces '_' with '-',
 * so the Uri path here is "game-info". WHERE_BY_EVENT_OID inlines the escaped event oid.
 */
package com.pelnenix.bearing.game.model;

import android.database.DatabaseUtils;
import android.net.Uri;

import com.pelnenix.bearing.game.GameContentProvider;

/**
 * The columns of the game table "game_info" (selected event's database).
 */
public class GameInfoModel {

    public static final Uri URI_GAME_INFO = GameContentProvider.getGameUri("game_info");

    public static final String FIELD_EVENT_NAME = "event_name";
    public static final String FIELD_GAME_URL = "game_url";
    public static final String FIELD_GROUP_NAME = "group_name";
    /**
     * Read by LeaderboardJSON and passed through BaseGameFragment.toHubUrl.
     */
    public static final String FIELD_LEADERBOARD_URL = "leaderboard_url";
    public static final String FIELD_RULE_NAME = "rule_name";

    public static String WHERE_BY_EVENT_OID(String eventOid) {
        return "event_oid = " + DatabaseUtils.sqlEscapeString(eventOid);
    }
}
