package com.pelnenix.bearing.client.navigation;

import android.net.Uri;

import java.util.Hashtable;

/**
 * Helpers for the nx:// urls the app navigates with.
 */
public class NavigatorUrl {

    /**
     * Returns the url under which a schedule-related url is opened. Schedule item details keep
     * their nx://detail form (the access handler sends them to the appointment screen), so every
     * url is returned as it is; null becomes "".
     */
    public static String interceptScheduleRelatedUrl(String url) {
        return url == null ? "" : url;
    }

    /**
     * The query parameters of a url; empty for null or a url without parameters.
     */
    public static Hashtable<String, String> parseQueryParameters(String url) {
        Hashtable<String, String> parameters = new Hashtable<>();
        if (url == null) {
            return parameters;
        }
        Uri uri = Uri.parse(url);
        if (uri.isOpaque()) {
            return parameters;
        }
        for (String name : uri.getQueryParameterNames()) {
            String value = uri.getQueryParameter(name);
            parameters.put(name, value == null ? "" : value);
        }
        return parameters;
    }

    /**
     * The nx://detail url of one row of a table; it always carries both parameters.
     */
    public static String detailUrlWithTableNameAndOid(String tableName, String oid) {
        return new Uri.Builder().scheme("nx").authority("detail")
                .appendQueryParameter("tableName", tableName == null ? "" : tableName)
                .appendQueryParameter("oid", oid == null ? "" : oid)
                .build().toString();
    }
}
