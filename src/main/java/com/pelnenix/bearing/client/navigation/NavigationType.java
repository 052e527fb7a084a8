package com.pelnenix.bearing.client.navigation;

import android.net.Uri;

import com.pelnenix.bearing.client.navigation.access.IntentBuilder;

/**
 * What kind of destination a url opens: a fragment screen in the generic host, an activity of its
 * own, or a web page.
 */
public enum NavigationType {
    FRAGMENT,
    ACTIVITY,
    WEB;

    public static NavigationType typeForUrl(String url) {
        Uri uri = Uri.parse(url == null ? "" : url);
        if ("nx".equals(uri.getScheme())) {
            return IntentBuilder.ACTIVITIES.containsKey(uri.getHost()) ? ACTIVITY : FRAGMENT;
        }
        return WEB;
    }

    /**
     * Whether the url is a click action (nx://click...), whose result is kept for the user.
     */
    public static boolean isClickUrl(String url) {
        return url != null && url.startsWith("nx://click");
    }
}
