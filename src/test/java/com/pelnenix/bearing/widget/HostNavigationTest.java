/*
 * Checks routing through nx urls. IntentBuilder turns a url into an intent for the guide or for
 * the generic host, and the host looks the screen name up in IntentBuilder.SCREENS and shows that
 * fragment with the url's query values as arguments. Web urls become browser intents, while other
 * schemes and null are rejected with NullIntentException. Tests that need an event insert it into
 * the app database and select it before opening any screen.
 */
package com.pelnenix.bearing.widget;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.navigation.access.NullIntentException;
import com.pelnenix.bearing.game.model.PlayerAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HostNavigationTest {

    /**
     * An empty fragment registered under a screen name, giving a routed url a known target.
     */
    public static class RoutedScreen extends Fragment {
    }

    private Intent intentFor(String url) {
        return new IntentBuilder().buildBaseActivityIntentFromNxUrl(RuntimeEnvironment.getApplication(), url);
    }

    @Test
    public void eventGuideUrlOpensGuideWhichOpensTheNextUrlInTheGenericHost() {
        // Registering the name lets the nx url below resolve to RoutedScreen.
        IntentBuilder.SCREENS.put("routedScreen", RoutedScreen.class);
        // without a selected event the guide's side menu sends the user to the event directory
        SyncObject.getDatabase(DBContext.DBContextType.APP).execSQL("INSERT INTO events (oid, name) VALUES ('e1', 'Expo')");
        Event.setSelectedEvent("e1");
        Intent guideIntent = intentFor("nx://eventGuide");
        assertEquals(GuideActivity.class.getName(), guideIntent.getComponent().getClassName());

        // as the splash does when it has a url to open next
        guideIntent.setData(Uri.parse("nx://routedScreen?oid=42"));
        guideIntent.putExtra("oid", "stale");
        guideIntent.putExtra("launch_item_display_name", "Sponsors");
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get();
        assertNotNull(guide.findViewById(R.id.drawer_layout));

        // The guide passes its data url on by starting the generic host.
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(BaseDrawerOrBottomNavActivity.class.getName(), next.getComponent().getClassName());
        BaseDrawerOrBottomNavActivity host = Robolectric.buildActivity(BaseDrawerOrBottomNavActivity.class, next).setup().get();
        Fragment screen = host.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(screen instanceof RoutedScreen);
        assertEquals("42", screen.getArguments().getString("oid"));
        assertEquals("Sponsors", screen.getArguments().getString("launch_item_display_name"));
        assertEquals("Sponsors", host.getTitle().toString());
    }

    @Test
    public void unknownNxUrlClosesTheHostWithAMessage() {
        // A screen name that was never registered makes the host finish and toast the not-found
        // string.
        ActivityController<BaseDrawerOrBottomNavActivity> controller =
                Robolectric.buildActivity(BaseDrawerOrBottomNavActivity.class, intentFor("nx://noSuchScreen")).setup();
        assertTrue(controller.get().isFinishing());
        assertEquals(controller.get().getString(R.string.nav_screen_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlyWebUrlsGetABrowserIntent() throws NullIntentException {
        Intent web = new IntentBuilder().buildIntentFromUrl(RuntimeEnvironment.getApplication(), "https://example.org/a");
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://example.org/a", web.getDataString());
        // Each of these must throw; reaching fail means an intent was built.
        for (String url : new String[]{"nx://sponsors", "mailto:a@example.org", null}) {
            try {
                new IntentBuilder().buildIntentFromUrl(RuntimeEnvironment.getApplication(), url);
                fail(url);
            } catch (NullIntentException expected) {
            }
        }
    }

    @Test
    public void playerActionIsRecordedAndCompletesItsAchievement() {
        SyncObject.getDatabase(DBContext.DBContextType.APP).execSQL("INSERT INTO events (oid, name) VALUES ('e1', 'Expo')");
        Event.setSelectedEvent("e1");
        SQLiteDatabase db = Event.getSelectedEvent().getDatabase();
        // The achievement needs two completions, and the rule ties guide views to it.
        db.execSQL("INSERT INTO achievements (oid, name, times_to_complete, type) VALUES ('a1', 'Explorer', 2, 0)");
        db.execSQL("INSERT INTO rule_actions (oid, type, achievement_completed_next_oid) VALUES ('r1', 'VIEW_EVENT_GUIDE', 'a1')");

        // the guide's launch area records the first view of the guide
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, intentFor("nx://eventGuide")).setup().get();
        // After the launch records the first view, one of the two needed, no toast has been shown
        // yet.
        assertNull(ShadowToast.getLatestToast());

        // The second view reaches the count of 2, so the achievement completes and is toasted.
        guide.registerPlayerAction(PlayerAction.TriggerName.VIEW_EVENT_GUIDE);
        TextView toast = (TextView) ShadowToast.getLatestToast().getView();
        assertEquals("Achievement unlocked: Explorer", toast.getText().toString());
        // Two rows exist for the event, and the newer one carries the completed achievement's oid.
        try (Cursor actions = db.rawQuery("SELECT achievement_completed_oid FROM player_actions WHERE event_oid = 'e1' ORDER BY rowid", null)) {
            assertEquals(2, actions.getCount());
            actions.moveToLast();
            assertEquals("a1", actions.getString(0));
        }
    }
}
