/*
 * Shows an event splash image, then opens the event guide once a minimum display time has passed.
 * initLayout picks the image from a themed file, then a bundled asset, then a remote URI loaded
 * through Glide, and sets resourceReady when nothing more needs to load. The lifecycle methods,
 * the Glide callbacks and the delayed Handler tasks all funnel into checkAndFinishStartupCallback.
 * That method either reschedules itself for the remaining wait time or builds the guide intent and
 * finishes. showSplashScreenAt and asyncStartIsDone survive recreation through the saved-instance
 * bundle, so the wait is not restarted.
 */
package com.pelnenix.bearing.client.global.controller;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.analytics.facts.CCSessionEndFact;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.eventguide.controller.IScreenLockable;
import com.pelnenix.bearing.client.eventguide.controller.ScreenLocker;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.EventSetting;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.startup.AppVersionChecker;
import com.pelnenix.bearing.client.util.ImageLoader;
import com.pelnenix.bearing.client.util.LowMemoryException;
import com.pelnenix.bearing.client.util.cache.BitmapsCacheRetainFragment;
import com.pelnenix.bearing.client.util.cache.SharedBitmapsCacheInterface;
import com.pelnenix.bearing.client.util.file.FileManager;
import com.pelnenix.bearing.client.util.resource.BucketUtil;
import com.pelnenix.bearing.client.util.resource.ResourceProxy;
import com.pelnenix.bearing.client.util.resource.provider.LocalLoadableProvider;
import com.pelnenix.util.CCLogger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own Glide request listener, active-event holder, screen-lock target and shared
 * bitmap cache provider.
 */
public class SplashController extends FragmentActivity implements RequestListener<Drawable>, IScreenLockable, ActiveEventHelper.IActiveEventContext, SharedBitmapsCacheInterface {
    private static final String TAG = SplashController.class.getSimpleName();

    /**
     * Filled by ActiveEventHelper in onCreate and written back to the bundle in
     * onSaveInstanceState.
     */
    private Event event;

    /**
     * Gates checkAndFinishStartupCallback; it is set true in onCreate and then overwritten by any
     * saved value.
     */
    protected boolean asyncStartIsDone = false;
    /**
     * Holds the pending delayed re-check; its callbacks are cleared in onPause and before each
     * reschedule.
     */
    private Handler splashWaitingTask = null;
    /**
     * True between onPause and onResume, which blocks navigation while the activity is hidden.
     */
    protected boolean isBackground = false;
    /**
     * -1 means the display start has not been stamped yet; onStart stamps it once.
     */
    protected int showSplashScreenAt = -1;

    /**
     * Built lazily by getResources.
     */
    protected ResourceProxy resources;

    private BitmapsCacheRetainFragment bitmapsCacheFragment;

    /**
     * True once an image is shown or no further load is pending; onResume only attempts to finish
     * when this is set.
     */
    boolean resourceReady;

    @Override
    public Event getActiveEvent() {
        return this.event;
    }

    @Override
    public void setActiveEvent(Event event) {
        this.event = event;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the active event from saved state or the launching intent before any later code
        // reads it.
        ActiveEventHelper.initActiveEvent(savedInstanceState, getIntent(), this);
        // The version check runs only on a fresh launcher start, not on recreation.
        if (savedInstanceState == null && Intent.ACTION_MAIN.equals(getIntent().getAction())) {
            AppVersionChecker.checkAppVersion(this);
        }

        this.asyncStartIsDone = true;

        initLayout();
        updateLockState();

        // Runs after initLayout, so restored values replace the fresh defaults.
        if (savedInstanceState != null) {
            asyncStartIsDone = savedInstanceState.getBoolean("asyncStartIsDone");
            showSplashScreenAt = savedInstanceState.getInt("showSplashScreenAt", -1);
        }
    }

