/*
 * Tests the launcher splash screen end to end. launch starts a test hub, syncs and selects an
 * event, resolves the package's launch intent, and builds the activity from it. The tests then
 * advance the main looper's clock with openedAfter to measure when the splash opens the guide and
 * what it passes along. The cases are: a theme image already in app storage, an event with no
 * theme image that shows the bundled splash, a theme image fetched from its URI, and the retained
 * bitmap cache answering from memory and then from disk. The hub that launch started is stopped
 * after each test.
 */
package com.pelnenix.bearing.client.global.controller;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.TestHub;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.util.cache.BitmapsCacheRetainFragment;
import com.pelnenix.bearing.client.util.file.FileManager;
import com.pelnenix.bearing.client.util.file.FilesystemUtil;
import com.pelnenix.bearing.widget.GuideActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import hub.HubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode gives bitmaps real decoded pixels, so getPixel in the bundled-splash test
 * reads an actual colour.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// the splash measures its wait with System.currentTimeMillis, which follows the looper's clock once instrumented
@Config(instrumentedPackages = "com.pelnenix.bearing.client.global.controller")
public class SplashTest {
    /**
     * Set only by launch, so stopHub skips it when a test failed before launching.
     */
    private HubServer hub;
    /**
     * Kept so a test can drive the activity's lifecycle, as the pause and resume step does.
     */
    private ActivityController<SplashController> controller;

    @After
    public void stopHub() {
        if (hub != null) {
            hub.stop();
        }
    }

    private SplashController launch(String eventOid) throws Exception {
        hub = TestHub.start();
        TestHub.syncAndSelect(eventOid);
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Guards that the test builds the activity the manifest actually names as the launcher
        // entry.
        assertEquals(SplashController.class.getName(), launcher.getComponent().getClassName());
        controller = Robolectric.buildActivity(SplashController.class, launcher).setup();
        return controller.get();
    }

    /**
     * Returns null while no drawable is set. Any drawable that is not a BitmapDrawable would throw
     * here.
     */
    private static Bitmap shownBitmap(SplashController splash) {
        ImageView image = splash.findViewById(R.id.view_splash_image_event);
        return image.getDrawable() == null ? null : ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /**
     * idleFor runs every task that falls due in the advanced window. getNextStartedActivity
     * consumes the intent it returns, so consecutive calls measure cumulative time: 1400 ms and
     * then 100 more reach 1500 ms.
     */
    private static Intent openedAfter(SplashController splash, long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void eventSplashShowsThemeImageWaitsEventIntervalThenOpensEventGuide() throws Exception {
        // the theme image "evt-harbor/splash.png" as kept in app storage
        FilesystemUtil.saveDataToFile(Files.readAllBytes(new File(TestHub.SAMPLE_DATA, "events/evt-harbor/splash.png").toPath()),
                FileManager.getAppAbsoluteStoragePath() + "/evt-harbor/splash.png");
        SplashController splash = launch("evt-harbor");
        assertNotNull(shownBitmap(splash));
        // A set tag goes with the image read from storage. The URI case below expects the tag to
        // be null.
        assertNotNull(splash.findViewById(R.id.view_splash_image_event).getTag());

        // evt-harbor's splashInterval is "1500", so nothing has started at 1400 ms and the guide
        // has started by 1500 ms.
        assertNull(openedAfter(splash, 1400));
        Intent guide = openedAfter(splash, 100);
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals("nx://eventGuide", guide.getDataString());
        assertEquals("evt-harbor", ((Event) guide.getParcelableExtra(ActiveEventHelper.ACTIVE_EVENT)).getOid());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void naxEventWithoutThemeImageShowsBundledSplashWaitsDefaultThenOpensGuide() throws Exception {
        SplashController splash = launch("evt-nax");
        // Compares the first pixel with the bundled splash image's colour, which shows no theme
        // image was used.
        assertEquals(0xFF455A64, shownBitmap(splash).getPixel(0, 0));

        // evt-nax has no splashInterval, so the default wait applies: nothing has started at 1900
        // ms and something has started by 2000 ms.
        assertNull(openedAfter(splash, 1900));
        Intent guide = openedAfter(splash, 100);
        assertEquals("nx://guide", guide.getDataString());
    }

    @Test
    public void themeImageMissingFromStorageIsLoadedFromItsUri() throws Exception {
        SplashController splash = launch("evt-harbor");
        ImageView image = splash.findViewById(R.id.view_splash_image_event);
        assertNull(image.getTag());
        // The URI load completes off the main thread, so the loop sleeps in real time, up to 100 ×
        // 50 ms, and idles the looper each round to deliver the result.
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(image.getDrawable());
        // left and come back to while the wait runs: the wait starts again
        controller.pause().resume();
        // Because pausing and resuming restarts the wait, the full 1500 ms counts again from the
        // resume.
        assertNotNull(openedAfter(splash, 1500));
    }

    @Test
    public void sharedBitmapsCacheGivesBitmapsBackFromMemoryThenFromDisk() throws Exception {
        BitmapsCacheRetainFragment cache = launch("evt-harbor").getSharedBitmapsCache();
        // Runs any work posted during launch before the cache is used.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(cache.getBitmapFromDiskCache("icons/a.png"));
        Bitmap bitmap = Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888);
        cache.addBitmapToCache("icons/a.png", bitmap);
        assertEquals(bitmap, cache.getBitmapFromMemCache("icons/a.png"));

        // Once memory is cleared, the disk lookup still returns the 7-pixel-wide bitmap, which
        // shows addBitmapToCache also wrote it to disk.
        cache.clearMemoryCache();
        assertNull(cache.getBitmapFromMemCache("icons/a.png"));
        assertEquals(7, cache.getBitmapFromDiskCache("icons/a.png").getWidth());
    }
}
