package com.pelnenix.bearing.client.eventguide.gallery;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.TestHub;
import com.pelnenix.bearing.client.model.Asset;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.util.resource.loadable.SizedLoadable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import hub.HubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
    /**
     * The gallery item is named by table and oid; each test appends a galleryMode or currentPhoto
     * parameter with '&'.
     */
    private static final String ITEM = "nx://gallery?tableName=launch_items&oid=evt-nax-gallery";

    private HubServer hub;

    @Before
    public void startHub() throws Exception {
        // The hub has to run before syncAndSelect, because the sync pulls the event's data from
        // it.
        hub = TestHub.start();
        TestHub.syncAndSelect("evt-nax");
    }

    @After
    public void stopHub() {
        hub.stop();
    }

    private static ActivityController<GalleryDispatchActivity> open(String url) {
        Intent intent = new IntentBuilder().buildBaseActivityIntentFromNxUrl(RuntimeEnvironment.getApplication(), url);
        // setup() drives the activity through create, start and resume, so its views and fragments
        // exist when this returns.
        return Robolectric.buildActivity(GalleryDispatchActivity.class, intent).setup();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 500 rounds, about five seconds. The sleep lets background threads
        // progress, and idling the main looper runs the callbacks they posted.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checks the condition one last time, so the test fails if it never became true within the
        // rounds.
        assertTrue(condition.getAsBoolean());
    }

    /** The gallery's page showing the asset. */
    private static GalleryDetailFragment.ImageGalleryViewFragment page(GalleryDispatchActivity activity, String assetOid) {
        // Pages are children of the fragment tagged centerFragment. A page is matched by the oid
        // of the Asset in its "currentPhoto" argument, so an asset whose page the pager has not
        // created throws below.
        for (Fragment fragment : activity.getSupportFragmentManager().findFragmentByTag("centerFragment").getChildFragmentManager().getFragments()) {
            if (fragment instanceof GalleryDetailFragment.ImageGalleryViewFragment
                    && assetOid.equals(((Asset) fragment.getArguments().getParcelable("currentPhoto")).getOid())) {
                return (GalleryDetailFragment.ImageGalleryViewFragment) fragment;
            }
        }
        throw new AssertionError("no page for " + assetOid);
    }

    /** loadData reads its data as a url, where a '#' ends the page. */
    private static String shownHtml(WebView webView) {
        // A load with a base URL wins whenever one happened, even if loadData was called after it.
        // Otherwise the plain loadData text is cut at its first '#'.
        return shadowOf(webView).getLastLoadDataWithBaseURL() != null ? shadowOf(webView).getLastLoadDataWithBaseURL().data
                : shadowOf(webView).getLastLoadData().data.split("#")[0];
    }

    private static boolean logged(String text) {
        // Matches any captured log message that contains the text, not only whole messages.
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(text));
    }

    @Test
    public void gridShowsTheItemsPhotosAndATapOpensDetailAtThatPhoto() {
        GalleryDispatchActivity activity = open(ITEM + "&galleryMode=GRID").get();
        RecyclerView grid = activity.findViewById(R.id.gallery_grid);
        // The synced item has three photos, and the title comes from the cc_gallery string.
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals(activity.getString(R.string.cc_gallery), activity.getTitle());

        // Position 1 is the second cell, so the started detail intent must carry photo-2 plus the
        // full list of three photos.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryMode.DETAIL, GalleryMode.fromString(detail.getStringExtra("galleryMode")));
        assertEquals("photo-2", ((Asset) detail.getParcelableExtra("currentPhoto")).getOid());
        assertEquals(3, detail.getParcelableArrayListExtra("allPhotos").size());
    }

    @Test
    public void detailStartsAtThePhotoDownloadsItShowsItAndLogsEachPhotoViewed() throws Exception {
        GalleryDispatchActivity activity = open(ITEM + "&currentPhoto=photo-2").get();
        ViewPager pager = activity.findViewById(R.id.pager);
        // currentPhoto=photo-2 is the second photo, so the zero-based pager index is 1.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(logged("asset photo-2"));

        SizedLoadable photo = Asset.findFirstByOid(Asset.class, "photo-2").getFullLoadable();
        // The WebView is checked only after the full-size file exists on disk, because the page
        // shows it only once the download is done.
        waitFor(() -> new File(photo.getAssetPath()).exists());
        WebView webView = page(activity, "photo-2").getView().findViewById(R.id.cc_event_guide_detail_gallery_image);
        waitFor(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
        // The img src is the bare asset name rather than the full asset path.
        assertTrue(shownHtml(webView).contains("<img src=\"" + photo.getAssetName() + "\""));

        // Moving the pager to index 2 shows photo-3, which must log its own view.
        pager.setCurrentItem(2);
        assertTrue(logged("asset photo-3"));
    }

    @Test
    public void withoutNetworkOrWhenTheDownloadFailsThePhotoCouldNotBeDownloaded() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be put back later; a null active network
        // makes the app see no connection.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        GalleryDispatchActivity offline = open(ITEM + "&currentPhoto=photo-1").get();
        WebView offlineView = page(offline, "photo-1").getView().findViewById(R.id.cc_event_guide_detail_gallery_image);
        assertTrue(shownHtml(offlineView).contains("Image could not be downloaded"));
        // Offline, the error page is shown and no full-size file is written.
        assertFalse(Asset.findFirstByOid(Asset.class, "photo-1").getFullLoadable().exists());

        // back online, but the hub has no such file
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Moving the photo out of the hub's data dir makes the hub unable to serve it while the
        // network is up. The finally block moves it back even if an assertion fails.
        new File(hub.getDataDir(), "events/evt-nax/photos/photo-3.png").renameTo(new File(hub.getDataDir(), "photo-3.moved"));
        try {
            GalleryDispatchActivity failed = open(ITEM + "&currentPhoto=photo-3").get();
            WebView failedView = page(failed, "photo-3").getView().findViewById(R.id.cc_event_guide_detail_gallery_image);
            // The failure page arrives through plain loadData, so the wait checks that call rather
            // than the base-URL one.
            waitFor(() -> shadowOf(failedView).getLastLoadData() != null);
            assertTrue(shownHtml(failedView).contains("Image could not be downloaded"));
        } finally {
            new File(hub.getDataDir(), "photo-3.moved").renameTo(new File(hub.getDataDir(), "events/evt-nax/photos/photo-3.png"));
        }
    }

    @Test
    public void aLongCaptionIsCutToTwoLinesAndATapExpandsAndCollapsesIt() throws Exception {
        GalleryDispatchActivity activity = open(ITEM + "&currentPhoto=photo-1").get();
        String caption = Asset.findFirstByOid(Asset.class, "photo-1").getCaption();
        TextView captionView = page(activity, "photo-1").getView().findViewById(R.id.cc_event_guide_detail_gallery_image_caption);
        String more = activity.getString(R.string.gallery_show_more);
        // The caption is cut and gains the show-more suffix only after layout, so the test waits
        // for the suffix before counting lines.
        waitFor(() -> captionView.getText().toString().endsWith(more));
        assertTrue(captionView.getLineCount() <= 2);

        captionView.performClick();
        // Idling a second of looper time lets the posted expand work finish before the text is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(caption, captionView.getText().toString());
        assertTrue(captionView.getLineCount() > 2);

        captionView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A second tap collapses the caption back to the cut text with the suffix.
        assertTrue(captionView.getText().toString().endsWith(more));
    }

    @Test
    public void thePhotoListSurvivesRotation() {
        ActivityController<GalleryDispatchActivity> controller = open(ITEM + "&currentPhoto=photo-3");
        // recreate() stands for a rotation. The rebuilt pager must still hold three pages, at
        // index 2 for photo-3, with that page visible.
        controller.recreate();
        GalleryDispatchActivity activity = controller.get();
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.VISIBLE, page(activity, "photo-3").getView().getVisibility());
    }
}
