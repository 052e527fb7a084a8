package com.pelnenix.bearing.client.eventguide.activityfeed;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.TestHub;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.click.CameraHolderFragment;
import com.pelnenix.bearing.client.model.AppSetting;
import com.pelnenix.bearing.client.model.FeedItem;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.socialsharing.views.SocialPostActivity;
import com.pelnenix.bearing.widget.BaseDrawerOrBottomNavActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import hub.HubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityFeedTest {
    private HubServer hub;
    private ActivityController<BaseDrawerOrBottomNavActivity> feedController;

    @Before
    public void forgetFileProviderRoots() throws Exception {
        // FileProvider keeps the first test's files folder; each test has its own
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // FileProvider keeps a static cache of roots; clearing it before every test makes paths
        // resolve under the current test's files folder.
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void stopHub() {
        hub.stop();
    }

    private BaseDrawerOrBottomNavActivity openFeed(String eventOid) throws Exception {
        // Only the first call in a test starts a hub; later calls reuse it, including one the test
        // has restarted on a copy.
        if (hub == null) {
            hub = TestHub.start();
        }
        // Syncs on every call, so data changed on the hub in the meantime is read before the feed
        // opens.
        TestHub.syncAndSelect(eventOid);
        Intent intent = new IntentBuilder().buildBaseActivityIntentFromNxUrl(RuntimeEnvironment.getApplication(), "nx://activityFeed");
        feedController = Robolectric.buildActivity(BaseDrawerOrBottomNavActivity.class, intent).setup();
        BaseDrawerOrBottomNavActivity activity = feedController.get();
        waitFor(() -> activity.findViewById(R.id.activity_feed_progressbar).getVisibility() == View.GONE);
        return activity;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 300 polls 10 ms apart, about 3 seconds, idling the main looper between them; the
        // final assert fails the test if the condition is still false.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.activity_feed_recyclerview);
    }

    private static String row(Activity activity, int position) {
        RecyclerView list = list(activity);
        // Scrolls and lays out first, because findViewHolderForAdapterPosition returns null for a
        // position that has no view.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.feed_item_message)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void broadcast(String action, String extra, FeedItem item) {
        // Sends the item under the given extra key, then idles the main looper so the feed's
        // receiver has run before the caller asserts.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent(action).putExtra(extra, item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A camera app on the device, answering with the given image written to the requested file. */
    private static void installCamera() {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        // Without this entry no app resolves ACTION_IMAGE_CAPTURE, which the tests use as the
        // device having no camera.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    private static void answerCamera(Activity activity, boolean takePhoto) throws Exception {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        if (takePhoto) {
            // Writes the sample photo's bytes to the uri the app put in EXTRA_OUTPUT, as a camera
            // app would; on cancel nothing is written.
            Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
                out.write(Files.readAllBytes(new File(TestHub.SAMPLE_DATA, "events/evt-nax/photos/photo-1.png").toPath()));
            }
        }
        // The result carries no data, so the app must read the photo from the output uri it chose
        // itself.
        shadowOf(activity).receiveResult(request.intent, takePhoto ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void feedShowsTheHubsPagesNewestFirstRefreshesAndFollowsTheBroadcasts() throws Exception {
        BaseDrawerOrBottomNavActivity activity = openFeed("evt-harbor");
        RecyclerView list = list(activity);
        // Page one holds 10 posts; scrolling to the end loads page two, taking the count to 12, so
        // page two holds 2.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("Great keynote this morning!", row(activity, 0));
        assertEquals("Schedule", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.feed_item_entity)).getText().toString());

        // scrolling to the end loads page two
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        assertEquals("See you at next year's summit!", row(activity, 11));

        // back to top shows once scrolled and returns to the top
        list.smoothScrollBy(0, -200);
        // Idles for two seconds so the smooth scroll finishes and the back-to-top button can
        // react.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View backToTop = activity.findViewById(R.id.back_to_top_button);
        assertEquals(View.VISIBLE, backToTop.getVisibility());
        backToTop.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
        assertEquals(View.GONE, backToTop.getVisibility());

        // pull to refresh reloads page one, with a post made meanwhile on top
        postToHub("{\"author_name\":\"Gus\",\"message\":\"Fresh news\"}");
        SwipeRefreshLayout swipe = activity.findViewById(R.id.list_swipe_refresh);
        // The refresh listener is private, so reflection calls it just as a pull gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitFor(() -> !swipe.isRefreshing());
        // A refresh reloads only page one, so the count is back to 10, with the newest post first.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("Fresh news", row(activity, 0));

        // like / flag changes replace the row, a deletion removes it
        broadcast("com.pelnenix.activityfeed.feedItemLikeChanged", "changedFeedItemLike",
                new FeedItem("feed-12", "Ana Ruiz", "Great keynote, liked", null, null, null));
        // feed-12 is at position 1 after the refresh; each broadcast item replaces that row in
        // place.
        assertEquals("Great keynote, liked", row(activity, 1));
        broadcast("com.pelnenix.activityfeed.feedItemFlagChanged", "changedFeedItemFlag",
                new FeedItem("feed-12", "Ana Ruiz", "Flagged", null, null, null));
        assertEquals("Flagged", row(activity, 1));
        broadcast("com.pelnenix.activityfeed.feedItemDeleted", "changedFeedItemDeleted", new FeedItem("feed-12", null, null, null, null, null));
        // Deleting feed-12 moves the next post up into position 1.
        assertEquals("Who is going to the harbor walk?", row(activity, 1));
        // a post not loaded here leaves the list as it is
        broadcast("com.pelnenix.activityfeed.feedItemLikeChanged", "changedFeedItemLike", new FeedItem("feed-99", null, "Elsewhere", null, null, null));
        broadcast("com.pelnenix.activityfeed.feedItemDeleted", "changedFeedItemDeleted", new FeedItem("feed-99", null, null, null, null, null));
        // feed-99 is not in the list, so neither broadcast changes it: the count stays at 9, the
        // 10 loaded minus the one deleted.
        assertEquals(9, list.getAdapter().getItemCount());

        // a shared post or an updated user reloads the first page
        postToHub("{\"author_name\":\"Hal\",\"message\":\"Shared\"}");
        // A shared post and an updated user each reload page one; the reload is asynchronous, so
        // the test polls for the new top row.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.pelnenix.socialPostShared"));
        waitFor(() -> "Shared".equals(row(activity, 0)));
        postToHub("{\"author_name\":\"Ida\",\"message\":\"After update\"}");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.pelnenix.userUpdated"));
        waitFor(() -> "After update".equals(row(activity, 0)));
    }

    private void postToHub(String post) throws Exception {
        // Posts to the hub's feed for evt-harbor through the app's HTTP client, which sends to the
        // hub base URL that TestHub set.
        com.pelnenix.bearing.net.httpclient.CompassHttpClient.getInstance().request("POST", "feed/evt-harbor", null, post.getBytes("UTF-8"));
    }

    @Test
    public void loginRequiredWhereAskedEmptyFeedOffersAPostAndSharingDisabledOffersNotifications() throws Exception {
        AppSetting.saveSettingValueForName("true", "activity_feed_require_login");
        BaseDrawerOrBottomNavActivity loggedOut = openFeed("evt-harbor");
        assertEquals(0, list(loggedOut).getAdapter().getItemCount());
        assertEquals(loggedOut.getString(R.string.activity_feed_login_required_empty_set_title), text(loggedOut, R.id.empty_list_title));
        loggedOut.findViewById(R.id.empty_list_action_button).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString().startsWith("nx://login"));

        // a hub where the event has no posts yet and another event does not share
        AppSetting.saveSettingValueForName("false", "activity_feed_require_login");
        // Restarted on a temporary copy, so deleting and rewriting files leaves the sample data as
        // it was; without feed/evt-harbor.json the feed is empty, and evt-nax gets
        // social_sharing_disabled.
        hub.stop();
        hub = TestHub.startOnCopy();
        new File(hub.getDataDir(), "feed/evt-harbor.json").delete();
        Files.write(new File(hub.getDataDir(), "events/evt-nax/event_settings.json").toPath(),
                "[{\"oid\": \"s1\", \"name\": \"social_sharing_disabled\", \"value\": \"true\"}]".getBytes("UTF-8"));

        // posting runs the access check: logged out, it asks for a login
        BaseDrawerOrBottomNavActivity empty = openFeed("evt-harbor");
        assertEquals(empty.getString(R.string.activity_feed_enabled_all_activity_empty_set_title), text(empty, R.id.empty_list_title));
        // While logged out, the post action starts no activity and shows a dialog fragment
        // instead.
        empty.findViewById(R.id.empty_list_action_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(empty).getNextStartedActivity());
        assertTrue(empty.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof DialogFragment));
        // Once logged in, the same button opens SocialPostActivity with the activity-feed context.
        new AuthenticationHelper().loginCompleteWithTokens("token", "evt-harbor");
        empty.findViewById(R.id.empty_list_action_button).performClick();
        Intent post = shadowOf(empty).getNextStartedActivity();
        assertEquals(SocialPostActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("ACTION_CONTEXT_ACTIVITY_FEED", post.getStringExtra("ACTION_CONTEXT"));

        BaseDrawerOrBottomNavActivity disabled = openFeed("evt-nax");
        // Where sharing is disabled, the empty feed offers notifications, passing "notifications"
        // as the fragment extra.
        assertEquals(disabled.getString(R.string.activity_feed_disabled_empty_title), text(disabled, R.id.empty_list_title));
        disabled.findViewById(R.id.empty_list_action_button).performClick();
        Intent notifications = shadowOf(disabled).getNextStartedActivity();
        assertEquals("nx://notifications", notifications.getDataString());
        assertEquals("notifications", notifications.getStringExtra("fragment"));

        // signed in, the empty feed coming back to the front loads again and ends its spinner
        feedController.pause().stop().start().resume();
        // Bringing the empty feed back to the front loads it again, and the spinner must end.
        waitFor(() -> disabled.findViewById(R.id.activity_feed_progressbar).getVisibility() == View.GONE);
    }

    @Test
    public void postWithACameraPhotoReachesTheHubAndShowsInTheFeed() throws Exception {
        // The camera must be registered before the post screen opens for the add-photo button to
        // use it.
        installCamera();
        new AuthenticationHelper().loginCompleteWithTokens("token", "evt-harbor");
        BaseDrawerOrBottomNavActivity feed = openFeed("evt-harbor");
        shadowOf(feed).clickMenuItem(R.id.activity_feed_post);
        Intent postIntent = shadowOf(feed).getNextStartedActivity();
        SocialPostActivity post = Robolectric.buildActivity(SocialPostActivity.class, postIntent).setup().get();
        // Paused as it would be under the post dialog; resuming it after sending triggers the
        // reload that shows the new post.
        feedController.pause(); // under the post dialog

        View photo = post.findViewById(R.id.social_post_photo);
        assertEquals(View.GONE, photo.getVisibility());
        post.findViewById(R.id.social_post_add_photo).performClick();
        answerCamera(post, true);
        assertEquals(View.VISIBLE, photo.getVisibility());
        // Removing the photo hides it again, and a second photo is taken before the post is sent.
        post.findViewById(R.id.social_post_remove_photo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, photo.getVisibility());
        post.findViewById(R.id.social_post_add_photo).performClick();
        answerCamera(post, true);

        ((EditText) post.findViewById(R.id.social_post_message)).setText("Sunset at the pier");
        post.findViewById(R.id.social_post_send).performClick();
        waitFor(post::isFinishing);
        feedController.resume();
        // The sent post must come back from the hub at the top of the feed, with its photo shown.
        waitFor(() -> list(feed).getAdapter().getItemCount() > 0 && "Sunset at the pier".equals(row(feed, 0)));
        assertEquals(View.VISIBLE, list(feed).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.feed_item_photo).getVisibility());
    }

    @Test
    public void cameraHolderHandsThePhotoToItsHostOrReportsCancel() throws Exception {
        // This test does not use openFeed, so it starts the hub and syncs by itself.
        hub = TestHub.start();
        TestHub.syncAndSelect("evt-harbor");
        Intent cameraPost = new IntentBuilder().buildBaseActivityIntentFromNxUrl(RuntimeEnvironment.getApplication(), "nx://socialpost?camera=1");

        // no camera app: cancelled at once
        SocialPostActivity noCamera = Robolectric.buildActivity(SocialPostActivity.class, cameraPost).setup().get();
        // With no camera app installed, nothing is requested and the add-photo button stays
        // visible.
        assertNull(shadowOf(noCamera).getNextStartedActivityForResult());
        assertEquals(View.VISIBLE, noCamera.findViewById(R.id.social_post_add_photo).getVisibility());

        installCamera();
        // Each activity is built from its own copy of the intent.
        SocialPostActivity taken = Robolectric.buildActivity(SocialPostActivity.class, new Intent(cameraPost)).setup().get();
        // A CameraHolderFragment tagged "camera" makes the capture request on the post screen's
        // behalf.
        assertTrue(taken.getSupportFragmentManager().findFragmentByTag("camera") instanceof CameraHolderFragment);
        answerCamera(taken, true);
        // The photo uri handed back is stored as the photo_uri extra on the activity's intent, and
        // its file exists on disk.
        assertTrue(new File(((Uri) taken.getIntent().getParcelableExtra("photo_uri")).getPath()).exists());
        assertEquals(View.VISIBLE, taken.findViewById(R.id.social_post_photo).getVisibility());

        SocialPostActivity cancelled = Robolectric.buildActivity(SocialPostActivity.class, new Intent(cameraPost)).setup().get();
        answerCamera(cancelled, false);
        // A cancelled capture leaves no photo_uri extra, and the add-photo button stays visible.
        assertFalse(cancelled.getIntent().hasExtra("photo_uri"));
        assertEquals(View.VISIBLE, cancelled.findViewById(R.id.social_post_add_photo).getVisibility());
    }
}
