/*
 * Names the columns of the achievements game table and its content Uri, whose path is
 * "achievements". WHERE_BY_EVENT_OID inlines the oid as an escaped literal, so the selection needs
 * no arguments: the oid a'b gives event_oid = 'a''b'.
 */
package com.pelnenix.bearing.game.model;

import android.database.DatabaseUtils;
import android.net.Uri;

import com.pelnenix.bearing.game.GameContentProvider;

/**
 * The columns of the game table "achievements" (selected event's database).
 */
public class AchievementModel {

    public static final Uri URI_ACHIEVEMENT = GameContentProvider.getGameUri("achievements");

    public static final String FIELD_NAME = "name";
    public static final String FIELD_OID = "oid";
    public static final String FIELD_CATEGORY_OID = "category_oid";
    public static final String FIELD_TIMES_TO_COMPLETE = "times_to_complete";
    public static final String FIELD_TYPE = "type";
    public static final String FIELD_FIXED_VALUE = "fixed_value";

    public static String WHERE_BY_EVENT_OID(String eventOid) {
        return "event_oid = " + DatabaseUtils.sqlEscapeString(eventOid);
    }
}
