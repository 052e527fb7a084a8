package com.pelnenix.bearing.game.model;

import android.database.DatabaseUtils;
import android.net.Uri;

import com.pelnenix.bearing.game.GameContentProvider;

/**
 * The columns of the game table "categories" (selected event's database).
 */
public class CategoryModel {

    public static final Uri URI_CATEGORY = GameContentProvider.getGameUri("categories");

    public static final String FIELD_NAME = "name";
    public static final String FIELD_OID = "oid";

    /**
     * Quotes the oid with sqlEscapeString; e.g. e1 becomes event_oid = 'e1'.
     */
    public static String WHERE_BY_EVENT_OID(String eventOid) {
        return "event_oid = " + DatabaseUtils.sqlEscapeString(eventOid);
    }
}
