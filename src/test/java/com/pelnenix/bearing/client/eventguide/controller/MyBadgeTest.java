package com.pelnenix.bearing.client.eventguide.controller;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.TestHub;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.account.SignInActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import hub.HubServer;

import static com.pelnenix.bearing.Screens.hubTokens;
import static com.pelnenix.bearing.Screens.open;
import static com.pelnenix.bearing.Screens.selectEvent;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyBadgeTest {
    private HubServer hub;

    @Before
    public void event() throws Exception {
        hub = TestHub.start();
        selectEvent("", "");
    }

    @After
    public void stopHub() {
        hub.stop();
    }

    private static View badge(MyBadgeActivity activity) {
        // Assumes the fragment exists and its dialog is created once open returns; a missing tag
        // fails with a NullPointerException rather than an assertion.
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("my_badge_fragment_tag")).getDialog().getWindow().getDecorView();
    }

    private static String text(View badge, int id) {
        return ((TextView) badge.findViewById(id)).getText().toString();
    }

    @Test
    public void signedInBadgeShowsTheUsersDetailsAndQrCode() throws Exception {
        JSONObject oauth = hubTokens();
        // The login completes before open, so the badge is built for a signed-in user and the
        // log-in frame is gone.
        new AuthenticationHelper().loginCompleteWithDeserializedOAuthData(oauth.getString("id_token"), oauth.toString(), "e1");

        View badge = badge(open("nx://myBadge"));
        assertEquals("Alex Rivera", text(badge, R.id.user_name));
        assertEquals("Harbor Master", text(badge, R.id.user_title));
        assertEquals("Bay Logistics", text(badge, R.id.user_organization));
        assertEquals(View.VISIBLE, badge.findViewById(R.id.qr_code).getVisibility());
        assertEquals(View.GONE, badge.findViewById(R.id.log_in_button_frame).getVisibility());
    }

    @Test
    public void signedOutBadgeShowsPlaceholdersAndLogInStartsSignIn() {
        MyBadgeActivity activity = open("nx://myBadge");
        View badge = badge(activity);
        assertEquals("Your Name", text(badge, R.id.user_name));
        // Signed out, the QR code is hidden; the log-in button must start SignInActivity from the
        // badge's activity.
        assertEquals(View.GONE, badge.findViewById(R.id.qr_code).getVisibility());

        badge.findViewById(R.id.log_in_button).performClick();
        assertEquals(SignInActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
