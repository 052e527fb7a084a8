package com.pelnenix.bearing.client.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventguide.sync.SynchronizationClient;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.util.testing.CalabashHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's login: the tokens of the sign-in page are kept in the preferences; with them the user
 * is authenticated and the user aggregate sync brings the user's data (it broadcasts
 * "com.pelnenix.userUpdated"). The sign-in page is the screen of nx://login.
 */
public class AuthenticationHelper {
    private static final String PREFERENCES = "authentication";
    private static final String SERIALIZED_OAUTH = "serialized_oauth";
    private static final String ID_TOKEN = "id_token";
    private static final String EXPIRES_AT = "expires_at";

    public static boolean isAuthenticated() {
        return preferences().getString(SERIALIZED_OAUTH, null) != null;
    }

    /**
     * Opens the sign-in page of the selected event.
     */
    public static void redirectActivityToLoginPage(Activity activity, boolean finishActivity, boolean clearTask) {
        if (activity == null) {
            return;
        }
        Intent intent = loginIntent(activity, com.pelnenix.bearing.client.model.Event.getSelectedEventOid());
        if (clearTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        activity.startActivity(intent);
        if (finishActivity) {
            activity.finish();
        }
    }

    /**
     * Opens the sign-in page of the event from any context.
     */
    public static boolean redirectToLoginPage(String eventOid) {
        Context context = ApplicationDelegate.getContext();
        Intent intent = loginIntent(context, eventOid);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    private static Intent loginIntent(Context context, String eventOid) {
        Uri.Builder url = Uri.parse("nx://login").buildUpon();
        if (eventOid != null) {
            url.appendQueryParameter("eventOid", eventOid);
        }
        return new IntentBuilder().buildBaseActivityIntentFromNxUrl(context, url.build().toString());
    }

    public void loginCompleteWithDeserializedOAuthData(String idToken, String serializedOauth, String eventOid) {
        preferences().edit().putString(ID_TOKEN, idToken).apply();
        loginCompleteWithTokens(serializedOauth, eventOid);
    }

    /**
     * Keeps the tokens and syncs the user (on the calling thread, which is never the UI thread).
     */
    public void loginCompleteWithTokens(String serializedOauth, String eventOid) {
        saveTokens(serializedOauth);
        SynchronizationClient.getInstance().sync(CalabashHelper.SYNC_USER_AGGREGATE, eventOid);
    }

    /**
     * Keeps the OAuth answer and when its access token expires (its "expires_in" seconds from now).
     */
    static void saveTokens(String serializedOauth) {
        preferences().edit().putString(SERIALIZED_OAUTH, serializedOauth)
                .putLong(EXPIRES_AT, System.currentTimeMillis() + oauth(serializedOauth).optLong("expires_in") * 1000).commit();
    }

    /**
     * The kept OAuth answer (access_token, refresh_token...), empty when there is none or it is not JSON.
     */
    static JSONObject oauth() {
        return oauth(preferences().getString(SERIALIZED_OAUTH, null));
    }

    static long getExpiresAt() {
        return preferences().getLong(EXPIRES_AT, 0);
    }

    private static JSONObject oauth(String serializedOauth) {
        try {
            return new JSONObject(serializedOauth);
        } catch (JSONException | NullPointerException e) {
            return new JSONObject();
        }
    }

    private static SharedPreferences preferences() {
        return ApplicationDelegate.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
