/*
 * Checks the attendee-options dialog that lets the signed-in user appear on an event's attendee
 * list. Setup starts the hub, selects an event and stores a user already visible on event e0 only.
 * showMe opens the dialog for e1, flips its switch from off to on and confirms. One test follows a
 * successful post to the hub and the saved visibility. The other checks the toasts for an
 * unreachable hub and for no network, with e1 left hidden.
 */
package com.pelnenix.bearing.client.eventguide.controller;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.TestHub;
import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.model.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import hub.HubServer;

import static com.pelnenix.bearing.Screens.open;
import static com.pelnenix.bearing.Screens.selectEvent;
import static com.pelnenix.bearing.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AttendeeOptionsTest {
    private HubServer hub;

    @Before
    public void hiddenUser() throws Exception {
        hub = TestHub.start();
        selectEvent("", "");
        // The user row goes into the APP database, not the event one; visible_event_oids starting
        // as e0 lets the success test check that adding e1 keeps e0.
        SyncObject.getDatabase(DBContext.DBContextType.APP).execSQL("INSERT INTO user (oid, ident, visible_event_oids) VALUES ('u-ada', 'u-ada', 'e0')");
    }

    @After
    public void stopHub() {
        hub.stop();
    }

    /** Opens the options, turns the switch on and presses OK. */
    private AlertDialog showMe() {
        open("nx://attendeeOptions?event_oid=e1");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Switch toggle = dialog.findViewById(R.id.toggle_show_on_attendee_list);
        // The switch must start off, since the seeded user is not visible on e1.
        assertFalse(toggle.isChecked());
        toggle.setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void switchingOnSendsTheRequestAndSavesTheVisibility() {
        AlertDialog dialog = showMe();
        // Right after the click the dialog stays open with its progress bar shown while the
        // request runs.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_progress_bar).getVisibility());
        // The dialog closing marks the end of the request; then the hub must hold a post with
        // visible true, and the user must be visible on both e1 and e0.
        waitFor(() -> !dialog.isShowing());
        assertTrue(hub.getPosted("events/e1/attendee_visibility").get(0).contains("\"visible\":true"));
        assertTrue(User.getInstance().isVisibleOnAttendeeList("e1"));
        assertTrue(User.getInstance().isVisibleOnAttendeeList("e0"));
    }

    @Test
    public void failureOrNoNetworkToastsAndChangesNothing() {
        // With the hub stopped before the click, the request cannot connect, yet the dialog must
        // still close and a toast appear.
        hub.stop();
        AlertDialog dialog = showMe();
        waitFor(() -> !dialog.isShowing());
        assertEquals("Could not reach the server. Please try again.", ShadowToast.getTextOfLatestToast());

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // With no active network the toast is read right after showMe without waiting; e1 must
        // then have stayed hidden through both attempts.
        showMe();
        assertEquals("No connection. Please try again when you are online.", ShadowToast.getTextOfLatestToast());
        assertFalse(User.getInstance().isVisibleOnAttendeeList("e1"));
    }
}
