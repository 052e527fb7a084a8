package com.pelnenix.bearing.client.eventguide.contacts;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.ContactsContract;

import androidx.appcompat.app.AlertDialog;

import com.pelnenix.bearing.TestHub;
import com.pelnenix.bearing.widget.BaseDrawerOrBottomNavActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import hub.HubServer;

import static com.pelnenix.bearing.Screens.open;
import static com.pelnenix.bearing.Screens.selectEvent;
import static com.pelnenix.bearing.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    /**
     * Both permissions the export asks for, in the order handed back to
     * onRequestPermissionsResult; the grant arrays in the tests match them index by index.
     */
    private static final String[] CONTACTS = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
    private SQLiteDatabase db;
    private HubServer hub;

    @Before
    public void people() throws Exception {
        hub = TestHub.start();
        // selectEvent returns the event database; the rows below go into it, and the add-contact
        // test later counts rows through this same handle.
        db = selectEvent("", "");
        // a1 has a private profile while a2 leaves profile_visibility unset, so the add-contact
        // test can compare the toast each one produces.
        db.execSQL("INSERT INTO attendees (oid, first_name, last_name, profile_visibility) VALUES ('a1', 'Grace', 'Hopper', 'private')");
        db.execSQL("INSERT INTO attendees (oid, first_name, last_name) VALUES ('a2', 'Alan', 'Turing')");
        db.execSQL("INSERT INTO contacts (oid, first_name, last_name, email) VALUES ('c1', 'Grace', 'Hopper', 'grace@example.com')");
        // Gives the export's account chooser a single entry, which exportUpToPermission picks at
        // position 0.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("me@example.com", "com.google"));
    }

    @After
    public void stopHub() {
        hub.stop();
    }

    /**
     * The cast is unchecked, so callers use it only while an AlertDialog is the latest dialog;
     * before any dialog has shown it returns null, which the waits test for first.
     */
    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Lists the ContentProviderOperations applied through the application's content resolver
     * against the contacts authority; an empty list means the export wrote nothing.
     */
    private static List<ContentProviderOperation> exportedOperations() {
        return shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY);
    }

    /**
     * Drives the export from opening the url to the host's permission request. It picks the first
     * account, waits for a second dialog, presses its positive button and drains the main looper.
     * It then asserts request code 32, which callers pass back to onRequestPermissionsResult, and
     * returns the host so they can answer the request.
     */
    private BaseDrawerOrBottomNavActivity exportUpToPermission() {
        BaseDrawerOrBottomNavActivity host = open("nx://exportContact?oid=c1");
        waitFor(() -> latestDialog() != null && latestDialog().isShowing());
        AlertDialog accounts = latestDialog();
        accounts.getListView().performItemClick(null, 0, 0);
        // Comparing against the saved accounts dialog keeps the wait from passing on the list,
        // which is still the latest dialog right after the click.
        waitFor(() -> latestDialog() != accounts && latestDialog().isShowing());
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs pending main-looper work so the permission request made after the click is recorded
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(32, shadowOf(host).getLastRequestedPermission().requestCode);
        return host;
    }

    @Test
    public void exportWritesTheContactIntoTheChosenAccountOnceContactsArePermitted() {
        BaseDrawerOrBottomNavActivity host = exportUpToPermission();
        // Delivering the callback alone does not change what the application holds, so the
        // permissions are also granted here before the result is passed in.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CONTACTS);
        host.onRequestPermissionsResult(32, CONTACTS, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The export is not done when the callback returns, so the test polls until operations
        // appear. The first must target RawContacts and the batch must hold exactly three.
        waitFor(() -> exportedOperations().size() > 0);
        List<ContentProviderOperation> operations = exportedOperations();
        assertEquals(ContactsContract.RawContacts.CONTENT_URI, operations.get(0).getUri());
        assertEquals(3, operations.size());
        // Each poll moves the paused main looper's clock forward so the host's timed check can
        // fire; the loop ends once the host is finishing.
        waitFor(() -> {
            // the host looks again every 100 ms while the export runs
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return host.isFinishing();
        });
    }

    /** Cancels the dialog that the url's screen shows and expects its host to close with it. */
    private static void cancelClosesTheHost(String url) {
        // Earlier calls in the same test leave their dialogs behind, so the previous latest dialog
        // is remembered and the wait requires a different, showing one from this url's screen.
        Dialog previous = ShadowDialog.getLatestDialog();
        BaseDrawerOrBottomNavActivity host = open(url);
        waitFor(() -> latestDialog() != previous && latestDialog().isShowing());
        latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(host::isFinishing);
    }

    @Test
    public void dialogScreensCloseTheirHostWithTheirLastDialog() {
        // The three screens run one after another in one test, which is why cancelClosesTheHost
        // compares against the previous dialog.
        cancelClosesTheHost("nx://addContact?contactableTableName=attendees&attendeeOid=a2&attendeeName=Alan");
        cancelClosesTheHost("nx://exportContact?oid=c1");
        cancelClosesTheHost("nx://attendeeOptions?event_oid=e1");
    }

    @Test
    public void refusedPermissionWritesNothing() {
        BaseDrawerOrBottomNavActivity host = exportUpToPermission();
        // Nothing is granted to the application here and both results are reported denied; no
        // operation may reach the contacts provider.
        host.onRequestPermissionsResult(32, CONTACTS, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(exportedOperations().isEmpty());
    }

    /**
     * Opens the add-contact screen for an attendee, confirms its dialog and drains the main looper
     * so the toast is set before the caller reads it; the name goes into the url unencoded.
     */
    private void confirmAddContact(String oid, String name) {
        open("nx://addContact?contactableTableName=attendees&attendeeOid=" + oid + "&attendeeName=" + name);
        waitFor(() -> latestDialog() != null && latestDialog().isShowing());
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void confirmedContactIsAddedAndSentToTheHubTellingItsProfileVisibility() {
        confirmAddContact("a1", "Grace");
        // a1 was seeded with profile_visibility 'private', so the toast adds the privacy note; a2
        // below has none and gets the plain message.
        assertEquals("Contact request sent. This profile is private.", ShadowToast.getTextOfLatestToast());
        // The hub post is polled for rather than read at once; its body must carry a1 as
        // contactable_oid.
        waitFor(() -> hub.getPosted("events/e1/contacts.json").size() == 1);
        assertTrue(hub.getPosted("events/e1/contacts.json").get(0).contains("\"contactable_oid\":\"a1\""));

        confirmAddContact("a2", "Alan");
        assertEquals("Contact added.", ShadowToast.getTextOfLatestToast());
        // Two rows must match, one for each confirmed add.
        assertEquals(2, DatabaseUtils.queryNumEntries(db, "contacts", "contactable_table_name = 'attendees'"));
    }

    @Test
    public void offlineContactAddSaysItFailed() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the device looks offline before the add is confirmed.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        confirmAddContact("a2", "Alan");
        assertEquals("The contact could not be added. Please check your connection.", ShadowToast.getTextOfLatestToast());
    }
}
