/*
 * Names the columns of the rule_actions table, with Uri path "rule-actions", plus a selection by
 * event oid. PlayerActionHandler joins achievement_completed_next_oid to achievements.
 */
package com.pelnenix.bearing.game.model;

import android.database.DatabaseUtils;
import android.net.Uri;

import com.pelnenix.bearing.game.GameContentProvider;

/**
 * The columns of the game table "rule_actions" (selected event's database).
 */
public class RuleActionModel {

    public static final Uri URI_RULE_ACTION = GameContentProvider.getGameUri("rule_actions");

    public static final String FIELD_TYPE = "type";
    public static final String FIELD_POINTS = "points";
    public static final String FIELD_AFTER_TIME = "after_time";
    /**
     * Holds the oid of the achievement that actions of this rule's type count toward.
     */
    public static final String FIELD_ACHIEVEMENT_COMPLETED_NEXT_OID = "achievement_completed_next_oid";

    public static String WHERE_BY_EVENT_OID(String eventOid) {
        return "event_oid = " + DatabaseUtils.sqlEscapeString(eventOid);
    }
}
