package com.pelnenix.bearing.client.eventguide.sponsors;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.TestHub;
import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.eventguide.traveldata.view.fragment.TravelDataFragment;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.socialsharing.handlers.SocialSharingHandler;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.bearing.widget.BaseDrawerOrBottomNavActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import hub.HubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sponsors, travel data, the map and the list bases, each opened by its nx:// url over synced hub data.
 */
@RunWith(RobolectricTestRunner.class)
public class SponsorsTest {
    private HubServer hub;
    /**
     * Replaced by every open and by the fresh activity built in the map restore test, so screen()
     * reads the newest activity.
     */
    private ActivityController<BaseDrawerOrBottomNavActivity> controller;

    @Before
    public void setUp() throws Exception {
        hub = TestHub.start();
        TestHub.syncAndSelect("evt-harbor");
    }

    @After
    public void tearDown() {
        hub.stop();
    }

    private Fragment open(String url) {
        Intent intent = new IntentBuilder().buildBaseActivityIntentFromNxUrl(RuntimeEnvironment.getApplication(), url);
        controller = Robolectric.buildActivity(BaseDrawerOrBottomNavActivity.class, intent).setup();
        return screen();
    }

    private Fragment screen() {
        // The screen is the fragment placed in content_frame.
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static void settle(BooleanSupplier done) throws InterruptedException {
        // Up to 300 rounds, about three seconds. Unlike a sleep-first loop, each round idles the
        // looper before it sleeps.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static void layout(View view) {
        // Sets an exact 480 by 800 size so lists create rows for their visible positions before
        // getChildAt is read.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    private static List<String> texts(ViewGroup group, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            // textId 0 means each child is itself a TextView, as the map markers are; otherwise
            // the text view is looked up inside each row. A child without a TextView there fails
            // the cast.
            View child = textId == 0 ? group.getChildAt(i) : group.getChildAt(i).findViewById(textId);
            texts.add(((TextView) child).getText().toString());
        }
        return texts;
    }

