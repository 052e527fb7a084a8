package com.pelnenix.bearing.client.navigation;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentActivity;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.TestHub;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventdirectory.event.EventDirectoryActivity;
import com.pelnenix.bearing.client.eventguide.banner.BannerService;
import com.pelnenix.bearing.client.eventguide.eventextras.NavigationItemExpandableAdapter;
import com.pelnenix.bearing.client.global.controller.SplashController;
import com.pelnenix.bearing.client.model.AppSetting;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.bearing.widget.BaseDrawerOrBottomNavActivity;
import com.pelnenix.bearing.widget.GuideActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.util.function.BooleanSupplier;

import hub.HubServer;

import android.content.DialogInterface;
import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.pelnenix.bearing.client.eventguide.controller.MyBadgeDialogFragment;
import com.pelnenix.bearing.client.eventguide.detail.SyncableAction;
import com.pelnenix.bearing.client.eventguide.dialog.AccessDialog;
import com.pelnenix.bearing.client.eventguide.dialog.AlertDialogFragment;
import com.pelnenix.bearing.client.eventguide.dialog.ThemedProgressDialogFragment;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.navigation.access.AccessDialogBuilder;
import com.pelnenix.bearing.client.navigation.access.AccessHandler;
import com.pelnenix.bearing.client.navigation.access.AccessRevokedDialog;
import com.pelnenix.bearing.client.util.db.AppContentProvider;
import java.util.ArrayList;
import java.util.List;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The navigation shell from the app's start: event directory, guide home, banner strip, side menu,
 * access control and the dialogs it rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationShellTest {
    /**
     * Every test shares the Robolectric application, which is used to build intents, resolve
     * strings and reach the content resolver.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null until a test starts the hub, so stopHub skips it in that case.
     */
    private HubServer hub;
    private ActivityController<GuideActivity> controller;

    @After
    public void stopHub() {
        if (hub != null) {
            hub.stop();
        }
    }

    /**
     * Tries up to 250 times with 20 ms sleeps, about 5 s in total. The final assertTrue fails the
     * test if the condition never became true.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Idles first so a start that a click posted has happened. The intent is consumed, and if
     * nothing started the call throws a NullPointerException.
     */
    static String nextUrl(FragmentActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    /**
     * Starts the hub on a copy, then syncs and selects the event before the guide is built, so the
     * guide opens on synced data.
     */
    GuideActivity openGuide(String eventOid) throws Exception {
        hub = TestHub.startOnCopy();
        TestHub.syncAndSelect(eventOid);
        return openGuide();
    }

    /**
     * The overload without arguments lets a test change settings between the sync and opening the
     * guide, as the side-menu test does.
     */
    GuideActivity openGuide() {
        controller = Robolectric.buildActivity(GuideActivity.class, new IntentBuilder().buildBaseActivityIntentFromNxUrl(app, "nx://eventGuide")).setup();
        return controller.get();
    }

    /**
     * The directory pages sit in a pager whose child fragments carry FragmentPagerAdapter's
     * "android:switcher:<pagerId>:<position>" tags. Page 0 holds current events and page 1 holds
     * past events.
     */
    private ListView eventList(FragmentActivity activity, int page) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.directory_pager + ":" + page).getView().findViewById(R.id.event_list);
    }

    @Test
    public void eventDirectoryListsCurrentAndPastEventsSearchesAndOpensTheTappedEvent() throws Exception {
        hub = TestHub.startOnCopy();
        LocalDate today = LocalDate.now();
        // Dates are computed from today, so the grouping does not depend on the day the test runs.
        // evt-harbor runs from yesterday to today and counts as current. evt-nax ended 28 days ago
        // and counts as past.
        Files.write(new File(hub.getDataDir(), "events.json").toPath(), ("[{\"oid\":\"evt-harbor\",\"name\":\"Harbor Summit 2026\",\"start_date\":\""
                + today.minusDays(1) + "\",\"end_date\":\"" + today + "\"},{\"oid\":\"evt-nax\",\"name\":\"NAX Partner Days\",\"start_date\":\""
                + today.minusDays(30) + "\",\"end_date\":\"" + today.minusDays(28) + "\"}]").getBytes());
        EventDirectoryActivity directory = Robolectric.buildActivity(EventDirectoryActivity.class, new IntentBuilder().buildEventDirectoryIntent(app)).setup().get();
        ListView current = eventList(directory, 0);
        ListView past = eventList(directory, 1);
        // Both lists fill asynchronously, so the test waits until each holds one event.
        waitFor(() -> current.getCount() == 1 && past.getCount() == 1);
        assertEquals("Harbor Summit 2026", current.getItemAtPosition(0));
        assertEquals("NAX Partner Days", past.getItemAtPosition(0));

        Menu menu = shadowOf(directory).getOptionsMenu();
        // The search filters both pages at once: "nax" empties the current page and leaves one
        // past event. Collapsing the search restores the unfiltered list.
        menu.findItem(R.id.action_search).expandActionView();
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery("nax", false);
        assertEquals(0, current.getCount());
        assertEquals(1, past.getCount());
        menu.findItem(R.id.action_search).collapseActionView();
        assertEquals(1, current.getCount());

        // The tap selects the event at once, but the splash starts later. The wait uses peek,
        // which leaves the intent in place for the getNext call that follows.
        shadowOf(current).performItemClick(0);
        assertEquals("evt-harbor", Event.getSelectedEventOid());
        waitFor(() -> shadowOf(directory).peekNextStartedActivity() != null);
        assertEquals(SplashController.class.getName(), shadowOf(directory).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void guideHomeShowsTheEventsLaunchButtonsOpensThemAndReloadsOnChange() throws Exception {
        GuideActivity guide = openGuide("evt-harbor");
        ViewGroup buttons = guide.findViewById(R.id.cc_event_guide_launcher_button_area);
        // The synced sample data gives evt-harbor nine launch buttons.
        waitFor(() -> buttons.getChildCount() == 9);
        assertEquals("Harbor Summit 2026", guide.getTitle().toString());
        Menu menu = shadowOf(guide).getOptionsMenu();
        assertFalse(menu.findItem(R.id.action_search).isVisible());
        assertEquals(View.GONE, guide.findViewById(R.id.cc_event_guide_page_indicators).getVisibility());

        assertEquals("Sponsors", ((TextView) buttons.getChildAt(1)).getText().toString());
        buttons.getChildAt(1).performClick();
        assertEquals("nx://sponsors", nextUrl(guide));

        // Adds six launch items through the provider, and the insert triggers a reload. Nine plus
        // six gives 15 buttons over two pages, so two page indicators appear and index 9 is hidden
        // while the first page shows.
        for (int i = 0; i < 6; i++) {
            ContentValues row = new ContentValues();
            row.put("oid", "extra-" + i);
            row.put("display_name", "Extra " + i);
            row.put("app_url", i == 0 ? "nx://fullTextSearch" : "nx://sponsors");
            app.getContentResolver().insert(EventContentProvider.buildEntityUri(null, "launch-items").build(), row);
        }
        waitFor(() -> buttons.getChildCount() == 15);
        // Waits for the loadLaunchItems thread to end, so the menu visibility checked next is
        // final.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("loadLaunchItems")));
        assertTrue(menu.findItem(R.id.action_search).isVisible());
        ViewGroup indicators = guide.findViewById(R.id.cc_event_guide_page_indicators);
        assertEquals(View.VISIBLE, indicators.getVisibility());
        assertEquals(2, indicators.getChildCount());
        assertEquals(View.GONE, buttons.getChildAt(9).getVisibility());

        shadowOf(guide).clickMenuItem(R.id.action_search);
        // Builds the search screen from the intent that the menu click started.
        BaseDrawerOrBottomNavActivity search = Robolectric.buildActivity(BaseDrawerOrBottomNavActivity.class, shadowOf(guide).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.search_field)).setText("extra");
        assertEquals(5, ((ListView) search.findViewById(R.id.search_results)).getCount());

        // the view goes while a reload runs
        androidx.fragment.app.Fragment home = guide.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        ((com.pelnenix.bearing.client.eventguide.controller.LaunchAreaFragment) home).reloadLaunchItems();
        // Detaches the home fragment while the reload just requested is still in flight.
        guide.getSupportFragmentManager().beginTransaction().detach(home).commitNow();
        // SERIAL_EXECUTOR runs tasks in order, so once this empty task completes, every task
        // queued before it on that executor has run. The final idle then delivers their results to
        // the detached fragment, and the test passes if nothing throws.
        java.util.concurrent.FutureTask<Void> reloaded = new java.util.concurrent.FutureTask<>(() -> null);
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(reloaded);
        reloaded.get();
        idle();
    }

    @Test
    public void bannerStripRotatesOpensBannersAndFallsBackToTheDefault() throws Exception {
        // The service is set up by hand and its binder is registered before the guide opens, so
        // the guide's bindService call connects to this instance.
        BannerService service = Robolectric.setupService(BannerService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BannerService.class), service.onBind(null));
        GuideActivity guide = openGuide("evt-harbor");
        ImageSwitcher banner = guide.findViewById(R.id.banner_view);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Harbor Partners", banner.getContentDescription());
        waitFor(() -> ((ImageView) banner.getCurrentView()).getDrawable() != null);
        banner.performClick();
        assertEquals("https://example.org/harbor-partners", nextUrl(guide));

        // Advancing the clock 5 s rotates the strip to the next banner.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("Lighthouse Sponsor", banner.getContentDescription());
        waitFor(() -> ((ImageView) banner.getCurrentView()).getDrawable() != null);
        banner.performClick();
        assertEquals("nx://detail?tableName=sponsors&oid=sponsor-lighthouse", nextUrl(guide));

        // Deletes every banner row. After the next 5-second rotation, the strip shows the default
        // description and stops taking clicks.
        app.getContentResolver().delete(EventContentProvider.buildEntityUri(null, "banners").build(), null, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(app.getString(R.string.description_banner_image), banner.getContentDescription());
        assertFalse(banner.isClickable());
    }

    /**
     * Instrumenting the adapter's package makes its time reads follow the looper clock, as the
     * splash test notes, so the 6-second hold below is measured on that clock.
     */
    @Test
    @Config(instrumentedPackages = "com.pelnenix.bearing.client.eventguide.eventextras")
    public void sideMenuShowsLoginOrUserNavigatesAndSwapsInTheSettings() throws Exception {
        hub = TestHub.startOnCopy();
        TestHub.syncAndSelect("evt-harbor");
        // Saved before the guide opens so the settings list built later includes the diagnostic
        // tool, as its fourth entry at index 3.
        AppSetting.saveSettingValueForName("true", "diagnostic_tool");
        GuideActivity guide = openGuide();
        View menu = guide.findViewById(R.id.navigation_drawer);
        shadowOf(Looper.getMainLooper()).idle();
        TextView login = menu.findViewById(R.id.cc_login_user_info);
        assertEquals(View.VISIBLE, login.getVisibility());
        assertTrue(login.getText().toString().startsWith("Log in"));

        ExpandableListView sections = menu.findViewById(R.id.expandable_list);
        NavigationItemExpandableAdapter adapter = (NavigationItemExpandableAdapter) sections.getExpandableListAdapter();
        assertEquals(5, adapter.getGroupCount());
        // Converts group 4, child 1 into the flat list position that performItemClick expects.
        int sponsors = sections.getFlatListPosition(ExpandableListView.getPackedPositionForChild(4, 1));
        sections.performItemClick(null, sponsors, 0);
        assertEquals("nx://sponsors", nextUrl(guide));

        // Logging in with tokens loads the user, whose name replaces the login prompt after an
        // idle.
        new AuthenticationHelper().loginCompleteWithTokens("token", "evt-harbor");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Alex Rivera", ((TextView) menu.findViewById(R.id.cc_user_info)).getText().toString());

        View arrow = menu.findViewById(R.id.cc_settings_icon);
        long down = SystemClock.uptimeMillis();
        // The arrow is held for 6 s of looper time between DOWN and UP, after which the settings
        // list replaces the sections.
        arrow.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        arrow.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        ListView settings = menu.findViewById(R.id.settings_list);
        assertEquals(View.VISIBLE, settings.getVisibility());
        assertEquals(4, settings.getCount());
        assertEquals(app.getString(R.string.side_nav_diagnostic_tool), ((TextView) settings.getAdapter().getView(3, null, settings)).getText());
        // The third settings entry, at index 2, opens the event directory.
        settings.performItemClick(null, 2, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(EventDirectoryActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles so a pending dialog transaction is committed. The cast assumes the fragment under the
     * tag is an AlertDialogFragment.
     */
    private static AlertDialog dialog(FragmentActivity activity, String tag) {
        idle();
        return (AlertDialog) ((AlertDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /**
     * With no selection, the update writes the column on every row of the user table.
     */
    private static void setUser(String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        RuntimeEnvironment.getApplication().getContentResolver().update(AppContentProvider.getUri("user"), values, null, null);
    }

    @Test
    public void loggedOutUserOpeningALoginLinkIsAskedToLogInAndSentToTheLoginPage() throws Exception {
        GuideActivity guide = openGuide("evt-harbor");
        ViewGroup buttons = guide.findViewById(R.id.cc_event_guide_launcher_button_area);
        waitFor(() -> buttons.getChildCount() == 9);
        // The third launch button, at index 2, leads to a link that needs a login, so a logged-out
        // user gets the LOGIN access dialog.
        buttons.getChildAt(2).performClick();
        AlertDialog login = dialog(guide, "alertDialog");
        assertEquals(AccessDialogBuilder.Type.LOGIN, ((AccessDialog) guide.getSupportFragmentManager().findFragmentByTag("alertDialog")).getType());
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("nx://login?eventOid=evt-harbor", nextUrl(guide));
    }

    @Test
    public void blockedHiddenAndBadgeAccessGetTheirDialogs() throws Exception {
        GuideActivity guide = openGuide("evt-harbor");
        new AuthenticationHelper().loginCompleteWithTokens("token", "evt-harbor");
        // An empty visible_event_oids leaves the user hidden for evt-harbor, which is why the
        // hidden-attendee check asks them to become visible.
        setUser("visible_event_oids", "");
        AccessHandler accessHandler = AccessHandler.get(guide);

        assertEquals(NavigationAccessController.AuthenticationAction.MUST_BE_VISIBLE_TO_PROCEED,
                accessHandler.handleAccessCheckforHiddenAttendee(SyncableAction.PHOTO, null, "nx://detail"));
        // The guide is reassigned to the recreated activity, but accessHandler still belongs to
        // the first instance.
        guide = controller.recreate().get(); // rotated with the dialog open
        dialog(guide, "alertDialog").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the dialog makes the user visible for the event asynchronously, so the test
        // polls until that happens.
        waitFor(() -> User.getInstance().isVisibleOnAttendeeList("evt-harbor"));

        accessHandler.handleAccessToView("nx://myBadge", null);
        idle();
        assertTrue(guide.getSupportFragmentManager().findFragmentByTag("myBadgeDialog") instanceof MyBadgeDialogFragment);

        // Marking the event blocked and broadcasting userUpdated brings up the revoked dialog. Any
        // later access check then answers REMOVED_FROM_EVENT.
        setUser("blocked_event_oids", "evt-harbor");
        LocalBroadcastManager.getInstance(guide).sendBroadcast(new Intent("com.pelnenix.userUpdated"));
        idle();
        assertNotNull(guide.getSupportFragmentManager().findFragmentByTag(AccessRevokedDialog.FRAGMENT_TAG));
        assertEquals(NavigationAccessController.AuthenticationAction.REMOVED_FROM_EVENT, accessHandler.handleAccess(SyncableAction.LIKE, null, "nx://detail"));
    }

    @Test
    public void detailLinkWithoutTableNameOpensAndLinkWithoutAnAppSaysSo() throws Exception {
        GuideActivity guide = openGuide("evt-harbor");
        // A detail link without a tableName is still started unchanged.
        AccessHandler.get(guide).handleAccessToView("nx://detail?oid=sponsor-lighthouse", null);
        assertEquals("nx://detail?oid=sponsor-lighthouse", nextUrl(guide));

        ContentValues row = new ContentValues();
        row.put("oid", "web");
        row.put("display_name", "Web");
        row.put("app_url", "https://example.org/expo");
        app.getContentResolver().insert(EventContentProvider.buildEntityUri(null, "launch-items").build(), row);
        ViewGroup buttons = guide.findViewById(R.id.cc_event_guide_launcher_button_area);
        waitFor(() -> buttons.getChildCount() == 10);
        // With activity checking on, startActivity throws for an intent that no activity resolves.
        // The https link below then yields the "no results" toast.
        shadowOf(app).checkActivities(true);
        // The Web button is found by its text because its position among the ten buttons is not
        // fixed by the insert.
        for (int i = 0; i < 10; i++) {
            if ("Web".equals(((TextView) buttons.getChildAt(i)).getText().toString())) {
                buttons.getChildAt(i).performClick();
            }
        }
        idle();
        assertEquals(app.getString(R.string.details_no_results_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void networkBroadcastsShowAndHideTheProgressDialog() throws Exception {
        GuideActivity guide = openGuide("evt-harbor");
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(guide);
        // The title extra becomes the progress dialog's message. The finished broadcast later
        // removes the fragment.
        broadcasts.sendBroadcast(new Intent("com.pelnenix.networkActionStarted").putExtra("title", "Saving"));
        idle();
        ThemedProgressDialogFragment progress = (ThemedProgressDialogFragment) guide.getSupportFragmentManager().findFragmentByTag("themed_progress_dialog_fragment");
        assertEquals("Saving", ((TextView) progress.getDialog().findViewById(R.id.message)).getText().toString());
        broadcasts.sendBroadcast(new Intent("com.pelnenix.networkActionFinished"));
        idle();
        assertNull(guide.getSupportFragmentManager().findFragmentByTag("themed_progress_dialog_fragment"));
    }

    @Test
    public void alertDialogRoutesClicksAndProgressDialogShowsPercent() throws Exception {
        GuideActivity guide = openGuide("evt-harbor");
        List<String> clicks = new ArrayList<>();
        // The helper shows the dialog under the "alertDialog" tag and routes each button to the
        // matching listener method.
        AlertDialogFragment.buildAndShowDialog(R.string.access_login_title, R.string.access_login_message, R.string.universal_ok,
                R.string.universal_cancel, guide, new AlertDialogFragment.DialogOnClickListener() {
                    @Override
                    public void doPositiveClick(AlertDialogFragment dialog) {
                        clicks.add("positive");
                    }

                    @Override
                    public void doNegativeClick(AlertDialogFragment dialog) {
                        clicks.add("negative");
                    }
                });
        AlertDialog alert = dialog(guide, "alertDialog");
        assertEquals(guide.getString(R.string.access_login_message), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("[negative]", clicks.toString());

        // In determinate mode, setProgress(40) shows both a percentage and a count out of 100.
        ThemedProgressDialogFragment progress = new ThemedProgressDialogFragment();
        progress.setType(ThemedProgressDialogFragment.Type.DETERMINATE);
        progress.show(guide.getSupportFragmentManager(), "progress");
        idle();
        progress.setProgress(40);
        assertEquals("40%", ((TextView) progress.getDialog().findViewById(R.id.progress_percent)).getText().toString());
        assertEquals("40/100", ((TextView) progress.getDialog().findViewById(R.id.progress_number)).getText().toString());
    }
}
