/*
 * Picks one of three icon sources for a side menu row and writes it into the row's image view,
 * with all JSON keys fixed at construction. The themed-image lookup is tried only after
 * setUsingLaunchItems(true); otherwise a row without a resource id goes straight to its fallback
 * key.
 */
package com.pelnenix.bearing.client.eventguide.eventextras;

import android.view.View;
import android.widget.ImageView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.util.resource.ResourceProxy;
import com.pelnenix.bearing.client.util.resource.handler.ListBitmapHandler;

import org.json.JSONObject;

/**
 * Sets a side menu row's icon: a drawable resource of the row, else, for launch items, the
 * event's themed image named by the row (loaded by the bitmap handler), else the fallback image.
 */
public class NavigationItemThemeBinder {
    private final int imageViewId;
    private final String imageNameKey;
    private final String fallbackImageKey;
    private final String resIdKey;
    private final ResourceProxy resources;
    private boolean usingLaunchItems;

    public NavigationItemThemeBinder(int imageViewId, String imageNameKey, String fallbackImageKey, String resIdKey, ResourceProxy resources) {
        this.imageViewId = imageViewId;
        this.imageNameKey = imageNameKey;
        this.fallbackImageKey = fallbackImageKey;
        this.resIdKey = resIdKey;
        this.resources = resources;
    }

    public void setUsingLaunchItems(boolean usingLaunchItems) {
        this.usingLaunchItems = usingLaunchItems;
    }

    void bind(View row, JSONObject item, ListBitmapHandler bitmapHandler) {
        ImageView image = row.findViewById(imageViewId);
        int resId = item.optInt(resIdKey);
        // A nonzero resource id wins and ends the method; optInt gives 0 for a missing key, so
        // such rows fall through.
        if (resId != 0) {
            image.setImageDrawable(resources.getDrawable(resId, null));
            return;
        }
        // Starts empty, so a row with neither a themed image nor a fallback key passes an empty
        // URL to the handler.
        String url = "";
        JSONObject themed = usingLaunchItems ? ResourceProxy.getThemedImageJsonForKey(item.optString(imageNameKey)) : null;
        if (themed != null) {
            url = themed.optString("url");
        } else if (item.has(fallbackImageKey)) {
            url = item.optString(fallbackImageKey);
        }
        // Without a handler, every row that has no resource id shows the default icon, whatever
        // URL was found.
        if (bitmapHandler != null) {
            bitmapHandler.setImage(image, url);
        } else {
            image.setImageResource(R.drawable.ic_default);
        }
    }
}
