/*
 * Wraps a player object from the game server and stores it as one row of the players game table.
 * toValues maps every JSON key straight to a column of the same name.
 */
package com.pelnenix.bearing.game.model.json;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.pelnenix.bearing.game.GameContentProvider;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * A player as the game server sends it: the columns of the "players" table.
 */
public class PlayerJSON {

    private final JSONObject json;

    public PlayerJSON(JSONObject json) {
        this.json = json;
    }

    public boolean save(ContentResolver resolver) {
        // Returns true when the provider returned a Uri for the new row.
        return resolver.insert(GameContentProvider.getGameUri("players"), toValues(json)) != null;
    }

    static ContentValues toValues(JSONObject json) {
        ContentValues values = new ContentValues();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.opt(key);
            // Stores booleans as 1 or 0, since SQLite has no boolean type; for example visible
            // true and opted_out false give visible=1 and opted_out=0.
            if (value instanceof Boolean) {
                values.put(key, (Boolean) value ? 1 : 0);
            } else if (value != JSONObject.NULL) {
                values.put(key, String.valueOf(value));
            }
        }
        return values;
    }
}
