package com.pelnenix.bearing.client.account;

import android.net.Uri;

/**
 * The activity that hosts the sign-in web page (AuthWebViewFragment) and takes the page's nx://
 * links.
 */
public interface AuthenticationController {

    void handleHubCallback(Uri uri);
}
