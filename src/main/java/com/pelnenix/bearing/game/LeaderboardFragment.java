package com.pelnenix.bearing.game;

import android.content.ContentResolver;

import com.pelnenix.bearing.game.model.json.LeaderboardJSON;

/**
 * The game page of the event's leaderboard.
 */
public class LeaderboardFragment extends BaseGameFragment {

    @Override
    protected String getPageUrl(ContentResolver resolver, String eventOid) {
        return LeaderboardJSON.getLeaderboardJSON(resolver, eventOid).getUrl();
    }

    /**
     * Reloads the leaderboard, which changes as players play.
     */
    public void refreshLeaderboard() {
        if (getView() != null) {
            loadPage();
        }
    }
}
