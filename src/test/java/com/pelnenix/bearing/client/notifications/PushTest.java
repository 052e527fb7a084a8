package com.pelnenix.bearing.client.notifications;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.TestHub;
import com.pelnenix.bearing.client.notifications.push.sns.SnsInstanceIDListenerService;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.widget.BaseDrawerOrBottomNavActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import hub.HubServer;

import static com.pelnenix.bearing.client.debug.DebugTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private HubServer hub;
    /**
     * The debug fragment's root view, which holds every button and the log text the tests use.
     */
    private View screen;

    @Before
    public void openDebugPushScreen() throws Exception {
        hub = TestHub.start();
        TestHub.syncAndSelect("evt-harbor");
        Intent intent = new IntentBuilder().buildBaseActivityIntentFromNxUrl(app, "nx://debugPushNotifications");
        screen = Robolectric.buildActivity(BaseDrawerOrBottomNavActivity.class, intent).setup().get()
                .getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
    }

    @After
    public void stopHub() {
        hub.stop();
    }

    private int registrations() {
        // Sums the registration bodies posted for both events, so one registration per event gives
        // 2.
        return hub.getPosted("push/evt-harbor/registrations.json").size() + hub.getPosted("push/evt-nax/registrations.json").size();
    }

    @Test
    public void refreshedTokenIsRegisteredForEachEventAndShownOnTheDebugScreen() throws Exception {
        // Deleting the instance leads the app to start the token-refresh service. The test waits
        // for that start intent and takes it.
        screen.findViewById(R.id.delete_instance).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent refresh = shadowOf(app).getNextStartedService();
        // the system hands the announcement to the service the manifest declares for it
        assertEquals(SnsInstanceIDListenerService.class.getName(), app.getPackageManager().resolveService(refresh, 0).serviceInfo.name);
        // Robolectric does not run started services by itself, so the service is built from the
        // captured intent and given one start command.
        Robolectric.buildService(SnsInstanceIDListenerService.class, refresh).create().startCommand(0, 1);

        waitFor(() -> registrations() == 2);
        String token = FirebaseInstanceId.getInstance().getToken();
        // Each registration body carries the current token as a JSON field.
        assertTrue(hub.getPosted("push/evt-nax/registrations.json").get(0).contains("\"token\":\"" + token + "\""));
        assertEquals(token, NotificationSyncHelper.getDeviceToken(NotificationSyncHelper.NotificationPlatform.ANDROID));

        screen.findViewById(R.id.get_token).performClick();
        screen.findViewById(R.id.copy).performClick();
        // The log's last line holds the token read by get_token, and the copy button puts text
        // containing that token on the clipboard.
        assertTrue(((TextView) screen.findViewById(R.id.push_text)).getText().toString().endsWith("Token: " + token + "\n"));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains(token));
    }

    @Test
    public void resetRegistersAgainOnlyWhilePushIsEnabled() throws Exception {
        screen.findViewById(R.id.disable_push).performClick();
        screen.findViewById(R.id.force_refresh).performClick();
        // the reset has ended (it reads the switch after it has stored the token)
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> thread.getName().equals("resetPushRegistration")));
        assertNotNull(NotificationSyncHelper.getDeviceToken(NotificationSyncHelper.NotificationPlatform.ANDROID));
        // With push disabled, the reset stored a token but posted no registrations.
        assertEquals(0, registrations());

        screen.findViewById(R.id.enable_push).performClick();
        screen.findViewById(R.id.force_refresh).performClick();
        waitFor(() -> registrations() == 2);
        // After re-enabling, both events are registered again, and the log still begins with the
        // "disabled" line.
        assertTrue(((TextView) screen.findViewById(R.id.push_text)).getText().toString().startsWith("disabled\n"));
    }
}
