/*
 * Fetches the hub's verdict on the installed version name on a background thread and, back on the
 * main thread, opens the dialog activity unless the verdict is CURRENT or a NOTICE already shown.
 * Any failure along the way is logged and nothing is shown.
 */
package com.pelnenix.bearing.client.startup;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.pelnenix.bearing.client.eventguide.dialog.AppVersionCheckerDialogActivity;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.util.CCLogger;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Asks the hub at the app's start whether this version of the app is still supported, and shows
 * its verdict: an UNSUPPORTED version always, a NOTICE only once.
 */
public class AppVersionChecker {
    private static final String TAG = AppVersionChecker.class.getSimpleName();

    public static void checkAppVersion(Context context) {
        // The application context is kept so the thread holds no activity; that is why
        // startActivity below needs the NEW_TASK flag.
        final Context app = context.getApplicationContext();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The version name is URL-encoded into the query, e.g. "2.1 beta" becomes
                    // "2.1%20beta".
                    String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
                    byte[] answer = CompassHttpClient.getInstance().request("GET",
                            "app/version-check?platform=android&version=" + Uri.encode(version), null, null);
                    // Decoded as UTF-8 JSON; an unknown or missing status becomes CURRENT in
                    // fromJson.
                    final AppVersionCheckerResponse response = AppVersionCheckerResponse.fromJson(new JSONObject(new String(answer, StandardCharsets.UTF_8)));
                    // showVerdict starts an activity, so it is posted to the main looper.
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            showVerdict(app, response);
                        }
                    });
                } catch (Exception e) {
                    // Covers the package lookup, the request and the JSON parsing alike; the check
                    // then simply gives up.
                    CCLogger.error(TAG, "checkAppVersion", "Unable to check the app's version", e);
                }
            }
        }, TAG).start();
    }

    static void showVerdict(Context context, AppVersionCheckerResponse response) {
        // UNSUPPORTED always opens the dialog, NOTICE only while the preference says it was not
        // shown yet; this method only reads that flag and never sets it.
        if (response.getStatus() == AppVersionCheckerResponse.Status.CURRENT
                || (response.getStatus() == AppVersionCheckerResponse.Status.NOTICE && PreferencesHelper.hasShownAppVersionCheckerNoticeDialog())) {
            return;
        }
        // The response travels to the dialog as a Parcelable extra.
        Intent intent = new Intent(context, AppVersionCheckerDialogActivity.class)
                .putExtra("keyJsonResponse", response)
                .putExtra("keyTransparentBackground", true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // NEW_TASK is required here because the context is not an activity.
        context.startActivity(intent);
    }
}
