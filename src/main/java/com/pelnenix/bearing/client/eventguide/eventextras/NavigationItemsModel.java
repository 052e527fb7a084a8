/*
 * Base of one side menu section: it holds the resources, the event and a list of JSON rows that
 * subclasses fill. A subclass calls watch with an entity path. From then on, a change under that
 * event's entity uri runs reload and then changed, which fires the Runnable the menu set with
 * setOnChange, until onStop removes the watch. row builds the JSON form of one entry.
 */
package com.pelnenix.bearing.client.eventguide.eventextras;

import android.content.res.Resources;
import android.net.Uri;

import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.LaunchItem;
import com.pelnenix.bearing.client.util.db.EventContentProvider;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A section of the side menu: a title and its rows (JSON objects with "title", "nxurl",
 * "dynamic_url", "oid", "image_name", "fallback_image" and "res_id").
 */
public abstract class NavigationItemsModel {
    protected final Resources resources;
    protected final Event event;
    /**
     * Subclasses fill this list; getCount and get read it directly, so get throws for a position
     * outside 0 to size-1.
     */
    protected final List<JSONObject> items = new ArrayList<>();
    private Runnable onChange;
    private UriChangeObserver observer;
    private Uri watchedUri;
    /**
     * Kept in a field so the same instance is registered in watch and removed in onStop, since
     * UriChangeObserver keys registrations by it. reload runs before changed so the menu redraws
     * from the new rows.
     */
    private final UriChangeObserver.ChangeObserver rowsChanged = uri -> {
        reload();
        changed();
    };

    protected NavigationItemsModel(Resources resources, Event event) {
        this.resources = resources;
        this.event = event;
    }

    public abstract String getTitle();

    /**
     * Reads the rows anew.
     */
    public void reload() {
    }

    public boolean isExpandedByDefault() {
        return false;
    }

    public int getCount() {
        return items.size();
    }

    public JSONObject get(int position) {
        return items.get(position);
    }

    /**
     * A base section has no launch item for any oid.
     */
    public LaunchItem getLaunchItem(String oid) {
        return null;
    }

    /**
     * Reads the rows anew and tells the menu whenever the given entity of the event changes, until onStop.
     */
    protected void watch(UriChangeObserver observer, String entityPath) {
        this.observer = observer;
        // The watched uri is built from the event given at construction.
        watchedUri = EventContentProvider.buildEntityUri(event, entityPath).build();
        observer.addUriObserver(watchedUri, rowsChanged);
    }

    public void onStop() {
        // Nothing to remove when watch was never called.
        if (observer != null) {
            observer.removeUriObserver(watchedUri, rowsChanged);
        }
    }

    void setOnChange(Runnable onChange) {
        this.onChange = onChange;
    }

    protected void changed() {
        if (onChange != null) {
            onChange.run();
        }
    }

    static JSONObject row(String title, String nxurl, boolean dynamic, String oid, int resId) {
        try {
            return new JSONObject().put("title", title).put("nxurl", nxurl).put("dynamic_url", dynamic)
                    .put("oid", oid == null ? "" : oid).put("res_id", resId);
        } catch (JSONException e) {
            // The names here are constants and no double is put, so a JSONException is not
            // expected and is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
