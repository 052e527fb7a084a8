/*
 * Holds the schedule's filter as a map from category to chosen oids and turns it into and out of
 * an nx url query string. The constructor reads the query parameters of each of CATEGORIES, in
 * that order, through addFilter. The add and remove methods keep one rule: a category key is
 * present only while its list has at least one oid, so hasFilter means "something is chosen".
 * getFilterQueryString writes the map back in insertion order. getFilterNames reads the filter
 * screen's current filter and the event database to list the names of the chosen items.
 */
package com.pelnenix.bearing.client.eventguide.schedule;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.model.SyncObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The filter of the schedule: whether only bookmarked items show, and the chosen speakers, tracks
 * and tags (by oid). Its query string is the schedule's url with one parameter a choice, e.g.
 * nx://schedule?track_oid=t1&amp;track_oid=t2&amp;bookmarked=true, and plain nx://schedule when nothing is chosen.
 */
class ScheduleFilter
{
    /**
     * addBookmarkedFilter sets this category's single value to "true". ScheduleFragment only
     * checks that the parameter is present, not what its value is.
     */
    static final String BOOKMARKED = "bookmarked";
    /**
     * This order is the parse order in the constructor, so it sets the order of a parsed filter's
     * query string and of ScheduleFragment's AND clauses.
     */
    static final String[] CATEGORIES = {BOOKMARKED, "speaker_oid", "track_oid", "tag_oid"};

    /**
     * Bookmarked has no entry here, so getFilteredItems returns an empty cursor for it and
     * getFilterNames never lists it.
     */
    private static final Map<String, String> ITEM_QUERIES = new HashMap<>();
    static
    {
        ITEM_QUERIES.put("speaker_oid", "SELECT oid, name, firstName, lastName, asset_url FROM speakers ORDER BY lastName, firstName, name");
        ITEM_QUERIES.put("track_oid", "SELECT oid, name, icon FROM tracks ORDER BY name");
        ITEM_QUERIES.put("tag_oid", "SELECT oid, name FROM tags ORDER BY name");
    }

    /**
     * Insertion order is kept so the written query string is stable. Every key maps to a non-empty
     * list without duplicates.
     */
    private final Map<String, List<String>> filters = new LinkedHashMap<>();

    ScheduleFilter(String filterQueryString)
    {
        Uri uri = Uri.parse(filterQueryString);
        // Android's getQueryParameters throws for an opaque uri (such as "mailto:x"), so only
        // hierarchical ones are read. Any other string gives an empty filter.
        if (uri.isHierarchical())
        {
            for (String category : CATEGORIES)
            {
                // Repeated parameters each count: track_oid=t1&track_oid=t2&track_oid=t1 gives
                // [t1, t2], because addFilter drops the duplicate.
                for (String oid : uri.getQueryParameters(category))
                {
                    addFilter(category, oid);
                }
            }
        }
    }

    String getFilterQueryString()
    {
        Uri.Builder builder = new Uri.Builder().scheme("nx").authority("schedule");
        for (Map.Entry<String, List<String>> filter : this.filters.entrySet())
        {
            for (String oid : filter.getValue())
            {
                builder.appendQueryParameter(filter.getKey(), oid);
            }
        }
        return builder.build().toString();
    }

    void clearAllFilter()
    {
        this.filters.clear();
    }

    boolean hasFilter(String categoryKey)
    {
        return this.filters.containsKey(categoryKey);
    }

    void addBookmarkedFilter()
    {
        addFilter(BOOKMARKED, "true");
    }

    void removeBookmarkedFilter()
    {
        this.filters.remove(BOOKMARKED);
    }

    boolean hasOidInFilter(String categoryKey, String oid)
    {
        // The hasFilter check comes first because get returns null for a category that is not in
        // the map.
        return hasFilter(categoryKey) && this.filters.get(categoryKey).contains(oid);
    }

    void addFilter(String categoryKey, String oid)
    {
        // The list is created when it is first needed. The oid added just below keeps it
        // non-empty.
        if (!hasFilter(categoryKey))
        {
            this.filters.put(categoryKey, new ArrayList<String>());
        }
        // An oid that is already in the list is ignored, so adding twice does not duplicate it in
        // the query string.
        if (!this.filters.get(categoryKey).contains(oid))
        {
            this.filters.get(categoryKey).add(oid);
        }
    }

