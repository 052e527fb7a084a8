/*
 * Exercises the game feature against a local hub, with the harbor event synced and selected before
 * each test. Screens are opened through nx urls in the generic drawer host, and waitFor advances
 * the main looper while background work completes. The tests cover the game and leaderboard web
 * pages, the recording of player actions and the achievement they unlock, the debug screen's
 * sections and player reset, and concurrent initialisation. State is shared through the current
 * Player, the GameStore clock and the game tables reached by content resolver queries.
 */
package com.pelnenix.bearing.game;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.TestHub;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.game.model.CategoryModel;
import com.pelnenix.bearing.game.model.GameInfoModel;
import com.pelnenix.bearing.game.model.Player;
import com.pelnenix.bearing.game.model.PlayerAction;
import com.pelnenix.bearing.game.model.PlayerActionModel;
import com.pelnenix.bearing.widget.BaseDrawerOrBottomNavActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import hub.HubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    private HubServer hub;

    @Before
    public void startHub() throws Exception {
        hub = TestHub.start();
        TestHub.syncAndSelect("evt-harbor");
    }

    @After
    public void stopHub() {
        hub.stop();
    }

    private static BaseDrawerOrBottomNavActivity open(String url) {
        Intent intent = new IntentBuilder().buildBaseActivityIntentFromNxUrl(RuntimeEnvironment.getApplication(), url);
        return Robolectric.buildActivity(BaseDrawerOrBottomNavActivity.class, intent).setup().get();
    }

    /** Runs the main looper until the background work has handed its result to it. */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Gives up after ten seconds of real time. Each pass runs looper tasks due within 100 ms
        // of virtual time, checks the condition, then sleeps 20 ms so background threads can post
        // their results.
        for (long end = System.nanoTime() + 10_000_000_000L; System.nanoTime() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.call()) {
                return;
            }
        }
        fail("timed out");
    }

    private static String loadedUrl(Fragment page) {
        // Returns null until the fragment has created its WebView, so callers can treat null as
        // nothing loaded yet.
        return page.getView() == null ? null : shadowOf((WebView) page.getView()).getLastLoadedUrl();
    }

    /**
     * Depth-first search for the first view whose text matches exactly, returning null when no
     * view in the subtree does.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void gamePagesSetTitleRefreshLeaderboardLogViewsAndTakeServerTime() throws Exception {
        // Resetting the adjusted clock to 0 makes the wait below pass only once the game has taken
        // the server time, bringing the adjusted time within a minute of the system clock.
        new GameStore().setAdjustedClock(0);
        BaseDrawerOrBottomNavActivity host = open("nx://game");
        ViewPager pager = host.findViewById(R.id.game_pager);
        assertEquals(2, ((TabLayout) host.findViewById(R.id.game_tabs)).getTabCount());
        assertEquals("Game", host.getTitle().toString());

        // instantiateItem hands back the fragments behind both tabs, so both pages are checked
        // without switching tabs.
        final Fragment gamePage = (Fragment) pager.getAdapter().instantiateItem(pager, 0);
        final Fragment leaderboard = (Fragment) pager.getAdapter().instantiateItem(pager, 1);
        waitFor(() -> loadedUrl(gamePage) != null && loadedUrl(leaderboard) != null
                && Math.abs(new GameStore().getAdjustedTime() - System.currentTimeMillis()) < 60_000);
        assertEquals("http://127.0.0.1:" + hub.getPort() + "/events/evt-harbor/game.html", loadedUrl(gamePage));
        // The game page must be requested with the player's access token as a bearer Authorization
        // header.
        assertEquals("Bearer " + Player.getCurrentPlayer().getAccessToken(),
                shadowOf((WebView) gamePage.getView()).getLastAdditionalHttpHeaders().get("Authorization"));

        // The leaderboard url changed in the game info table must be the one loaded when the
        // leaderboard tab is shown.
        ContentValues moved = new ContentValues();
        moved.put(GameInfoModel.FIELD_LEADERBOARD_URL, "https://game.example/board");
        host.getContentResolver().update(GameInfoModel.URI_GAME_INFO, moved, null, null);
        // Clearing the log first means the page-view match below can only come from switching to
        // the leaderboard.
        ShadowLog.clear();
        pager.setCurrentItem(1);
        assertEquals("Leaderboard", host.getTitle().toString());
        waitFor(() -> "https://game.example/board".equals(loadedUrl(leaderboard)));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("EVENT_PAGE_VIEWED") && log.msg.contains("Leaderboard")));
    }

    @Test
    public void playerActionIsRecordedForThePlayerAndItsAwardShowsASnackbar() throws Exception {
        BaseDrawerOrBottomNavActivity host = open("nx://game");
        waitFor(() -> Player.getCurrentPlayer() != null);
        // the sample rule: viewing the guide three times makes a "Guide Explorer" (a snackbar achievement)
        for (int i = 0; i < 3; i++) {
            host.registerPlayerAction(PlayerAction.TriggerName.VIEW_EVENT_GUIDE);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The snackbar is found by its text anywhere under the window's decor view.
        assertTrue(findText(host.getWindow().getDecorView(), "Achievement unlocked: Guide Explorer") != null);
        // Each call is stored as one row for the current player, so three calls give three rows.
        try (Cursor actions = host.getContentResolver().query(PlayerActionModel.URI_PLAYER_ACTION,
                null, "player_oid = ?", new String[]{Player.getCurrentPlayer().getUUID()}, null)) {
            assertEquals(3, actions.getCount());
        }
    }

    @Test
    public void debugGameScreenShowsPlayerAndGameDataAndResetsThePlayerAfterConfirmation() throws Exception {
        BaseDrawerOrBottomNavActivity game = open("nx://game");
        waitFor(() -> Player.getCurrentPlayer() != null);
        final Player player = Player.getCurrentPlayer();
        // One recorded action must show up on the debug screen as times_completed = 1 for the
        // achievement.
        game.registerPlayerAction(PlayerAction.TriggerName.VIEW_EVENT_GUIDE);

        // The debug screen's results view fills from background queries, so each check waits for
        // the expected text.
        BaseDrawerOrBottomNavActivity debug = open("nx://debugGame");
        final TextView results = debug.findViewById(R.id.results_view);
        waitFor(() -> results.getText().toString().contains("times_completed = 1"));
        assertEquals("UUID: " + player.getUUID(), ((TextView) debug.findViewById(R.id.player_uuid)).getText().toString());
        assertEquals("Access token: " + player.getAccessToken(), ((TextView) debug.findViewById(R.id.player_access_token)).getText().toString());
        assertEquals("Visible: true, opted out: false", ((TextView) debug.findViewById(R.id.player_settings)).getText().toString());
        assertTrue(results.getText().toString().contains("achievement_oid = 'evt-harbor-explorer'"));

        // The spinner positions select sections: 0 holds the player reset, 1 the game data
        // buttons, 2 the leaderboard url and 3 the recorded actions, as the checks after each
        // selection show.
        Spinner sections = debug.findViewById(R.id.section_spinner);
        sections.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        debug.findViewById(R.id.show_game_info_button).performClick();
        waitFor(() -> results.getText().toString().contains("rule_name = 'Explore the guide'"));

        sections.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://127.0.0.1:" + hub.getPort() + "/events/evt-harbor/leaderboard.html",
                ((TextView) debug.findViewById(R.id.leaderboard_url)).getText().toString());

        sections.setSelection(3);
        waitFor(() -> results.getText().toString().contains("type = 'VIEW_EVENT_GUIDE'"));

        // With the category table emptied, the categories query must report no results in a toast.
        debug.getContentResolver().delete(CategoryModel.URI_CATEGORY, null, null);
        sections.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        debug.findViewById(R.id.show_categories_button).performClick();
        waitFor(() -> "No results!".equals(ShadowToast.getTextOfLatestToast()));

        sections.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Reset asks for confirmation, and the last fragment added is taken as the confirmation
        // dialog whose positive button is pressed.
        debug.findViewById(R.id.player_reset_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> fragments = debug.getSupportFragmentManager().getFragments();
        DialogFragment confirm = (DialogFragment) fragments.get(fragments.size() - 1);
        ((AlertDialog) confirm.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After confirming, a current player with a different UUID must exist and no player
        // actions may remain.
        waitFor(() -> Player.getCurrentPlayer() != null && !player.getUUID().equals(Player.getCurrentPlayer().getUUID()));
        try (Cursor actions = debug.getContentResolver().query(PlayerActionModel.URI_PLAYER_ACTION, null, null, null, null)) {
            assertEquals(0, actions.getCount());
        }
    }

    @Test
    public void gameAndLeaderboardPagesOpeningTogetherRegisterOnePlayer() throws Exception {
        // Both tasks initialise the same event at the same time; get() rethrows any failure from
        // either thread.
        Callable<Void> page = () -> {
            Player.initializeForEvent("evt-harbor");
            return null;
        };
        for (Future<Void> registered : Executors.newFixedThreadPool(2).invokeAll(List.of(page, page))) {
            registered.get();
        }
        // The two concurrent calls must leave exactly one player row.
        assertEquals(1, Player.findByCriteria(Player.class, null, null).size());
    }
}
