package com.pelnenix.bearing.client.debug;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.TestHub;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.debug.list.DiagnosticToolsListModel;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.widget.BaseDrawerOrBottomNavActivity;
import com.pelnenix.util.testing.CCSyncTimeStampStore;
import com.pelnenix.util.testing.CalabashHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import hub.HubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DebugTest {
    private HubServer hub;
    /**
     * open sets host and controller; the controller is kept so the cropper test can recreate the
     * activity and save its state.
     */
    private BaseDrawerOrBottomNavActivity host;
    private ActivityController<BaseDrawerOrBottomNavActivity> controller;

    @Before
    public void syncFromHub() throws Exception {
        hub = TestHub.start();
        // The sync gives evt-harbor the three attendee rows the later counts expect.
        TestHub.syncAndSelect("evt-harbor");
    }

    @After
    public void stopHub() {
        hub.stop();
    }

    /** Opens the screen of an nx:// url as a menu tap does. */
    private View open(String url) {
        Intent intent = new IntentBuilder().buildBaseActivityIntentFromNxUrl(RuntimeEnvironment.getApplication(), url);
        // setup drives the activity through create, start and resume, so the screen fragment
        // already has a view when open reads it.
        controller = Robolectric.buildActivity(BaseDrawerOrBottomNavActivity.class, intent).setup();
        host = controller.get();
        return screen().getView();
    }

    /** Leaves the screen at once, while its loads run, and lets them end. */
    private void leave() throws Exception {
        // commitNow removes the fragment synchronously. The test then waits until no AsyncTask is
        // active, and idles the main looper so results posted by late loads are delivered to the
        // removed screen during this test and not during the next one.
        host.getSupportFragmentManager().beginTransaction().remove(screen()).commitNow();
        waitFor(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment screen() {
        return host.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls at most 400 times, 25 ms apart, which is about 10 seconds, idling the main looper
        // each round; the closing assert fails the test if the condition still does not hold, and
        // an exception thrown by the condition ends the test.
        for (int i = 0; i < 400 && !condition.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    private static int attendeeRows() {
        // Counts the rows of evt-harbor's attendees table; try-with-resources closes the cursor
        // even when the query fails.
        try (Cursor cursor = SyncObject.getEventDatabase("evt-harbor").rawQuery("SELECT oid FROM attendees", null)) {
            return cursor.getCount();
        }
    }

    private int clickRow(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are matched by the adapter item's toString, so the title must equal the shown
            // text exactly.
            if (list.getAdapter().getItem(i).toString().equals(title)) {
                // The click passes a null view; idling afterwards runs whatever work the click
                // posts to the main thread.
                list.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return i;
            }
        }
        // Reached only when no row has the title, so a missing menu entry fails with its name.
        throw new AssertionError("no row " + title);
    }

    @Test
    public void diagnosticToolsOpenScreensRunBigSyncAndActions() throws Exception {
        final ListView list = open("nx://diagnostics").findViewById(android.R.id.list);
        final int[] redraws = {0};
        // Counts onChanged calls, which shows that the list redraws in response to the sync
        // broadcasts.
        list.getAdapter().registerDataSetObserver(new android.database.DataSetObserver() {
            @Override
            public void onChanged() {
                redraws[0]++;
            }
        });

        clickRow(list, "Debug Database");
        assertEquals(Uri.parse("nx://debugDatabase"), shadowOf(host).getNextStartedActivity().getData());

        // big sync makes the event database anew from the hub, and the list redraws on the sync broadcasts
        SyncObject.getEventDatabase("evt-harbor").delete("attendees", null, null);
        // The attendees were deleted just before, so a count back at 3 proves that Big Sync
        // rebuilt the event data from the hub.
        clickRow(list, "Big Sync");
        waitFor(() -> redraws[0] >= 2);
        waitFor(() -> attendeeRows() == 3);

        clickRow(list, "Disable Screenshots");
        assertEquals("Screenshots disabled", ShadowToast.getTextOfLatestToast());
        clickRow(list, "Enable Screenshots");
        assertEquals("Screenshots enabled", ShadowToast.getTextOfLatestToast());

        clickRow(list, "Send Crash Report");
        // Sending a crash report starts a chooser; the email intent it wraps carries the subject.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("Crash Report", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_SUBJECT));

        // The crash is thrown from inside the item click and surfaces through clickRow as a
        // RuntimeException.
        assertThrows(RuntimeException.class, () -> clickRow(list, "Crash App"));
    }

    @Test
    public void diagnosticItemsFollowAdminFlagAndEnvironment() {
        String crash = RuntimeEnvironment.getApplication().getString(R.string.diagnostic_tools_debug_additions_crash_app);
        // Built with false and "production" the model holds a single item; with the same flag and
        // "staging" it includes the crash entry but not Big Sync.
        assertEquals(1, new DiagnosticToolsListModel(RuntimeEnvironment.getApplication(), false, "production").getItems().size());
        DiagnosticToolsListModel staging = new DiagnosticToolsListModel(RuntimeEnvironment.getApplication(), false, "staging");
        assertTrue(staging.getItems().toString().contains(crash));
        assertFalse(staging.getItems().toString().contains("Big Sync"));
    }

    @Test
    public void debugDatabaseListsRowsOfSelectsAndClearsOnOtherStatements() throws Exception {
        View view = open("nx://debugDatabase");
        final ListView list = ((ListFragment) screen()).getListView();
        // Before any query has run, emailing only shows a toast.
        view.findViewById(R.id.email_results_button).performClick();
        assertEquals("No results to send.", ShadowToast.getTextOfLatestToast());

        ((EditText) view.findViewById(R.id.execute_query_text)).setText("  select oid from events order by oid");
        // The query has leading spaces and lowercase keywords and still lists its rows, one
        // "column: value" string per row, here one for each of the two events.
        view.findViewById(R.id.execute_query_button).performClick();
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("oid: evt-harbor", list.getAdapter().getItem(0));
        view.findViewById(R.id.email_results_button).performClick();
        Intent email = shadowOf(host).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The email body puts a "=====" line after each row, so two rows give this exact text.
        assertEquals("oid: evt-harbor\n=====\noid: evt-nax\n=====\n", email.getStringExtra(Intent.EXTRA_TEXT));

        ((RadioButton) view.findViewById(R.id.choice_event)).setChecked(true);
        ((EditText) view.findViewById(R.id.execute_query_text)).setText("PRAGMA table_info(attendees)");
        view.findViewById(R.id.execute_query_button).performClick();
        waitFor(() -> list.getAdapter().getCount() == 5);

        ((EditText) view.findViewById(R.id.execute_query_text)).setText("DELETE FROM attendees");
        // A non-select statement empties the result list at once, and the event still holds three
        // attendee rows afterwards.
        view.findViewById(R.id.execute_query_button).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(3, attendeeRows());

        ((EditText) view.findViewById(R.id.execute_query_text)).setText("select oid from attendees");
        view.findViewById(R.id.execute_query_button).performClick();
        // The screen is left while this select is still running; leave waits for it, so its late
        // result reaches a removed fragment within this test.
        leave();
    }

    @Test
    public void debugSyncStoresSwitchesRunsChosenSyncAndShowsTimesAndLog() throws Exception {
        final View view = open("nx://debugSync");
        ((Switch) view.findViewById(R.id.logging_toggle)).setChecked(true);
        // Logging is stored per event, keyed by the selected event's oid.
        assertTrue(PreferencesHelper.isSyncLoggingEnabled("evt-harbor"));
        assertEquals("Sync logging is on", ((TextView) view.findViewById(R.id.logging_toggle_text)).getText().toString());

        ((Spinner) view.findViewById(R.id.sync_type_spinner)).setSelection(1);
        // The spinner item at position 1 is the one whose run stores an attendee-sync timestamp,
        // which the wait below checks for.
        view.findViewById(R.id.trigger_sync_button).performClick();
        waitFor(() -> CCSyncTimeStampStore.getInstance().getLastSyncTimestamps().has(CalabashHelper.SYNC_ATTENDEE));

        view.findViewById(R.id.display_timestamps_button).performClick();
        String times = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        // The dialog shows the stored "attendee" timestamp after the "Attendee sync: " label; the
        // text is passed as the assert message so a failure shows it.
        assertTrue(times, times.contains("Attendee sync: " + CCSyncTimeStampStore.getInstance().getLastSyncTimestamps().getString("attendee")));

        final ListView logs = view.findViewById(R.id.list_logs);
        // the sync's outcome is logged after its time is stored: refresh until it shows
        waitFor(() -> view.findViewById(R.id.refresh_logs_button).performClick() && logs.getAdapter() != null && logs.getAdapter().getCount() > 0
                && logs.getAdapter().getItem(logs.getAdapter().getCount() - 1).toString().startsWith("attendee sync succeeded for event evt-harbor"));
        // The emailed text must begin with the same success line that appears in the log list.
        view.findViewById(R.id.email_logs_button).performClick();
        Intent email = shadowOf(host).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).startsWith("attendee sync succeeded"));

        // A refresh starts another load just before leaving, and leave waits for it to finish.
        view.findViewById(R.id.refresh_logs_button).performClick();
        leave();
    }

    @Test
    public void smartNetworkingFillsScanDataAndLooksUpAttendees() throws Exception {
        View view = open("nx://debugSmartNetworking");
        final Spinner scanData = view.findViewById(R.id.debug_scan_data_chooser);
        // The scan-data choices load asynchronously into three entries; the selected one has two
        // comma-separated fields.
        waitFor(() -> scanData.getAdapter() != null && scanData.getAdapter().getCount() == 3);
        assertEquals(2, scanData.getSelectedItem().toString().split(",").length);

        EditText oid = view.findViewById(R.id.debug_attendee_oid);
        oid.setText("att-2");
        // The search action looks the oid up in the event database and shows the attendee's full
        // name; an unknown oid produces a toast.
        oid.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("Bea Okafor PhD", ((TextView) view.findViewById(R.id.debug_attendee_found_name)).getText().toString());
        oid.setText("nobody");
        oid.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("attendee not found for oid nobody", ShadowToast.getTextOfLatestToast());

        // An empty strength is refused as required; "-" and the positive value 5 both get the
        // range message.
        view.findViewById(R.id.debug_load_scan_data).performClick();
        assertEquals("Scan strength is required!", ShadowToast.getTextOfLatestToast());
        ((EditText) view.findViewById(R.id.debug_scan_strength)).setText("-");
        view.findViewById(R.id.debug_load_scan_data).performClick();
        assertEquals("Scan strength must be between 0 and -100", ShadowToast.getTextOfLatestToast());
        ((EditText) view.findViewById(R.id.debug_scan_strength)).setText("5");
        view.findViewById(R.id.debug_load_scan_data).performClick();
        assertEquals("Scan strength must be between 0 and -100", ShadowToast.getTextOfLatestToast());

        View toggle = view.findViewById(R.id.debug_toggle_smart_networking);
        // Each tap adds or removes smart_networking in the selected event's features while keeping
        // the existing entry first; Event.refresh re-reads the event before each check.
        toggle.performClick();
        Event.refresh();
        assertEquals("activity_feed_require_login,smart_networking", Event.getSelectedEvent().getFeatures());
        toggle.performClick();
        Event.refresh();
        assertEquals("activity_feed_require_login", Event.getSelectedEvent().getFeatures());
    }

    @Test
    public void debugGameWithoutAPlayerShowsNoResults() throws Exception {
        // the game server is out of reach, so no player is registered
        PreferencesHelper.setHubBaseUrl("http://127.0.0.1:1");
        // Nothing listens on port 1, so the game screen gets no player and reports no results.
        open("nx://debugGame");
        waitFor(() -> "No results!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void featureFlagOverridesApplyOnceSaved() {
        View view = open("nx://debugFeatureFlags");
        // The flag is on before any override has been saved.
        assertTrue(ApplicationSettings.isFeatureEnabled("diagnostic_tool"));
        ((Switch) view.findViewById(R.id.switch_feature_flags)).setChecked(true);
        android.view.ViewGroup flags = view.findViewById(R.id.container_feature_flags);
        android.widget.CheckBox first = (android.widget.CheckBox) flags.getChildAt(0);
        assertEquals("diagnostic_tool", first.getText().toString());
        assertTrue(first.isChecked());
        // Unchecking the box alone changes nothing; only the save button applies the overrides,
        // after which both flags read as off.
        first.setChecked(false);
        assertTrue(ApplicationSettings.isFeatureEnabled("diagnostic_tool"));

        view.findViewById(R.id.button_feature_flags).performClick();
        assertEquals("Feature flags saved", ShadowToast.getTextOfLatestToast());
        assertFalse(ApplicationSettings.isFeatureEnabled("diagnostic_tool"));
        assertFalse(ApplicationSettings.isFeatureEnabled("ext_appts_option"));
    }

    /** The device gallery's answer for a picked image. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so the test can set it before a query arrives; when it is null, query returns an
         * empty cursor, which is the gallery having no row for the picked image.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The single column is MediaStore's DATA, holding the file path of the picked image.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            if (path != null) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageCropperPicksRotatesCropsAndShowsTheResult() throws Exception {
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        // A 1200 by 600 image, so the effects of rotation and cropping show in its sizes.
        Bitmap picked = Bitmap.createBitmap(1200, 600, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(image)) {
            picked.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.path = null;
        Robolectric.setupContentProvider(Gallery.class, "media");

        // the gallery has no row for the first pick; the user picks again
        View view = open("nx://debugImageCropper");
        Intent answer = new Intent().setData(Uri.parse("content://media/external/images/media/7"));
        Intent pick = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The first result arrives while the gallery has no path, so there is no image; the user
        // taps change image, and the second result finds the file.
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, answer);
        view.findViewById(R.id.button_change_image).performClick();
        Gallery.path = image.getPath();
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivity(), Activity.RESULT_OK, answer);

        // turning the device keeps the picked image and opens no new pick
        host = controller.recreate().get();
        // After recreation no new pick request is started, so the picked image survived the
        // activity being rebuilt.
        assertNull(shadowOf(host).getNextStartedActivity());
        view = screen().getView();
        view.findViewById(R.id.button_rotate_image).performClick();
        ImageView cropView = view.findViewById(R.id.crop_image_view);
        // Rotating turns the 1200 by 600 image on its side, making the height 1200.
        assertEquals(1200, ((BitmapDrawable) cropView.getDrawable()).getBitmap().getHeight());
        view.findViewById(R.id.button_crop).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ImageView result = screen().getView().findViewById(R.id.results_image);
        Bitmap cropped = ((BitmapDrawable) result.getDrawable()).getBitmap();
        assertEquals(600, cropped.getWidth());
        // Cropping yields a 600 by 600 square, which is shown on the results screen.
        assertEquals(600, cropped.getHeight());

        // the result's saved state stays far below the binder's limit
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // At 4 bytes per pixel the 600 by 600 result alone would take 1,440,000 bytes, so the
        // saved state must stay below 100,000 bytes without holding the raw bitmap.
        assertTrue(String.valueOf(parcel.dataSize()), parcel.dataSize() < 100_000);
    }
}
