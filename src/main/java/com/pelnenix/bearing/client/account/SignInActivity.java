/*
 * Hosts the hub's sign-in page and closes itself once a user update arrives after tokens have been
 * saved. On first creation it picks the event and adds an AuthWebViewFragment for the hub base URL
 * plus /signin?eventOid=. After recreation the fragment manager restores the existing fragment
 * instead. The receiver is registered in onCreate and removed in onDestroy, so it listens for the
 * activity's whole lifetime.
 */
package com.pelnenix.bearing.client.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;

/**
 * The sign-in screen (nx://login[?eventOid=..]): the hub's sign-in page for the event in an
 * AuthWebViewFragment. It closes once the page has signed the user in, and opens the page's nx://
 * links in the app.
 */
public class SignInActivity extends AppCompatActivity implements AuthenticationController {

    private final BroadcastReceiver userUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any user sync may send this broadcast, so the screen closes only when tokens are
            // actually stored.
            if (AuthenticationHelper.isAuthenticated()) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        LocalBroadcastManager.getInstance(this).registerReceiver(userUpdatedReceiver, new IntentFilter("com.pelnenix.userUpdated"));

        // On recreation this is skipped, so a second fragment is not stacked in sign_in_frame.
        if (savedInstanceState == null) {
            Uri data = getIntent().getData();
            String eventOid = data != null && data.getQueryParameter("eventOid") != null ? data.getQueryParameter("eventOid")
                    : Event.getSelectedEventOid();
            Bundle arguments = new Bundle();
            arguments.putString("eventOid", eventOid);
            arguments.putString("currentWebViewUrl", Uri.parse(PreferencesHelper.getHubBaseUrl() + "/signin").buildUpon()
                    .appendQueryParameter("eventOid", eventOid).build().toString());
            AuthWebViewFragment fragment = new AuthWebViewFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(R.id.sign_in_frame, fragment).commit();
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(userUpdatedReceiver);
        super.onDestroy();
    }

    @Override
    public void handleHubCallback(Uri uri) {
        // The link replaces the sign-in screen: the target screen is started and this activity
        // finishes.
        startActivity(new IntentBuilder().buildBaseActivityIntentFromNxUrl(this, uri.toString()));
        finish();
    }
}
