package com.pelnenix.bearing.client.navigation;

import android.net.Uri;

import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.User;

/**
 * Dynamic links are web urls that are completed with the user and the event they are opened for.
 */
public class DynamicLinkHelper {

    /**
     * @return the url with the "event" and "user" query parameters, or null when it is no web url
     */
    public static String decorateUrl(String dynamicUrl) {
        Uri uri = Uri.parse(dynamicUrl.trim());
        if (!"http".equalsIgnoreCase(uri.getScheme()) && !"https".equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        Uri.Builder builder = uri.buildUpon();
        String eventOid = Event.getSelectedEventOid();
        if (eventOid != null) {
            builder.appendQueryParameter("event", eventOid);
        }
        String ident = User.getInstance().getIdent();
        if (ident != null) {
            builder.appendQueryParameter("user", ident);
        }
        return builder.build().toString();
    }
}