    @Test
    public void sponsorsAreSortedByPositionThenNameAndATapOpensTheSponsor() throws Exception {
        final RecyclerView list = (RecyclerView) open("nx://sponsors").getView();
        settle(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        layout(list);
        // Beta and zeta come before Acme and alpha, so the sort key placed ahead of the name
        // splits the list first.
        assertEquals(List.of("Beta Shipping", "zeta Logistics", "Acme Cranes", "alpha Marine"), texts(list, R.id.sponsor_name));

        list.getChildAt(0).performClick();
        // The first row is sp-beta and opens its detail url by table and oid.
        assertEquals("nx://detail?tableName=sponsors&oid=sp-beta", shadowOf(controller.get()).getNextStartedActivity().getDataString());
    }

    @Test
    public void sponsorIsNamedInItsDetailAndWhereANoteOrPostNamesIt() throws Exception {
        open("nx://detail?tableName=sponsors&oid=sp-beta");
        settle(() -> "Beta Shipping".contentEquals(controller.get().getTitle()));
        // getSharedItemName must give the same sponsor name the detail title shows.
        assertEquals("Beta Shipping", SocialSharingHandler.getSharedItemName("sponsors", "sp-beta"));
    }

    private ListView page(int position) {
        ViewPager pager = screen().getView().findViewById(R.id.pager);
        // Asks the pager's adapter for the fragment at the position and takes its ListView.
        return ((TravelDataFragment) pager.getAdapter().instantiateItem(pager, position)).getListView();
    }

    private static String rowTitle(ListView list, int row) {
        layout(list);
        // List children cover only the visible rows, so the child index is row minus the first
        // visible position; for example, row 1 with first visible 0 is child 1.
        return ((TextView) list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(android.R.id.text1)).getText().toString();
    }

    @Test
    public void travelDataShowsFlightsFirstAndKeepsTheTabAcrossRotation() throws Exception {
        Fragment tabs = open("nx://travelData");
        final ViewPager pager = tabs.getView().findViewById(R.id.pager);
        settle(() -> pager.getAdapter().getCount() == 2);
        TabLayout tabLayout = tabs.getView().findViewById(R.id.tab_layout);
        assertEquals("Flights", tabLayout.getTabAt(0).getText().toString());
        assertEquals("Hotels", tabLayout.getTabAt(1).getText().toString());
        assertEquals(View.VISIBLE, tabLayout.getVisibility());
        // The tabs are Flights then Hotels, with the strip visible, and row 1 of the flights page
        // is checked.
        assertEquals("Blue Air BA 210", rowTitle(page(0), 1));

        pager.setCurrentItem(1);
        // The Hotels tab is selected before recreating, and the restored pager must return to
        // index 1.
        controller.recreate();
        final ViewPager restored = screen().getView().findViewById(R.id.pager);
        settle(() -> restored.getAdapter().getCount() == 2 && restored.getCurrentItem() == 1);
        assertEquals("Harbor View Hotel", rowTitle(page(1), 1));
    }

    @Test
    public void travelListKeepsItsPositionAndFastScrollAcrossRecreation() throws Exception {
        // Adds 60 more flights so the list is long enough to scroll to position 20 and use fast
        // scroll.
        for (int i = 0; i < 60; i++) {
            ContentValues row = new ContentValues();
            row.put("oid", "fl-extra-" + i);
            row.put("flight_number", "X " + i);
            row.put("departure_time", "2026-06-" + (10 + i));
            row.put("updated_at", 0);
            Event.getSelectedEvent().getDatabase().insert("flight_itineraries", null, row);
        }
        final ViewPager pager = open("nx://travelData").getView().findViewById(R.id.pager);
        settle(() -> pager.getAdapter().getCount() == 2);
        ListView flights = page(0);
        assertTrue(flights.isFastScrollEnabled());
        flights.setSelection(20);
        // Idling applies the selection before recreate() saves the list's state.
        shadowOf(Looper.getMainLooper()).idle();

        controller.recreate();
        final ViewPager restored = screen().getView().findViewById(R.id.pager);
        settle(() -> restored.getAdapter().getCount() == 2);
        // The restored flights list must start at row 20 again.
        assertEquals(20, page(0).getFirstVisiblePosition());
    }

    @Test
    public void travelDataWithOnlyHotelsHasOnePageAndNoTabStrip() throws Exception {
        // Deleting every flight leaves only hotels, so there is one page titled Hotels and the tab
        // strip is gone.
        Event.getSelectedEvent().getDatabase().delete("flight_itineraries", null, null);
        Fragment tabs = open("nx://travelData");
        final ViewPager pager = tabs.getView().findViewById(R.id.pager);
        settle(() -> pager.getAdapter().getCount() == 1);
        assertEquals("Hotels", pager.getAdapter().getPageTitle(0).toString());
        assertEquals(View.GONE, tabs.getView().findViewById(R.id.tab_layout).getVisibility());
    }

    @Test
    public void mapShowsItsLocationsSearchesThemAndReloadsOnChange() throws Exception {
        Fragment map = open("nx://map?oid=map-venue");
        ViewGroup markers = map.getView().findViewById(R.id.map_markers);
        assertEquals("Venue Map", controller.get().getTitle().toString());
        // Markers are TextViews in the map's location order, and the footer is visible for this
        // event.
        assertEquals(List.of("Hall A", "Hall B", "Dockside Cafe"), texts(markers, 0));
        assertEquals(View.VISIBLE, map.getView().findViewById(R.id.cc_event_map_footer_container).getVisibility());

        SearchView search = (SearchView) shadowOf(controller.get()).getOptionsMenu().findItem(R.id.action_search).getActionView();
        // Submitting "hall" keeps "Hall A" and "Hall B", so the match ignores case.
        search.setQuery("hall", true);
        assertEquals(List.of("Hall A", "Hall B"), texts(markers, 0));
        // Back first closes the search and brings back all three markers instead of finishing the
        // activity.
        controller.get().onBackPressed();
        assertFalse(controller.get().isFinishing());
        assertEquals(3, markers.getChildCount());

        ContentValues pier = new ContentValues();
        pier.put("oid", "loc-pier");
        pier.put("map_oid", "map-venue");
        pier.put("name", "Pier 4");
        // Inserting through the content provider's locations uri must make the map reload to four
        // markers without reopening.
        controller.get().getContentResolver().insert(EventContentProvider.buildEntityUri(null, "locations").build(), pier);
        settle(() -> markers.getChildCount() == 4);

        // restored in a new process: the markers come from the map again
        Bundle saved = new Bundle();
        // Saves state and builds a new activity from the same intent and bundle, standing for
        // process death. The four markers must then come from loading the map again.
        controller.pause().stop().saveInstanceState(saved);
        controller = Robolectric.buildActivity(BaseDrawerOrBottomNavActivity.class, controller.getIntent()).setup(saved);
        assertEquals(4, ((ViewGroup) screen().getView().findViewById(R.id.map_markers)).getChildCount());
    }

    @Test
    public void mapSearchOpensAtTheFirstTapFindsLocationsAndStaysOpenAcrossRecreation() {
        Fragment map = open("nx://map?oid=map-venue");
        MenuItem search = shadowOf(controller.get()).getOptionsMenu().findItem(R.id.action_search);
        // One expand call must leave the search open; idling runs the work it posts.
        search.expandActionView();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(search.isActionViewExpanded());
        ((SearchView) search.getActionView()).setQuery("dock", true);
        assertEquals(List.of("Dockside Cafe"), texts((ViewGroup) map.getView().findViewById(R.id.map_markers), 0));

        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // The search action view must still be expanded after recreation.
        assertTrue(shadowOf(controller.get()).getOptionsMenu().findItem(R.id.action_search).isActionViewExpanded());
    }

    @Test
    public void mapSelectsGivenLocationsAndHidesTheFooterWithoutMyStuff() {
        // Turns my stuff off in the app database, and refresh() makes the selected event reflect
        // that before the map opens.
        SyncObject.getDatabase(DBContext.DBContextType.APP).execSQL("UPDATE events SET my_stuff_enabled = 0");
        Event.refresh();
        // locationOids limits the markers to loc-cafe, and without my stuff the footer is hidden.
        Fragment map = open("nx://map?oid=map-venue&locationOids=loc-cafe");
        assertEquals(List.of("Dockside Cafe"), texts((ViewGroup) map.getView().findViewById(R.id.map_markers), 0));
        assertEquals(View.GONE, map.getView().findViewById(R.id.cc_event_map_footer_container).getVisibility());
    }

    @Test
    public void notificationsListNewestFirstAndKeepsItsPositionAcrossRecreation() throws Exception {
        // Adds 30 older notifications with created_at 0 to 29; the synced "Keynote moved" must
        // still be first, since the list is newest first.
        for (int i = 0; i < 30; i++) {
            ContentValues row = new ContentValues();
            row.put("oid", "old-" + i);
            row.put("title", "Old " + i);
            row.put("created_at", i);
            Event.getSelectedEvent().getDatabase().insert("notifications", null, row);
        }
        Fragment notifications = open("nx://notifications");
        final RecyclerView list = notifications.getView().findViewById(R.id.recycler_list);
        settle(() -> list.getAdapter() != null);
        // The progress indicator is hidden once the list is loaded.
        assertEquals(View.GONE, notifications.getView().findViewById(R.id.progress_indicator).getVisibility());
        layout(list);
        assertEquals("Keynote moved", ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());

        ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(20, 0);
        // Lays out again after the scroll, so the position is applied before recreate() saves it.
        layout(list);
        controller.recreate();
        final RecyclerView restored = screen().getView().findViewById(R.id.recycler_list);
        settle(() -> restored.getAdapter() != null);
        layout(restored);
        // The restored list must start at item 20 again.
        assertEquals(20, ((LinearLayoutManager) restored.getLayoutManager()).findFirstVisibleItemPosition());
    }
}
