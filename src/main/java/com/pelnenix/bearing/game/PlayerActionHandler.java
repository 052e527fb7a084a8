package com.pelnenix.bearing.game;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelnenix.bearing.client.global.controller.BaseGameActivity;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.bearing.game.model.Achievement;
import com.pelnenix.bearing.game.model.Player;
import com.pelnenix.bearing.game.model.PlayerAction;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Records the player's actions in the event's "player_actions" table and awards achievements: a
 * rule action of the event ("rule_actions") whose type is the trigger's name leads to the
 * achievement "achievement_completed_next_oid", awarded by the action that brings the count of
 * such actions to the achievement's "times_to_complete". The award is marked on that action
 * ("achievement_completed_oid") and shown by the screen if it is a BaseGameActivity.
 */
public class PlayerActionHandler {

    static final String ACHIEVEMENT_AWARDED = "com.pelnenix.game.achievementAwarded";

    private final GameState state;
    private final String eventOid;

    public PlayerActionHandler(GameState state, String eventOid) {
        this.state = state;
        this.eventOid = eventOid;
    }

    public void registerPlayerAction(Context context, ContentResolver resolver, PlayerAction.TriggerName trigger) {
        Event event = eventOid == null ? null : SyncObject.findFirstByOid(Event.class, eventOid);
        if (event == null) {
            return;
        }
        String type = trigger.name();
        List<Achievement> awarded = findCompletedAchievements(event.getDatabase(), type);

        ContentValues action = new ContentValues();
        action.put("oid", UUID.randomUUID().toString());
        action.put("event_oid", eventOid);
        action.put("type", type);
        action.put("completion_date", new GameStore().getAdjustedTime());
        Player player = Player.getCurrentPlayer();
        action.put("player_oid", player != null ? player.getUUID() : null);
        if (!awarded.isEmpty()) {
            action.put("achievement_completed_oid", awarded.get(0).getOid());
        }
        resolver.insert(EventContentProvider.buildEntityUri(event, "player-actions").build(), action);

        for (Achievement achievement : awarded) {
            state.getGameActions().add(new Intent(ACHIEVEMENT_AWARDED).putExtra("achievements", achievement));
            if (context instanceof BaseGameActivity) {
                ((BaseGameActivity) context).processGameAction(state.getGameActions());
            }
        }
    }

    /**
     * The achievements that one more action of the given type completes.
     */
    private List<Achievement> findCompletedAchievements(SQLiteDatabase db, String type) {
        List<Achievement> completed = new ArrayList<>();
        String[] args = {eventOid, type};
        try (Cursor cursor = db.rawQuery("SELECT a.oid, a.name, a.type FROM rule_actions r"
                + " JOIN achievements a ON a.oid = r.achievement_completed_next_oid"
                + " WHERE r.type = ?2 AND a.times_to_complete = 1 + (SELECT COUNT(*) FROM player_actions p"
                + " WHERE p.event_oid = ?1 AND p.type = ?2)", args)) {
            while (cursor.moveToNext()) {
                completed.add(new Achievement(cursor.getString(0), cursor.getString(1), cursor.getInt(2)));
            }
        }
        return completed;
    }
}