    /**
     * Image sources are tried in order: themed file, else bundled asset; if that fails, the remote
     * URI. Without a themed entry the JSON is null, so loadImageFromServer just marks the splash
     * ready.
     */
    protected void initLayout() {
        Event.refresh();

        View contentView = View.inflate(this, R.layout.view_splash_event, null);
        ImageView eventImageView = contentView.findViewById(R.id.view_splash_image_event);


        // The view's layout tag serves as the themed-image key and also chooses the bundled asset
        // in fallbackToDefault.
        final String eventImageViewTag = (String) eventImageView.getTag();
        final JSONObject jsonSplashImage = ResourceProxy.getThemedImageJsonForKey(eventImageViewTag);

        try {

            boolean isThemeImage = jsonSplashImage != null;
            if (isThemeImage) {
                resourceReady = loadImageFromFilesystem(eventImageView, eventImageViewTag, jsonSplashImage);
            } else {
                resourceReady = fallbackToDefault(eventImageView);
            }

            // it has no theme image available and will have to resort to the URI
            if (!resourceReady) {
                loadImageFromServer(eventImageView, jsonSplashImage);
            }
        } catch (JSONException ex) {
            CCLogger.error(TAG, "Problem parsing JSON: " + ex.getLocalizedMessage());
            // A malformed theme entry counts as ready, so the splash still advances after the wait
            // time.
            resourceReady = true;
        }

        setContentView(contentView);
        // Hides the status and navigation bars so the splash fills the screen.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Returns false when BitmapFactory cannot decode the resolved path (missing or unreadable
     * file), which sends the caller on to the remote URI.
     */
    private boolean loadImageFromFilesystem(ImageView eventImageView, String eventImageViewTag, JSONObject jsonSplashImage) throws JSONException {
        String imagePath = jsonSplashImage.getString("path");

        // Paths containing the view tag point into the asset bucket; others into app storage
        boolean hasTheme = imagePath.contains(eventImageViewTag);
        if(hasTheme) {
            // parseBucketFlag is applied to the stored path in both branches; only the base
            // directory differs.
            imagePath = FileManager.getAssetAbsolutePath() + BucketUtil.getResourceBucketDir() + File.separator + BucketUtil.parseBucketFlag(imagePath);
        } else {
            imagePath = FileManager.getAppAbsoluteStoragePath() +  File.separator + BucketUtil.parseBucketFlag(imagePath);
        }

        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        if (bitmap != null) {
            eventImageView.setImageBitmap(bitmap);
            return true;
        }
        return false;
    }

    /**
     * A null entry or an empty "uri" leaves nothing to wait for, so resourceReady is set directly.
     * Otherwise the image is requested and the Glide callbacks below report back.
     */
    protected void loadImageFromServer(ImageView imageView, JSONObject jsonSplashImage) throws JSONException {
        String imageUrl = jsonSplashImage != null ? jsonSplashImage.getString("uri") : null;

        if(!TextUtils.isEmpty(imageUrl)) {

            // Glide keeps its request in the view tag, so the layout's own tag is removed before
            // the load.
            imageView.setTag(null);

            // Double-brace initializer: an anonymous Options subclass that sets its fields in an
            // instance block.
            ImageLoader.loadImage(imageView, imageUrl, new ImageLoader.Options() {{

                // Crop the image
                centerCrop = true;
                listener = SplashController.this;
            }});

        } else {
            resourceReady = true;
        }
    }

