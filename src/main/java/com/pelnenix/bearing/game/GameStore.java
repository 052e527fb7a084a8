package com.pelnenix.bearing.game;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelnenix.bearing.client.ApplicationDelegate;

/**
 * The game's clock: the device clock corrected by the offset to the game server's time.
 */
public class GameStore {

    private static final String CLOCK_OFFSET = "clockOffset";

    private SharedPreferences preferences() {
        return ApplicationDelegate.getContext().getSharedPreferences("game", Context.MODE_PRIVATE);
    }

    /**
     * @param time the server's unix time, in seconds
     */
    public void setAdjustedClock(long time) {
        preferences().edit().putLong(CLOCK_OFFSET, time * 1000 - System.currentTimeMillis()).apply();
    }

    /**
     * @return the server's time now, in milliseconds
     */
    public long getAdjustedTime() {
        return System.currentTimeMillis() + preferences().getLong(CLOCK_OFFSET, 0);
    }
}
