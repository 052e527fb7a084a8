/*
 * Checks the start-up version check from end to end. Each test writes version rules into a running
 * hub, launches the splash screen as the launcher would, and polls for an intent aimed at the
 * version dialog activity. When such an intent appears, the test starts that activity on its own
 * and inspects and drives its alert dialog. A minimum above the app's version gives the blocking
 * dialog, a newer latest version gives the dismissible notice, and equal versions give none. Only
 * hubWith sets the hub field, so every test calls it first and tearDown stops that server.
 */
package com.pelnenix.bearing.client.startup;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pelnenix.bearing.TestHub;
import com.pelnenix.bearing.client.eventguide.dialog.AppVersionCheckerDialogActivity;
import com.pelnenix.bearing.client.global.controller.SplashController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import hub.HubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The version check at the app's start: the hub's verdict on version 1.0 (the manifest's) shows as a dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class AppVersionCheckTest {
    private HubServer hub;

    @After
    public void tearDown() {
        hub.stop();
    }

    /**
     * Writes the rules file into the hub's data directory before the event is synced and selected,
     * so the rules are in place before any launch. The two version strings are spliced into the
     * JSON unescaped, so they must not contain quotes.
     */
    private void hubWith(String minimumVersion, String latestVersion) throws Exception {
        hub = TestHub.startOnCopy();
        String rules = "{\"minimum_version\": \"" + minimumVersion + "\", \"latest_version\": \"" + latestVersion + "\","
                + " \"download_url\": \"https://example.org/bearing.apk\", \"notice_title\": \"New version\", \"notice_message\": \"Please update\","
                + " \"unsupported_title\": \"Too old\", \"unsupported_message\": \"Update to go on\"}";
        Files.write(new File(hub.getDataDir(), "version.json").toPath(), rules.getBytes(StandardCharsets.UTF_8));
        TestHub.syncAndSelect("evt-harbor");
    }

    /**
     * Starts the app as the launcher does; returns the version dialog's intent, or null when none is started.
     */
    private static Intent launch() throws InterruptedException {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashController.class);
        Robolectric.buildActivity(SplashController.class, launcher).setup();
        // Polls up to 500 times, idling the main looper and sleeping 10 ms between passes, so when
        // no dialog comes this runs for at least about five seconds before returning null.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Drains every activity started so far; intents for other activities are discarded,
            // and only the version dialog's intent ends the wait.
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (AppVersionCheckerDialogActivity.class.getName().equals(next.getComponent().getClassName())) {
                    return next;
                }
            }
            Thread.sleep(10);
        }
        return null;
    }

    /**
     * The one-element array works as an out parameter, handing the started activity's controller
     * back to the caller along with the dialog.
     */
    private static AlertDialog show(Intent verdict, ActivityController<?>[] controller) {
        controller[0] = Robolectric.buildActivity(AppVersionCheckerDialogActivity.class, verdict).setup();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void noticeShowsCancelAndUpdateOnceAndUpdateOpensTheDownload() throws Exception {
        hubWith("1.0", "1.1");
        ActivityController<?>[] controller = new ActivityController<?>[1];
        AlertDialog dialog = show(launch(), controller);
        assertEquals("New version", text(dialog, androidx.appcompat.R.id.alertTitle));
        assertEquals("Please update", text(dialog, android.R.id.message));
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        // Pressing update must open the download link with a view intent and finish the dialog
        // activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(controller[0].get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://example.org/bearing.apk", download.getDataString());
        assertTrue(controller[0].get().isFinishing());

        // A second launch with the same rules must start no dialog, so the notice is shown once
        // only.
        assertNull(launch());
    }

    @Test
    public void unsupportedShowsOnlyUpdateAndDismissingItStopsTheApp() throws Exception {
        hubWith("2.0", "2.0");
        ActivityController<?>[] controller = new ActivityController<?>[1];
        AlertDialog dialog = show(launch(), controller);
        assertEquals("Too old", text(dialog, androidx.appcompat.R.id.alertTitle));
        assertEquals("Update", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The blocking dialog hides its cancel button and is not cancelable by a touch outside,
        // and dismissing it must end the activity.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());

        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller[0].get().isFinishing());
    }

    @Test
    public void currentVersionShowsNothing() throws Exception {
        // With minimum and latest both equal to the app's own version, launch runs out its polls
        // and returns null.
        hubWith("1.0", "1.0");
        assertNull(launch());
    }
}
