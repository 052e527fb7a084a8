/*
 * Robolectric tests of signing in: the login prompt on the event guide, the sign-in web page with
 * its JavaScript bridge, and the renewal of access tokens. Before each test a hub is started on a
 * loopback port and an event is selected through the shared Screens helpers, and the hub is
 * stopped after each test. Some tests first insert feature flags as app_settings rows, because
 * which bridge the page gets depends on them. Tokens come from Screens.hubTokens and are stored by
 * AuthenticationHelper, whose state the assertions read back.
 */
package com.pelnenix.bearing.client.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.TestHub;
import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.eventguide.controller.MyBadgeActivity;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.widget.GuideActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import hub.HubServer;

import static com.pelnenix.bearing.Screens.hubTokens;
import static com.pelnenix.bearing.Screens.open;
import static com.pelnenix.bearing.Screens.selectEvent;
import static com.pelnenix.bearing.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private HubServer hub;

    @Before
    public void eventWithLogin() throws Exception {
        // TestHub.start also points the hub base-url preference at this hub's port, so every later
        // request and every loaded URL in the test reaches this hub.
        hub = TestHub.start();
        selectEvent(", login_enabled", ", 1");
    }

    @After
    public void stopHub() {
        hub.stop();
    }

    /**
     * Returns null once the fragment has left the guide's fragment manager, which is how the waits
     * below tell that the prompt was dismissed.
     */
    private static LoginPromptFragment prompt(GuideActivity guide) {
        return (LoginPromptFragment) guide.getSupportFragmentManager().findFragmentByTag(LoginPromptFragment.TAG);
    }

    @Test
    public void loginPromptShowsItsContentAndLogsInOrGoesAwayForGood() {
        GuideActivity guide = open("nx://eventGuide");
        View content = prompt(guide).getView();
        assertEquals("Log in to Expo", ((TextView) content.findViewById(R.id.login_prompt_title)).getText().toString());
        // Tapping "log in" must both start SignInActivity and take the prompt away; the removal
        // may come later, so the test polls for it.
        content.findViewById(R.id.login_prompt_log_in).performClick();
        assertEquals(SignInActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        waitFor(() -> prompt(guide) == null);

        // dismissed for good: the guide does not offer it again
        assertNull(prompt(open("nx://eventGuide")));
    }

    @Test
    public void notNowClosesThePrompt() {
        GuideActivity guide = open("nx://eventGuide");
        // "Not now" removes the prompt but must not launch any screen, which the assertNull
        // checks.
        prompt(guide).getView().findViewById(R.id.login_prompt_not_now).performClick();
        waitFor(() -> prompt(guide) == null);
        assertNull(shadowOf(guide).getNextStartedActivity());
    }

    @Test
    public void signInPageCompletesTheLoginThroughItsBridge() throws Exception {
        // The flags must be written before the sign-in screen opens; with secure_login_flow on,
        // the bridge is registered as AndroidBridge and NativeActions is absent, as the asserts
        // below show.
        flags("secure_login_flow", "attendee_set_up");
        List<Intent> broadcasts = new ArrayList<>();
        // Records every userUpdated local broadcast, so the test can check that one login sends
        // exactly one.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("com.pelnenix.userUpdated"));

        SignInActivity signIn = open("nx://login?eventOid=e1");
        AuthWebViewFragment page = (AuthWebViewFragment) signIn.getSupportFragmentManager().findFragmentById(R.id.sign_in_frame);
        WebView webView = page.webView;
        // The base URL is read from preferences, so the expected address follows whatever port
        // TestHub picked, with the event oid passed on as a query parameter.
        assertEquals(PreferencesHelper.getHubBaseUrl() + "/signin?eventOid=e1", shadowOf(webView).getLastLoadedUrl());
        // Calls onPageStarted by hand with the URL the view loaded, standing in for the page
        // starting to load; the progress bar must show in response.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, shadowOf(webView).getLastLoadedUrl(), null);
        assertEquals(View.VISIBLE, signIn.findViewById(R.id.progress_bar).getVisibility());

        // the page's script, through the bridge the feature flag names
        AuthWebViewFragment bridge = (AuthWebViewFragment) shadowOf(webView).getJavascriptInterface("AndroidBridge");
        // The registered interface is the fragment itself, which is why it can be cast to
        // AuthWebViewFragment.
        assertNull(shadowOf(webView).getJavascriptInterface("NativeActions"));
        bridge.setPageTitle("Sign in");
        JSONObject oauth = hubTokens();
        // Hands over the id token and the whole token JSON; the activity then finishes, so the
        // test waits for isFinishing before reading the stored login.
        bridge.finalizeAuthentication(oauth.getString("id_token"), oauth.toString());
        waitFor(signIn::isFinishing);
        assertTrue(AuthenticationHelper.isAuthenticated());
        assertEquals("Alex Rivera", User.getInstance().displayName());
        assertEquals("Sign in", signIn.getTitle().toString());
        assertEquals(1, broadcasts.size());
    }

    @Test
    public void olderPagesCompleteTheLoginThroughNativeActionsAndNxLinksOpenInTheApp() throws Exception {
        // Only attendee_set_up is set, so the older NativeActions bridge name is used.
        flags("attendee_set_up");
        SignInActivity signIn = open("nx://login?eventOid=e1");
        WebView webView = ((AuthWebViewFragment) signIn.getSupportFragmentManager().findFragmentById(R.id.sign_in_frame)).webView;
        AuthWebViewFragment bridge = (AuthWebViewFragment) shadowOf(webView).getJavascriptInterface("NativeActions");
        // a page of another site the flow led to gets no say in the login
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://example.org/help", null);
        // The last started page is another site here, so loginComplete is ignored and the user
        // stays logged out; once the hub's page is started again, the same call logs in.
        bridge.loginComplete(hubTokens().toString());
        assertFalse(AuthenticationHelper.isAuthenticated());
        shadowOf(webView).getWebViewClient().onPageStarted(webView, shadowOf(webView).getLastLoadedUrl(), null);
        bridge.loginComplete(hubTokens().toString());
        assertTrue(AuthenticationHelper.isAuthenticated());

        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "nx://myBadge"));
        assertEquals(MyBadgeActivity.class.getName(), shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.org/help"));
    }

    @Test
    public void accessTokenIsRenewedShortlyBeforeItExpires() throws Exception {
        // With expires_in of 600 seconds the check keeps the token; with 60 seconds it replaces
        // it, so the renewal threshold lies between one and ten minutes.
        AuthenticationHelper.saveTokens(hubTokens().put("expires_in", 600).toString());
        String token = AuthenticationHelper.oauth().getString("access_token");
        CheckAccessTokenExpiry.checkWhileOnline();
        assertEquals(token, AuthenticationHelper.oauth().getString("access_token"));

        AuthenticationHelper.saveTokens(hubTokens().put("expires_in", 60).toString());
        token = AuthenticationHelper.oauth().getString("access_token");
        CheckAccessTokenExpiry.checkWhileOnline();
        assertFalse(token.equals(AuthenticationHelper.oauth().getString("access_token")));
    }

    /**
     * Each name is written both as oid and as name, with value 'true', into the app database's
     * app_settings table.
     */
    private static void flags(String... names) {
        for (String name : names) {
            SyncObject.getDatabase(DBContext.DBContextType.APP).execSQL("INSERT INTO app_settings (oid, name, value) VALUES (?, ?, 'true')",
                    new Object[]{name, name});
        }
    }
}
