package com.pelnenix.bearing.client.account;

import android.net.Uri;

import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.net.NetworkAvailabilityCheck;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.HttpHeaders;
import com.pelnenix.util.CCLogger;

import java.nio.charset.StandardCharsets;

/**
 * Renews the user's access token with the refresh token when it is about to expire.
 */
class CheckAccessTokenExpiry {

    private static final String TAG = "CheckAccessTokenExpiry";

    /** A token that expires within this time is renewed. */
    private static final long RENEW_BEFORE_MILLIS = 5 * 60 * 1000;

    /**
     * Renews the token when online and close to expiry. Runs off the main thread.
     */
    static void checkWhileOnline() {
        String refreshToken = AuthenticationHelper.oauth().optString("refresh_token", null);
        if (refreshToken == null || !NetworkAvailabilityCheck.isNetworkAvailable()
                || AuthenticationHelper.getExpiresAt() - System.currentTimeMillis() > RENEW_BEFORE_MILLIS) {
            return;
        }
        String body = new Uri.Builder().appendQueryParameter("grant_type", "refresh_token")
                .appendQueryParameter("refresh_token", refreshToken).build().getEncodedQuery();
        HttpHeaders headers = new HttpHeaders();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        try {
            byte[] answer = CompassHttpClient.getInstance().request("POST", "oauth/token", headers, body.getBytes(StandardCharsets.UTF_8));
            AuthenticationHelper.saveTokens(new String(answer, StandardCharsets.UTF_8));
        } catch (HubError e) {
            CCLogger.error(TAG, "checkWhileOnline", "The access token was not renewed", e);
        }
    }
}
