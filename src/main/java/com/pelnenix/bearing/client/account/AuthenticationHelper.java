package com.pelnenix.bearing.client.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Base64;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventguide.sync.SynchronizationClient;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.user.MyBadgeCache;
import com.pelnenix.bearing.net.httpclient.HttpHeaders;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.testing.CalabashHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * The user's sign-in: opens the sign-in page (nx://login, SignInActivity), keeps the OAuth tokens
 * the page hands back and brings the signed-in user from the hub.
 */
public class AuthenticationHelper {

    private static final String TAG = "AuthenticationHelper";

    public static final String USER_UPDATED = "com.pelnenix.userUpdated";

    static final String ACCESS_TOKEN = "access_token";
    static final String REFRESH_TOKEN = "refresh_token";
    static final String EXPIRES_AT = "expires_at";

    public static boolean isAuthenticated() {
        return preferences().getString(ACCESS_TOKEN, null) != null;
    }

    /**
     * Opens the sign-in page for the selected event from a screen.
     *
     * @param finishActivity also closes the screen
     * @param clearTop       closes the screens above an open sign-in page
     */
    public static void redirectActivityToLoginPage(Activity activity, boolean finishActivity, boolean clearTop) {
        Intent intent = loginIntent(activity, null);
        if (clearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        activity.startActivity(intent);
        if (finishActivity) {
            activity.finish();
        }
    }

    /**
     * Opens the sign-in page for an event from anywhere.
     */
    public static void redirectToLoginPage(String eventOid) {
        ApplicationDelegate.getContext().startActivity(loginIntent(ApplicationDelegate.getContext(), eventOid));
    }

    private static Intent loginIntent(Context context, String eventOid) {
        Uri.Builder url = Uri.parse("nx://login").buildUpon();
        if (eventOid != null) {
            url.appendQueryParameter("eventOid", eventOid);
        }
        return new IntentBuilder().buildBaseActivityIntentFromNxUrl(context, url.build().toString());
    }

    /**
     * Completes a sign-in from the page's ID token (a JWT whose subject is the person's ident) and
     * its serialized OAuth answer: keeps the tokens, then fetches the user and the badge from the hub.
     * Runs off the main thread.
     */
    public void loginCompleteWithDeserializedOAuthData(String idToken, String serializedOauth, String eventOid) {
        try {
            JSONObject claims = new JSONObject(new String(Base64.decode(idToken.split("\\.")[1], Base64.URL_SAFE), StandardCharsets.UTF_8));
            saveTokens(new JSONObject(serializedOauth));
            new MyBadgeCache().refresh(claims.getString("sub"), authorizationHeaders());
            // broadcasts "com.pelnenix.userUpdated"
            SynchronizationClient.getInstance().sync(CalabashHelper.SYNC_USER_AGGREGATE, eventOid);
        } catch (JSONException | RuntimeException e) {
            CCLogger.error(TAG, "loginCompleteWithDeserializedOAuthData", "Unreadable sign-in answer", e);
        }
    }

    /**
     * Completes a sign-in from the serialized OAuth answer alone, which carries the ID token.
     */
    public void loginCompleteWithTokens(String serializedOauth, String eventOid) {
        try {
            loginCompleteWithDeserializedOAuthData(new JSONObject(serializedOauth).getString("id_token"), serializedOauth, eventOid);
        } catch (JSONException e) {
            CCLogger.error(TAG, "loginCompleteWithTokens", "No ID token", e);
        }
    }

    /**
     * The header that authenticates a hub request as the user.
     */
    public static HttpHeaders authorizationHeaders() {
        HttpHeaders headers = new HttpHeaders();
        if (isAuthenticated()) {
            headers.put("Authorization", "Bearer " + preferences().getString(ACCESS_TOKEN, null));
        }
        return headers;
    }

    static void saveTokens(JSONObject oauth) throws JSONException {
        preferences().edit()
                .putString(ACCESS_TOKEN, oauth.getString(ACCESS_TOKEN))
                .putString(REFRESH_TOKEN, oauth.optString(REFRESH_TOKEN, null))
                .putLong(EXPIRES_AT, System.currentTimeMillis() + oauth.optLong("expires_in", 3600) * 1000)
                .commit();
    }

    static SharedPreferences preferences() {
        return ApplicationDelegate.getContext().getSharedPreferences("authentication", Context.MODE_PRIVATE);
    }
}
