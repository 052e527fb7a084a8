/*
 * Shows promotional banners in an ImageSwitcher, fed by a BannerService that the fragment binds in
 * onStart and unbinds in onStop. Once the service connects, the fragment registers itself as the
 * service's delegate, shows a first banner and resumes rotation; each later timer callback calls
 * showNextBanner again. That method either swaps in the service's next banner on the UI thread and
 * logs its oid, or shows a built-in default image, or hides the whole area. A tap on a real banner
 * is logged, reported to the game activity, and opens either the banner's URL or a detail URL
 * built from its entity table and record oid.
 */
package com.pelnenix.bearing.client.eventguide.banner;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.analytics.CCAnalyticsExtentions;
import com.pelnenix.bearing.analytics.facts.CCNavigationActionFact;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventguide.controller.EventGuideController;
import com.pelnenix.bearing.client.global.controller.BaseGameActivity;
import com.pelnenix.bearing.client.model.Banner;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.navigation.NavigatorUrl;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.navigation.access.NullIntentException;
import com.pelnenix.bearing.client.util.ImageLoader;
import com.pelnenix.bearing.game.model.PlayerAction;
import com.pelnenix.util.analytics.TrackedActionType;
import com.pelnenix.util.analytics.TrackedParameterContext;
import com.pelnenix.view.StyledLinearLayout;

public class BannerFragment extends Fragment implements View.OnClickListener, ViewSwitcher.ViewFactory, IBannerServiceDelegate {

    /**
     * The tag ends in "Tablet" or "Phone" depending on the device, so each form factor gets its
     * own fragment tag.
     */
    public static final String BANNER_TAG = "bannerFragment" + (ApplicationDelegate.isTablet() ? "Tablet" : "Phone");

    private View view;
    /**
     * Read by the runnables posted to the UI thread and cleared in onDestroy; those runnables
     * re-check it for null before touching the view.
     */
    private volatile ImageSwitcher bannerImageSwitcher;
    private StyledLinearLayout bannerExtraMargin;
    private Banner currentBanner;
    /**
     * True while the default image is shown; showCompassBanner returns early while it is set, and
     * onClick ignores taps while it is set.
     */
    private boolean showingCompassBanner = false;
    private BannerService bannerService;
    /**
     * Set from bindService's return value and again on connect; onStop unbinds only when this is
     * true.
     */
    private boolean isBannerServiceBound = false;
    /**
     * Captured once in onViewCreated; when true, an empty banner list hides the area instead of
     * showing the default image.
     */
    private boolean isNaxEvent = false;
    /**
     * When true, the extra margin is shown under real banners; the default banner always hides it.
     */
    private boolean showBottomMargin = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            showBottomMargin = getArguments().getBoolean("showBannerMargin", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with a null parent, so the root's layout params are not resolved against the
        // container.
        view = inflater.inflate(R.layout.view_banner_image_area, null);

        if (!ApplicationDelegate.isTablet()) {
            view.setBackgroundColor(Color.BLACK);
        }

        bannerImageSwitcher = view.findViewById(R.id.banner_view);
        // The factory's makeView supplies the switcher's child views; it must be set before any
        // image is shown.
        bannerImageSwitcher.setFactory(this);

        bannerExtraMargin = view.findViewById(R.id.banner_extra_margin);

        bannerExtraMargin.setVisibility(showBottomMargin ? View.VISIBLE : View.GONE);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        bannerImageSwitcher.setOnClickListener(this); // Set the click listener
        bannerImageSwitcher.setInAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
        bannerImageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
        isNaxEvent = Event.isNAXEventSelected();
    }