    /**
     * gets called by glide on load fail.
     */
    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        // On failure the splash is marked ready and tries to finish at once; returning false
        // leaves Glide's default error handling in place.
        CCLogger.error(TAG, "onException", "Unable to load image.", e);
        resourceReady = true;
        checkAndFinishStartupCallback();
        return false;
    }

    /**
     * gets called by glide on load result.
     */
    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

        // On success, the check is delayed by splash_image_wait so the freshly loaded image is
        // visible before navigation. Returning false lets Glide place the drawable itself.
        resourceReady = true;
        splashWaitingTask = new Handler();
        splashWaitingTask.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkAndFinishStartupCallback();
            }
        }, getResources().getInteger(R.integer.splash_image_wait));

        return false;
    }

    /**
     * The tag picks the asset: the phone tag gives phone_splash.png, the tablet portrait tag gives
     * the portrait file, and any other tag gives landscape. IO and low-memory failures are logged
     * and yield false; try-with-resources closes the stream.
     */
    private boolean fallbackToDefault(ImageView eventImageView) {

        String assetFileName;

        if (eventImageView.getTag().equals(getString(R.string.phone_16x9_splash_name))) {
            assetFileName = "phone_splash.png";
        } else {
            if (eventImageView.getTag().equals(getString(R.string.tablet_4x3_portrait_splash_name))) {
                assetFileName = "tablet_splash_portrait.png";
            } else {
                assetFileName = "tablet_splash_landscape.png";
            }
        }

        Bitmap b;
        String path = BucketUtil.getResourceBucketDir() + "/background/" + assetFileName;
        AssetManager am = ApplicationDelegate.getContext().getAssets();
        try (InputStream stream = am.open(path)) {
            b = LocalLoadableProvider.MemorySafeBitmapFactory.safeDecodeStream(stream);

            if (b != null) {
                eventImageView.setImageBitmap(b);
                return true;
            }
        } catch (IOException e) {
            CCLogger.error(TAG, "fallbackToDefault", "Unable to open " + path, e);
        } catch (LowMemoryException e) {
            CCLogger.error(TAG, "fallbackToDefault", "Error opening " + path, e);
        }
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Records when the selected event was opened, for session analytics.
        CCSessionEndFact.setEventOpenedTimestamp(Event.getSelectedEventOid(), System.currentTimeMillis());
        // Stamped only once, so a restart or restored state keeps counting from the first display.
        if (showSplashScreenAt == -1) {
            showSplashScreenAt = (int) System.currentTimeMillis();
        }
    }

    @Override
    public Resources getResources() {
        // Replaces the platform resources with a ResourceProxy built from the default display
        // metrics and the current configuration in the event DB context. The real resources are
        // attached to it. getWaitTime and onResourceReady read their integers through it.
        if (resources == null) {

            // we create a multi-purpose proxy, in case we call event related methods (for themes & bucket files)
            WindowManager wm = (WindowManager) ApplicationDelegate.getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            resources = new ResourceProxy(getAssets(), metrics, super.getResources().getConfiguration(), this, DBContext.DBContextType.EVENT);
            resources.setRealResources(super.getResources());
        }
        return resources;
    }

    /**
     * Keeps waiting while the start is unstamped or the elapsed time is below the wait time. For
     * example, with a wait of 3000 ms: 2500 elapsed means keep waiting, and 3000 means stop.
     */
    protected boolean shouldContinueWaiting() {
        boolean isSplashExpired = (((int) (System.currentTimeMillis() - showSplashScreenAt) >= getWaitTime()));
        return (showSplashScreenAt == -1) || !isSplashExpired;
    }

    /**
     * Schedules one re-check for the remaining time: wait 3000, elapsed 1200 gives a delay of
     * 1800. A negative delay posts nothing. Earlier callbacks are removed so only one check stays
     * pending.
     */
    protected void startWaiting() {
        int elapsed = (int) (System.currentTimeMillis() - showSplashScreenAt);
        long delay = getWaitTime() - elapsed;
        if (delay >= 0) {
            if (splashWaitingTask != null) {
                splashWaitingTask.removeCallbacksAndMessages(null);
            }
            splashWaitingTask = new Handler();
            splashWaitingTask.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkAndFinishStartupCallback();
                }
            }, delay);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isBackground = false;
        // If the image is still loading, the Glide callback triggers the check instead.
        if (resourceReady) {
            checkAndFinishStartupCallback();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isBackground = true;
        // Cancels pending checks so no navigation happens while the activity is paused; onResume
        // retries.
        if (splashWaitingTask != null) {
            splashWaitingTask.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate.
        outState.putBoolean("asyncStartIsDone", asyncStartIsDone);
        outState.putInt("showSplashScreenAt", showSplashScreenAt);
        ActiveEventHelper.saveActiveEvent(outState, this);
    }

    @Override
    public BitmapsCacheRetainFragment getSharedBitmapsCache() {
        if (bitmapsCacheFragment == null) {
            // The cache is keyed by the selected event oid, or by "appTheme" when no event is
            // selected. findOrCreateRetainFragment reuses a retained fragment across recreation.
            String cacheTag = Event.getSelectedEventOid() != null ? Event.getSelectedEventOid() : "appTheme";
            bitmapsCacheFragment = BitmapsCacheRetainFragment.findOrCreateRetainFragment(getSupportFragmentManager(), cacheTag, this);
        }
        return bitmapsCacheFragment;
    }

    public void updateLockState() {
        ScreenLocker.updateLockState(this);
    }

    /**
     * The "splashInterval" event setting overrides the resource default when it parses as an int:
     * "2500" gives 2500, while "abc" keeps the default.
     */
    protected int getWaitTime() {
        // Get default wait time from resources
        int waitTime = getResources().getInteger(R.integer.splash_default_wait);

        // Get time from event
        String waitTimeString = EventSetting.settingValueForName("splashInterval");

        if (waitTimeString != null) {
            try {
                waitTime = Integer.valueOf(waitTimeString);
            } catch (NumberFormatException e) {
                // Use defaults
            }
        }
        return waitTime;
    }

    /**
     * Common exit point for onResume, the Glide callbacks and the Handler tasks. It does nothing
     * while finishing, before async start is done, or in the background.
     */
    public void checkAndFinishStartupCallback() {
        if (!isFinishing() && this.asyncStartIsDone && !this.isBackground) {
            if (shouldContinueWaiting()) {
                startWaiting();
            } else {
                String nx_url_to_open_next = null;
                Bundle intentSourceExtraData = null;
                Bundle intentExtra = getIntent().getExtras();

                // Extras are optional; without them, both values stay null.
                if (intentExtra != null) {
                    nx_url_to_open_next = intentExtra.getString("nx_url_to_open_next");
                    intentSourceExtraData = intentExtra.getBundle("com.pelnenix.extraData");
                }

                // In screenshot mode, a configured URL starting with the splash screenshot URL
                // keeps the splash on screen indefinitely.
                if (PreferencesHelper.getIsScreenshotMode()) {
                    String nxUrl = PreferencesHelper.getScreenshotNxUrl();
                    String splashScreenUrl = "nx://eventSplashForScreenShots";
                    if (nxUrl.startsWith(splashScreenUrl)) {
                        return; // skip the rest of the logic
                    }
                }

                String nxUrl;

                // The destination URL depends on the kind of selected event.
                if (Event.isNAXEventSelected()) {
                    nxUrl = "nx://guide";
                } else {
                    nxUrl = "nx://eventGuide";
                }

                Intent i = new IntentBuilder().buildBaseActivityIntentFromNxUrl(this, nxUrl);

                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                Bundle activeEventBundle;

                // A non-empty follow-up URL becomes the intent data, with extras built from the
                // nested extraData bundle. Otherwise the launching extras are passed on together
                // with the active event.
                if(nx_url_to_open_next != null && nx_url_to_open_next.length() > 0) {
                    // Is there an NX URL to open immediately?
                    // If so, use the extraData bundle
                    activeEventBundle = ActiveEventHelper.bundleActiveEvent(this, intentSourceExtraData);
                    i.setData(Uri.parse(nx_url_to_open_next));

                    i.putExtras(activeEventBundle);
                } else {

                    activeEventBundle = ActiveEventHelper.bundleActiveEvent(this, intentExtra);

                    i.putExtras(activeEventBundle);
                }

                startActivity(i);
                // Fade in the Event Guide over the splash screen
                overridePendingTransition(R.anim.fade_in, R.anim.curtain_up);
                // Finishing removes the splash, so Back does not return to it.
                finish();
            }
        }
    }

}