    void removeFilter(String categoryKey, String oid)
    {
        if (hasFilter(categoryKey))
        {
            // Removing an oid that is not there changes nothing.
            this.filters.get(categoryKey).remove(oid);
            // Dropping the emptied list keeps the rule that a key means a choice, so hasFilter
            // turns false and the category leaves the query string.
            if (this.filters.get(categoryKey).isEmpty())
            {
                this.filters.remove(categoryKey);
            }
        }
    }

    /**
     * The names of the chosen items of each category, under the filter of the given filter screen
     * (off the main thread).
     */
    static FilterNames getFilterNames(Context context)
    {
        // Any other context gives a null filter, so every category then gets an empty string.
        // getScheduleFilter reads the category fragment's current field.
        ScheduleFilter filter = (context instanceof ScheduleFilterActivity) ? ((ScheduleFilterActivity) context).getScheduleFilter() : null;
        FilterNames filterNames = new FilterNames();
        // HashMap order is unspecified, but the results are keyed by category, so order does not
        // matter.
        for (String category : ITEM_QUERIES.keySet())
        {
            List<String> names = new ArrayList<>();
            // Try-with-resources closes the cursor even if reading throws.
            try (Cursor cursor = getFilteredItems(category))
            {
                while (cursor.moveToNext())
                {
                    // Each item query selects oid, so the column index is always found.
                    if (filter != null && filter.hasOidInFilter(category, cursor.getString(cursor.getColumnIndex("oid"))))
                    {
                        names.add(displayName(cursor));
                    }
                }
            }
            // For example, chosen speakers Ada and Bo give "Ada, Bo". No chosen items give "".
            filterNames.names.put(category, TextUtils.join(", ", names));
        }
        return filterNames;
    }

    private static String displayName(Cursor cursor)
    {
        String name = cursor.getString(cursor.getColumnIndex("name"));
        int firstNameColumn = cursor.getColumnIndex("firstName");
        // Only the speaker query selects firstName. For tracks and tags getColumnIndex returns -1,
        // so their name stands. For a speaker with an empty name, firstName "Ada" and lastName
        // "Lee", the result is "Ada Lee".
        if (TextUtils.isEmpty(name) && firstNameColumn >= 0)
        {
            name = cursor.getString(firstNameColumn) + " " + cursor.getString(cursor.getColumnIndex("lastName"));
        }
        return name;
    }

    static String getCategoryName(Context context, String categoryKey)
    {
        // Switching on a String throws NullPointerException for null, so categoryKey must not be
        // null.
        switch (categoryKey)
        {
            case BOOKMARKED:
                return context.getString(R.string.schedule_filter_category_bookmarked);
            case "speaker_oid":
                return context.getString(R.string.schedule_filter_category_speakers);
            case "track_oid":
                return context.getString(R.string.schedule_filter_category_tracks);
            case "tag_oid":
                return context.getString(R.string.schedule_filter_category_tags);
            default:
                // A key outside CATEGORIES is shown as the raw key.
                return categoryKey;
        }
    }

    /**
     * The items of a category in the selected event: an empty cursor for a category without items.
     */
    static Cursor getFilteredItems(String categoryKey)
    {
        SQLiteDatabase db = SyncObject.getDatabase(DBContext.DBContextType.EVENT);
        String query = ITEM_QUERIES.get(categoryKey);
        // With no event database, or for bookmarked and unknown keys, callers still get a cursor
        // they can iterate and close.
        if (db == null || query == null)
        {
            // The cursor has the oid and name columns but no rows. The caller owns the returned
            // cursor and must close it.
            return new MatrixCursor(new String[]{"oid", "name"});
        }
        return db.rawQuery(query, null);
    }

    /**
     * Holds each category's joined names. getDisplayNameByFilterKey returns null for bookmarked,
     * which is never put.
     */
    static class FilterNames
    {
        final Map<String, String> names = new HashMap<>();

        String getDisplayNameByFilterKey(String categoryKey)
        {
            return this.names.get(categoryKey);
        }
    }
}