    @Override
    public void onStart() {
        super.onStart();
        Intent bannerServiceIntent = new Intent(getActivity(), BannerService.class);
        // BIND_AUTO_CREATE starts the service if needed; bannerService stays null until
        // bannerConnection's onServiceConnected runs.
        isBannerServiceBound = getActivity().bindService(bannerServiceIntent, bannerConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (isBannerServiceBound) {
            getActivity().unbindService(bannerConnection);
            isBannerServiceBound = false;
        }
    }

    @Override
    public void onDestroy() {
        // Pending UI runnables see this null and return without touching views; currentBanner is
        // cleared too.
        bannerImageSwitcher = null; // Null it out just to make sure it's not referenced somewhere
        setCurrentBanner(null);
        super.onDestroy();
    }

    /**
     * Called from onServiceConnected and from the service's timer through bannerTimerFired; it
     * dereferences bannerService, so it relies on the connection being up.
     */
    public void showNextBanner() {

        // first try to get the real banners
        final Banner nextBanner = bannerService.getNextBanner();

        // if there is one show it, otherwise show default banner
        if (nextBanner == null) {

            // we are showing default banner, get rid of extra margin
            bannerExtraMargin.setVisibility(View.GONE);

            // on tablets and in the event guide, show the default banner
            if (isNaxEvent || (!ApplicationDelegate.isTablet() && !(getActivity() instanceof EventGuideController))) {
                // Hidden for NAX events and for phones outside EventGuideController: a phone in
                // another activity with no banners shows nothing, while a tablet, or a phone in
                // the event guide, gets the default image.
                view.setVisibility(View.GONE);
            }
            else {
                view.setVisibility(View.VISIBLE);
                showCompassBanner();
            }

            return;
        }

        if (showBottomMargin) {
            bannerExtraMargin.setVisibility(View.VISIBLE);
        }

        view.setVisibility(View.VISIBLE);

        // if the banner's not showing change it out
        if (!nextBanner.equals(currentBanner)) {
            // View work is posted with runOnUiThread so it happens on the main thread whichever
            // thread invoked showNextBanner.
            if (bannerImageSwitcher != null) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        synchronized (this) {
                            // Re-checked because onDestroy may have cleared the switcher between
                            // posting and running.
                            if (bannerImageSwitcher == null) {
                                return;
                            }
                            // now show the banner image
                            String bannerUrl = nextBanner.getBannerAssetUrl();
                            // The image loads into the hidden next view; showNext then fades it in
                            // using the animations set in onViewCreated.
                            ImageLoader.loadImage((ImageView) bannerImageSwitcher.getNextView(), bannerUrl);

                            bannerImageSwitcher.setContentDescription(nextBanner.getName());
                            bannerImageSwitcher.setClickable(true);
                            bannerImageSwitcher.showNext();
                            showingCompassBanner = false;
                        }
                    }
                });
            }

            // Logging and the currentBanner update happen even when the switcher is null, so a
            // later call with an equal banner skips the swap.
            AnalyticsEngine.logBannerOid(nextBanner.getOid());
            setCurrentBanner(nextBanner);
        }

    }

    /**
     * Returns early if already showing, so repeated ticks with no banners don't reload the image.
     * Clearing currentBanner means the next real banner always differs from it and is swapped in,
     * even if it equals the last one shown.
     */
    protected void showCompassBanner() {
        if (showingCompassBanner)
            return;

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    synchronized (this) {
                        if (bannerImageSwitcher != null) {
                            bannerImageSwitcher.setImageResource(R.drawable.ic_default_banner);
                            bannerImageSwitcher.setContentDescription(BannerFragment.this.getString(R.string.description_banner_image));
                            // The default image is not clickable; onClick also checks
                            // showingCompassBanner.
                            bannerImageSwitcher.setClickable(false);
                            showingCompassBanner = true;
                            setCurrentBanner(null);
                        }
                    }
                }
            });
        }
    }

    @Override
    public View makeView() {
        // Each child must be an ImageView, because showNextBanner casts getNextView() to
        // ImageView.
        return LayoutInflater.from(getActivity()).inflate(R.layout.view_banner_image, null);
    }

    @Override
    public void bannerTimerFired() {
        showNextBanner();
    }

    public void setCurrentBanner(Banner currentBanner) {
        this.currentBanner = currentBanner;
    }

    @Override
    public void onClick(View view) {

        // Only real banners count: currentBanner is null or the default is showing after
        // showCompassBanner.
        if (currentBanner != null && !showingCompassBanner) {
            AnalyticsEngine.logBannerTap(TrackedActionType.EVENT_BANNER_TAPPED, currentBanner.getOid());
            CCAnalyticsExtentions.trackFact(() -> new CCNavigationActionFact("banner", currentBanner.getOid(),
                                                       ApplicationDelegate.isTablet() ? "side_nav" : "event_guide", null, null));
            Activity activity = getActivity();
            if (activity instanceof BaseGameActivity) {
                // Notify the game engine that a player has tapped on a banner
                ((BaseGameActivity) activity).registerPlayerAction(PlayerAction.TriggerName.TAP_BANNER);
            }

            // Analytics above run for any view routed here, but navigation happens only for the
            // switcher itself.
            if (view == bannerImageSwitcher) {

                // check URL first, as if there is one we'll use it
                if ((currentBanner.getUrl() != null) && (currentBanner.getUrl().length() > 0)) {

                    // A non-empty URL wins over the entity fields. For http or https,
                    // buildIntentFromUrl is used and a NullIntentException is swallowed; any other
                    // scheme goes through buildBaseActivityIntentFromNxUrl.
                    String nextUrl = currentBanner.getUrl();
                    IntentBuilder intentFactory = new IntentBuilder();

                    if (URLUtil.isHttpUrl(nextUrl) || URLUtil.isHttpsUrl(nextUrl)) {
                        AnalyticsEngine.logExternalWebPageMetrics(TrackedParameterContext.ACTION_CONTEXT_BANNER, nextUrl);
                        try {
                            startActivity(intentFactory.buildIntentFromUrl(getActivity(), nextUrl));
                        }
                        catch (NullIntentException e) {
                            // no one can open this url
                            // fail gracefully - just don't open the url
                        }
                    }
                    else {
                        startActivity(intentFactory.buildBaseActivityIntentFromNxUrl(getActivity(), nextUrl));
                    }
                }

                // check entityTable and entityRecord, use if url was empty
                else if ((currentBanner.getEntityRecordOid() != null) && (currentBanner.getEntityTableName() != null) && (currentBanner.getEntityRecordOid().length() > 0)
                        && (currentBanner.getEntityTableName().length() > 0)) {
                    // Used only when the URL is empty and both table name and record oid are
                    // non-empty; they become a detail navigator URL.
                    String nextUrl = NavigatorUrl.detailUrlWithTableNameAndOid(currentBanner.getEntityTableName(), currentBanner.getEntityRecordOid());

                    IntentBuilder intentFactory = new IntentBuilder();
                    try {
                        // An ActivityNotFoundException is swallowed, so the tap simply does
                        // nothing.
                        startActivity(intentFactory.buildBaseActivityIntentFromNxUrl(getActivity(), nextUrl));
                    }
                    catch (ActivityNotFoundException e) {
                        // no one can open this url
                        // fail gracefully - just don't open the url
                    }
                }
            }
        }
    }

    /**
     * Class for interacting with the main interface of the service.
     */
    private ServiceConnection bannerConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {

            // Any other binder type leaves bannerService unset and rotation stopped.
            if (service instanceof BannerService.BannerServiceBinder) {
                BannerService.BannerServiceBinder binder = (BannerService.BannerServiceBinder) service;
                bannerService = binder.getService();
                isBannerServiceBound = true;
                // The delegate is set before showing and resuming so that timer callbacks reach
                // this fragment.
                bannerService.setDelegate(BannerFragment.this);

                // re-start the banner loop
                showNextBanner();
                bannerService.resumeBannerRotation();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After this, pauseBannerRotation and resumeBannerRotation become no-ops.
            bannerService = null;
            isBannerServiceBound = false;
        }
    };

    /**
     * Both rotation controls do nothing until the service has connected.
     */
    public void pauseBannerRotation() {
        if (bannerService != null) {
            bannerService.pauseBannerRotation();
        }
    }

    public void resumeBannerRotation() {
        if (bannerService != null) {
            bannerService.resumeBannerRotation();
        }
    }
}
