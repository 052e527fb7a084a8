package com.pelnenix.bearing.client.account;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Base64;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.user.MyBadgeCache;
import com.pelnenix.bearing.client.util.db.AppContentProvider;
import com.pelnenix.bearing.net.httpclient.HttpHeaders;
import com.pelnenix.util.CCLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * The user's sign-in: opens the sign-in page (nx://login, SignInActivity), keeps the OAuth tokens
 * the page hands back and makes the signed-in person the app's user.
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
     * Completes a sign-in from the page's ID token (a JWT whose claims describe the person) and
     * its serialized OAuth answer. Runs off the main thread.
     */
    public void loginCompleteWithDeserializedOAuthData(String idToken, String serializedOauth, String eventOid) {
        try {
            JSONObject oauth = new JSONObject(serializedOauth);
            JSONObject claims = new JSONObject(new String(Base64.decode(idToken.split("\\.")[1], Base64.URL_SAFE), StandardCharsets.UTF_8));
            saveTokens(oauth);

            ContentValues user = new ContentValues();
            user.put("oid", claims.getString("sub"));
            user.put("ident", claims.getString("sub"));
            user.put("first_name", claims.optString("given_name"));
            user.put("last_name", claims.optString("family_name"));
            user.put("visible_event_oids", claims.optString("visible_event_oids"));
            Context context = ApplicationDelegate.getContext();
            context.getContentResolver().delete(AppContentProvider.getUri("user"), null, null);
            context.getContentResolver().insert(AppContentProvider.getUri("user"), user);

            new MyBadgeCache().refresh(claims.getString("sub"), authorizationHeaders());
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(USER_UPDATED).putExtra("eventOid", eventOid));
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
