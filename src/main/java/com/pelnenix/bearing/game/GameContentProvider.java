package com.pelnenix.bearing.game;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.util.db.AppContentProvider;

/**
 * Serves the game's tables of the selected event's database: content://com.pelnenix.bearing.game/&lt;table&gt;[/&lt;oid&gt;],
 * the table written with '-' for '_'. Every write notifies the uri written.
 */
public class GameContentProvider extends AppContentProvider {

    public static final String GAME_AUTHORITY = "com.pelnenix.bearing.game";

    public static Uri getGameUri(String table) {
        return new Uri.Builder().scheme("content").authority(GAME_AUTHORITY).appendPath(table.replace('_', '-')).build();
    }

    @Override
    protected SQLiteDatabase getDatabase(Uri uri) {
        return SyncObject.getDatabase(DBContext.DBContextType.EVENT);
    }
}
