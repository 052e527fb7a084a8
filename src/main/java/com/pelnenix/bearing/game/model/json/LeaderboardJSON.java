/*
 * Looks up the event's leaderboard address in game_info through the content resolver. It converts
 * that address with BaseGameFragment.toHubUrl and keeps it for LeaderboardFragment to load.
 */
package com.pelnenix.bearing.game.model.json;

import android.content.ContentResolver;
import android.database.Cursor;

import com.pelnenix.bearing.game.BaseGameFragment;
import com.pelnenix.bearing.game.model.GameInfoModel;

/**
 * The event's leaderboard: the page its game info names.
 */
public class LeaderboardJSON {

    private final String url;

    private LeaderboardJSON(String url) {
        this.url = url;
    }

    public static LeaderboardJSON getLeaderboardJSON(ContentResolver resolver, String eventOid) {
        String url = null;
        // Try-with-resources closes the cursor and accepts a null one.
        try (Cursor cursor = resolver.query(GameInfoModel.URI_GAME_INFO, new String[]{GameInfoModel.FIELD_LEADERBOARD_URL},
                GameInfoModel.WHERE_BY_EVENT_OID(eventOid), null, null)) {
            // With no cursor or no matching row, url stays null; only the first row is read.
            if (cursor != null && cursor.moveToFirst()) {
                url = BaseGameFragment.toHubUrl(cursor.getString(0));
            }
        }
        return new LeaderboardJSON(url);
    }

    public String getUrl() {
        return url;
    }
}
