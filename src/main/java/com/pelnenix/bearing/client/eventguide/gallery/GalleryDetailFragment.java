/*
 * Shows the gallery's images one at a time in a swipeable pager, opening at a chosen photo. The
 * outer fragment reads the starting asset from saved state or its arguments and gets the image
 * list, through BaseGalleryFragment, from the retained data fragment. The state pager adapter
 * gives each page its own ImageGalleryViewFragment, which shows the image from disk or downloads
 * it first, renders it in a WebView, and then builds a CaptionViewHandler. That handler clamps the
 * caption to two lines with a gray expand label and animates it open and shut on tap. The first
 * display and each later page selection are logged to analytics.
 */
package com.pelnenix.bearing.client.eventguide.gallery;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.client.model.Asset;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.util.file.FilesystemUtil;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.pelnenix.bearing.client.util.resource.loadable.SizedLoadable;
import com.pelnenix.bearing.net.NetworkAvailabilityCheck;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;
import com.pelnenix.bearing.net.httpclient.HttpHeaders;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.StringUtility;

/**
 * Fragment displaying one image (in full) at a time.
 */
public class GalleryDetailFragment extends BaseGalleryFragment {
    
    /**
     * Static so the nested page fragment's log calls can use it as well.
     */
    private static final String TAG = GalleryDetailFragment.class.getSimpleName();
    /**
     * Assigned in onActivityCreated; onStart and onStop check it for null because they must not
     * touch a pager that was never set.
     */
    private ViewPager pager;
    /**
     * Assigned only in onCreate and never updated on swipe, so after recreation the pager returns
     * to this starting photo, not to the last page viewed.
     */
    private Asset currentAsset;
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first: BaseGalleryFragment finds or creates the retained data
        // fragment there and fills the image list from these same arguments.
        super.onCreate(savedInstanceState);
        
        // A first creation reads the start photo from the arguments; a recreation takes the parcel
        // written by onSaveInstanceState, so the database lookup is not repeated.
        if (savedInstanceState == null) {
            Bundle args = getArguments();
            if (args != null) {
                // A plain oid string under "currentPhoto" wins and is resolved with
                // SyncObject.findFirstByOid; without it, the parcelled Asset nested in the
                // "com.pelnenix.extraData" bundle is used.
                String currentPhotoOid = getArguments().getString("currentPhoto");
                if (currentPhotoOid != null) {
                    currentAsset = SyncObject.findFirstByOid(Asset.class, currentPhotoOid);
                } else {
                    currentAsset = extractPhotoAsset(args);
                }
            }
        } else {
            // Yields null when nothing was saved, which is the case when currentAsset was null at
            // save time.
            currentAsset = savedInstanceState.getParcelable("currentPhoto");
        }
    }
    
    /**
     * @see Fragment#onSaveInstanceState(Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        // Only a non-null asset is saved, so a restore without one leaves currentAsset null and
        // the pager on page 0.
        if (currentAsset != null) {
            outState.putParcelable("currentPhoto", currentAsset);
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout must contain a ViewPager with id pager, which onActivityCreated looks up.
        return inflater.inflate(R.layout.view_gallery_pager, container, false);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The view returned by onCreateView exists by now, so the pager can be found and wired
        // here.
        super.onActivityCreated(savedInstanceState);
        
        // Instantiate a ViewPager and a PagerAdapter.
        GalleryDetailPagerAdapter photoPagerAdapter =
                new GalleryDetailPagerAdapter(getChildFragmentManager());
        
        // Kept in a field so onStart can attach the analytics listener and onStop can remove it.
        pager = getView().findViewById(R.id.pager);
        // Passing true draws pages in reverse order, so with the zoom-out transformer the incoming
        // page draws over the shrinking one.
        pager.setPageTransformer(true, new ZoomOutPageTransformer());
        pager.setAdapter(photoPagerAdapter);
        
        // contains and indexOf rely on Asset equality. Example: list [A, B, C] with current B
        // gives index 1; an asset absent from the list leaves the pager on page 0 and logs
        // nothing.
        if (getDetailImages() != null && currentAsset != null) {
            if (getDetailImages().contains(currentAsset)) {
                int index = getDetailImages().indexOf(currentAsset);
                pager.setCurrentItem(index);

                // Logging only when savedInstanceState is null stops a rotation from counting the
                // same photo a second time; swipes are logged by the listener added in onStart.
                if (savedInstanceState == null) {
                    AnalyticsEngine.logEventPhotoViewed(getTableName(),
                            getOid(),
                            currentAsset != null ? currentAsset.getOid() : null);
                }
            }
        }
    }
    
    @Override
    public void onStart() {
        super.onStart();
        
        // Without a pager no analytics listener is added.
        if (pager == null) {
            return;
        }
        
        // Added on each start and cleared on each stop, so the pager carries one such listener at
        // a time and a page is not logged twice after the fragment comes back to the foreground.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Only positions inside the image list are read, so get cannot throw here.
                if (position < getDetailImages().size()) {
                    Asset asset = getDetailImages().get(position);
                    AnalyticsEngine.logEventPhotoViewed(getTableName(),
                            getOid(),
                            asset != null ? asset.getOid() : null);
                }
            }
        });
    }
    
    @Override
    public void onStop() {
        super.onStop();
        if (pager != null) {
            // clearOnPageChangeListeners removes every listener on the pager, not only the one
            // added in onStart.
            pager.clearOnPageChangeListeners();
        }
    }
    
    /**
     * Returns null at each missing step: no bundle, no extraData key, a null extraData bundle, or
     * no "currentPhoto" in it. It reads the same nested bundle that
     * BaseGalleryDataFragment.extract reads "allPhotos" from.
     */
    private Asset extractPhotoAsset(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        
        if (!bundle.containsKey("com.pelnenix.extraData")) {
            return null;
        }
        
        if (bundle.getBundle("com.pelnenix.extraData") == null) {
            return null;
        }
        
        // Here "currentPhoto" holds a parcelled Asset, while in the top-level arguments onCreate
        // reads the same key as an oid string.
        if (bundle.getBundle("com.pelnenix.extraData")
                .containsKey("currentPhoto")) {
            return bundle.getBundle("com.pelnenix.extraData")
                    .getParcelable("currentPhoto");
        }
        
        return null;
    }
    
    /**
     * Pager adapter to display one image at a time.
     */
    public class GalleryDetailPagerAdapter extends FragmentStatePagerAdapter {
        
        /**
         * FragmentStatePagerAdapter may destroy and rebuild page fragments as the user swipes, so
         * each page gets everything it needs through its arguments.
         */
        public GalleryDetailPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        
        @Override
        public Fragment getItem(int position) {
            // No bounds check: the pager asks only for positions below getCount.
            Asset asset = getDetailImages().get(position);
            
            ImageGalleryViewFragment imageGalleryViewFragment = new ImageGalleryViewFragment();
            
            Bundle bundle = new Bundle();
            // ImageGalleryViewFragment.getAsset reads this key, so the asset survives the page
            // fragment being rebuilt from saved state.
            bundle.putParcelable("currentPhoto", asset);
            
            imageGalleryViewFragment.setArguments(bundle);
            
            return imageGalleryViewFragment;
        }
        
        @Override
        public int getCount() {
            // BaseGalleryFragment returns an empty list when there is no data fragment, which
            // gives zero pages.
            if (getDetailImages() == null) {
                return 0;
            }
            
            return getDetailImages().size();
        }
    }
    
    
    /**
     * {@link ViewPager.PageTransformer} which zooms out images in the ViewPager when transitioning.
     */
    public static class ZoomOutPageTransformer implements ViewPager.PageTransformer {
        /**
         * Smallest scale a page reaches while sliding; MIN_ALPHA is the opacity at that scale.
         */
        private static float MIN_SCALE = 0.85f;
        private static float MIN_ALPHA = 0.5f;
        
        @Override
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();
            int pageHeight = view.getHeight();
            
            // Positions below -1 are pages entirely off to the left, so they are hidden.
            if (position < -1) {
                view.setAlpha(0);
                
            } else if (position <= 1) {
                // modify the default slide transition to shrink the page as well
                float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                // Example with a 1080x1920 page at position 0.1: scaleFactor is 0.9, vertMargin is
                // 96 and horzMargin is 54, so translation becomes -54 + 48 = -6 px.
                float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                float horzMargin = pageWidth * (1 - scaleFactor) / 2;
                if (position < 0) {
                    // Left-side pages shift right by the shrink margin, and right-side pages shift
                    // left, so each shrunken page stays near the center.
                    view.setTranslationX(horzMargin - vertMargin / 2);
                } else {
                    view.setTranslationX(-horzMargin + vertMargin / 2);
                }
                
                // Scale the page down (between MIN_SCALE and 1)
                view.setScaleX(scaleFactor);
                // From position 0.15 outward the scale stays clamped at MIN_SCALE, so a page never
                // shrinks below 85 percent.
                view.setScaleY(scaleFactor);

                // Fade the page relative to its size.
                view.setAlpha(MIN_ALPHA +
                        (scaleFactor - MIN_SCALE) /
                                (1 - MIN_SCALE) * (1 - MIN_ALPHA));
            } else {
                // Positions above 1 are pages entirely off to the right.
                view.setAlpha(0);
            }
        }
    }
    
    /**
     * Manages one page's caption: shows it clamped to two lines with a gray expand label, expands
     * it to full text over a background on tap, and collapses it on tap or when the page is
     * hidden.
     */
    private static class CaptionViewHandler {
        private View container;
        private TextView captionView;
        /**
         * Height of the caption at two lines, taken when ellipsizing or before expanding; used as
         * the vertical offset where the slide animations start.
         */
        private int collapsedCaptionHeight;
        private String caption;
        /**
         * Set to true the first time shouldShowEllipses finds more than two lines and never reset;
         * taps do nothing until then, because a short caption has nothing to expand.
         */
        private boolean showEllipses;
        /**
         * Flipped by toggleCaptionDisplay as each animation starts, not when it ends.
         */
        private boolean isExpanded;
    
        /**
         * The container must hold both the caption TextView and the expanded-caption background,
         * since both are looked up by id inside it.
         */
        public CaptionViewHandler(View container, String caption) {
            isExpanded = false;
            this.container = container;
            this.caption = caption;
            captionView = container.findViewById(R.id.cc_event_guide_detail_gallery_image_caption);
        }
        
        /**
         * Must run after the view is laid out or be able to wait for it; collapseCaption defers
         * ellipsizing until a layout exists.
         */
        public void initView() {
            // Init the view for the image caption
            if (!StringUtility.isNullOrEmpty(caption)) {
                captionView.setText(caption);
                captionView.setVisibility(View.VISIBLE);
                // Collapsing without animation ellipsizes right away and leaves the background
                // hidden.
                collapseCaption(captionView, false);
            } else {
                captionView.setVisibility(View.GONE);
            }
    
            LinearLayout captionBackground = container.findViewById(R.id.cc_event_guide_detail_gallery_expanded_caption_background);
            captionBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The background is INVISIBLE while collapsed, so the visibility check lets
                    // only the expanded state's background take a tap that collapses.
                    if (!showEllipses) {
                        return;
                    }
            
                    if (v.getVisibility() != View.VISIBLE) {
                        return;
                    }
            
                    // Passes the original caption string, so expanding restores the full text, not
                    // the ellipsized text on screen.
                    toggleCaptionDisplay(captionView, caption);
                }
            });
    
            captionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!showEllipses) {
                        return;
                    }
            
                    // Tapping the caption itself toggles in either state, as long as the caption
                    // overflows two lines.
                    toggleCaptionDisplay((TextView) v, caption);
                }
            });
        }
    
        /**
         * Example: with isExpanded false a tap expands and sets it true; the next tap runs the
         * animated collapse and sets it false.
         */
        private void toggleCaptionDisplay(TextView captionView, String caption) {
            if (isExpanded) {
                collapseCaption(captionView, true);
                isExpanded = false;
            } else {
                expandCaption(captionView, caption);
                isExpanded = true;
            }
        }
    
        private void expandCaption(final TextView captionView, final String caption) {
            // The two-line layout height is the start offset, so the full text appears to slide up
            // from where the short text sat.
            collapsedCaptionHeight = captionView.getLayout().getHeight();
    
            AlphaAnimation fadeInAnimation = new AlphaAnimation(0, 1);
            fadeInAnimation.setFillAfter(true);
            fadeInAnimation.setDuration(300);
    
            final LinearLayout backgroundView = container.findViewById(R.id.cc_event_guide_detail_gallery_expanded_caption_background);
            backgroundView.setAnimation(fadeInAnimation);
    
            // The Y delta goes from collapsedCaptionHeight pixels down to 0, moving the caption up
            // into place.
            Animation slideUpAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.ABSOLUTE, collapsedCaptionHeight,
                    Animation.RELATIVE_TO_SELF, 0);
    
            slideUpAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}
        
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Scrolls the expanded caption back to its first line once the slide ends.
                    captionView.scrollTo(0, 0);
                }
        
                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
    
            slideUpAnimation.setDuration(300);
            slideUpAnimation.setInterpolator(new LinearInterpolator());
    
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(fadeInAnimation);
            animationSet.addAnimation(slideUpAnimation);
            // The set's 300 ms duration is applied to both child animations, so they run together.
            animationSet.setDuration(300);
            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // On start the two-line limit is lifted and the full caption replaces the
                    // ellipsized text with its expand label.
                    captionView.setMaxLines(Integer.MAX_VALUE);
                    captionView.setText(caption);
                }
        
                @Override
                public void onAnimationEnd(Animation animation) {
                    // The background is left VISIBLE after the fade, and its animation is cleared
                    // so the fill-after state is not kept.
                    backgroundView.setVisibility(View.VISIBLE);
                    backgroundView.clearAnimation();
                }
        
                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
    
            captionView.startAnimation(animationSet);
        }
    
        /**
         * Called when the page is hidden; it collapses without animation and only when the caption
         * runs past two lines.
         */
        public void collapseCaption() {
            if (captionView.getLineCount() > 2) {
                collapseCaption(captionView, false);
                isExpanded = false;
            }
        }
    
        /**
         * animated is true for a tap-driven collapse; false gives the immediate path used by
         * initView and the page-hidden case.
         */
        public void collapseCaption(final TextView captionView, boolean animated) {
            final LinearLayout backgroundView = container.findViewById(R.id.cc_event_guide_detail_gallery_expanded_caption_background);
    
            if (animated) {
                AlphaAnimation fadeOutAnimation = new AlphaAnimation(1, 0);
                fadeOutAnimation.setFillAfter(true);
                fadeOutAnimation.setDuration(300);
                backgroundView.setAnimation(fadeOutAnimation);
    
                // Slides from collapsedCaptionHeight to the caption's current full height, in
                // pixels.
                Animation slideDownAnimation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0,
                        Animation.ABSOLUTE, collapsedCaptionHeight,
                        Animation.ABSOLUTE, captionView.getHeight());
    
                slideDownAnimation.setInterpolator(new LinearInterpolator());
                slideDownAnimation.setDuration(200);
                slideDownAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {}
            
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The text is ellipsized again only after the slide ends, so the full text
                        // stays visible while it moves.
                        ellipsizePhotoCaption(captionView, container.getResources().getString(R.string.gallery_show_more));
                    }
            
                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                });
        
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.addAnimation(fadeOutAnimation);
                animationSet.addAnimation(slideDownAnimation);
                animationSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    
                    }
            
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // INVISIBLE, not GONE, keeps the background's space in the layout while
                        // hiding it.
                        backgroundView.setVisibility(View.INVISIBLE);
                        backgroundView.clearAnimation();
                    }
            
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                
                    }
                });
        
                // 200 ms for both children, shorter than the 300 ms expand.
                animationSet.setDuration(200);
                captionView.startAnimation(animationSet);
            } else {
                // Without animation the background is hidden and the caption re-ellipsized at
                // once.
                backgroundView.setVisibility(View.INVISIBLE);
                backgroundView.clearAnimation();
                ellipsizePhotoCaption(captionView, container.getResources().getString(R.string.gallery_show_more));
            }
    
        }
        
        public void ellipsizePhotoCaption(final TextView textView, final String expandText) {
            // Resetting scroll and limiting to two lines before measuring makes the line count
            // reflect the clamped caption.
            textView.scrollTo(0, 0);
            textView.setMaxLines(2);
    
            // Store the photo caption text to the TextView's Tag
            if (textView.getTag() == null) {
                // Only the first call stores the text in the tag; later calls leave it unchanged.
                textView.setTag(textView.getText());
            }
    
            // getLayout is null until the TextView has been laid out; in that case ellipsizing
            // waits for the next global layout pass.
            if (textView.getLayout() != null) {
                setEllipses(textView, expandText);
            } else {
                ViewTreeObserver vto = textView.getViewTreeObserver();
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        ViewTreeObserver obs = textView.getViewTreeObserver();
                        // The listener removes itself so ellipsizing runs only once per call.
                        obs.removeGlobalOnLayoutListener(this);
                        setEllipses(textView, expandText);
                    }
                });
            }
        }
    
        /**
         * False when there is no layout yet, no text, or at most two lines; only a longer caption
         * gets the expand label.
         */
        private boolean shouldShowEllipses(TextView textView) {
            if (textView.getLayout() == null) {
                return false;
            }
    
            if (textView.getText().length() <= 0) {
                return false;
            }
    
            if (textView.getLineCount() <= 2) {
                return false;
            }
    
            showEllipses = true;
            return showEllipses;
        }
    
        private void setEllipses(TextView textView, String expandText) {
            if (!shouldShowEllipses(textView)) {
                return;
            }
    
            // Records the clamped height here as well, so later slide animations start from the
            // current two-line height.
            collapsedCaptionHeight = textView.getHeight();
            CharSequence ellipsizedText = getEllipsizedText(textView, expandText);
            String text = ellipsizedText + expandText;
    
            Spannable span = new SpannableString(text);
            // Only the expand label is gray. Example: a 75-character ellipsized text plus a
            // 9-character label spans characters 75 to 84.
            span.setSpan(new ForegroundColorSpan(Color.GRAY), ellipsizedText.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(span);
        }
    
        /**
         * Returns the longest prefix of the caption that, followed by expandText, still fits in
         * two lines.
         */
        private CharSequence getEllipsizedText(TextView textView, String expandText) {
            if (!shouldShowEllipses(textView)) {
                return textView.getText();
            }
    
            CharSequence eventText;
            // getLineEnd(1) is the character index just after the second line, the most text that
            // could fit.
            int endIdxThreshold = textView.getLayout().getLineEnd(1);
            int charactersToTrimFromEnd = 0;
            // Each pass drops one more character and sets prefix plus label as the text. Example:
            // line end 80 tries 80, 79, 78 characters until the line count falls to two.
            do {
                eventText = textView.getText().subSequence(0, endIdxThreshold - charactersToTrimFromEnd);
                textView.setText(eventText + expandText);
        
                charactersToTrimFromEnd++;
            } while (textView.getLineCount() > 2);
    
            return eventText;
        }
    }
    
    /**
     * Fragment displaying a single image.
     */
    public static class ImageGalleryViewFragment extends Fragment {
        /**
         * Created in setCaption after the image is displayed; null before that, which
         * setUserVisibleHint checks.
         */
        private CaptionViewHandler viewHandler;
    
        /**
         * Fragments need a public no-argument constructor so the framework can recreate them; the
         * asset comes from arguments instead.
         */
        public ImageGalleryViewFragment() {
        }
    
        /**
         * {@inheritDoc}
         */
        @Override
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup container,
                                 Bundle savedInstanceState) {
            return inflater.inflate(R.layout.view_gallery_image, container, false);
        }
        
        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            
            // Loading starts once the view exists, because the spinner, WebView and caption are
            // all looked up in it.
            downloadAndShowAsset();
        }
        
        private void showProgressSpinner(boolean show) {
            View view = getView();
            if (view == null) {
                return;
            }
            
            // Does nothing if the view is gone, as when a download finishes after the page was
            // destroyed.
            ProgressBar progressBar = view.findViewById(R.id.cc_event_guide_detail_gallery_spinner);
            progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        
        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
            super.setUserVisibleHint(isVisibleToUser);
            // When a page leaves view its caption is collapsed, so it shows two lines again when
            // the user returns.
            if (!isVisibleToUser) {
                if (viewHandler != null) {
                    viewHandler.collapseCaption();
                }
            }
        }
    
        /**
         * Order of checks: a missing asset or loadable shows the error page; a file already on
         * disk is shown at once; otherwise it needs the network and downloads before showing.
         */
        private void downloadAndShowAsset() {
            final Asset asset = getAsset();
            if (asset == null) {
                CCLogger.error(TAG, "downloadAsset", "Cannot download null asset");
                showErrorMessage();
                return;
            }
            
            ILoadable loadable = asset.getFullLoadable();
            if (loadable == null) {
                CCLogger.error(TAG,
                        "downloadAsset",
                        String.format("Cannot download null loadable for asset - %s", asset));
                showErrorMessage();
                return;
            }
            
            
            // A file that already exists is shown without any network request.
            if (loadable.exists()) {
                /* Just show the image */
                displayImage();
            } else {
                if (!NetworkAvailabilityCheck.isNetworkAvailable()) {
                    CCLogger.error(TAG, "downloadAsset", "Cannot download asset - no connection");
                    showErrorMessage();
                    return;
                }
                
                // The download lands at the loadable's asset path, the file displayImage later
                // loads through the sized loadable.
                final String assetUrl = loadable.getAssetUrl();
                final String filePath = loadable.getAssetPath();
                
                showProgressSpinner(true);
                // The spinner shows while the request runs, and both result callbacks hide it
                // again.
                CompassHttpClient.getInstance().getFileAsync(assetUrl, null, new HttpClientResultCallback() {
                    
                    @Override
                    public void didStartRequest() {
                
                    }
    
                    @Override
                    public void didFinishRequest(int statusCode, HttpHeaders headers, Object result) {
                        // Only a byte[] result is written to disk; displayImage runs in either
                        // case.
                        if (result instanceof byte[]) {
                            byte[] assetBytes = (byte[]) result;
                            FilesystemUtil.saveDataToFile(assetBytes, filePath);
                        }
    
                        displayImage();
                        showProgressSpinner(false);
                    }
    
                    @Override
                    public void didFinishWithError(HubError error) {
                        // The error's message is wrapped in a Throwable so the logger receives it
                        // as an exception.
                        CCLogger.error(TAG,
                                "downloadAsset:onFailure",
                                "Failed to download file",
                                new Throwable(error.getMessage()));
                        showErrorMessage();
                        showProgressSpinner(false);
                    }
                });
            }
        }
    
        private Asset getAsset() {
            Bundle args = getArguments();
            if (args == null) {
                return null;
            }
    
            return args.getParcelable("currentPhoto");
        }
    
        private void showErrorMessage() {
            StringBuilder html = new StringBuilder();
            // Centers a gray message in a full-size table cell, with the same layout as the image
            // page.
            html.append("<html><head><meta name=\"viewport\" content=\"width=device-width, user-scalable=no\"/></head>")
                    .append("<body><div style=\"height: 100%; width: 100%; display: table;\">")
                    .append("<div style=\"display: table-cell; vertical-align: middle; text-align: center;\">")
                    .append("<span style=\"max-width: 100%; max-height: 100%; color: %23606060;\">") // loadData reads a url: '#' would end it
                    .append("Image could not be downloaded")
                    .append("</span></div></div></body></html>");
            // Null when the fragment's view no longer exists, so nothing is loaded then.
            WebView webView = initWebView();
            if (webView != null) {
                webView.loadData(html.toString(), "text/html", "UTF-8");
                webView.setVisibility(View.VISIBLE);
            }
        }
        
        private void displayImage() {
            SizedLoadable sizedLoadable = getSizedLoadable();
            if (sizedLoadable == null) {
                showErrorMessage();
                return;
            }
            
            // The image is referenced by file name only; the base URL below supplies its
            // directory.
            String assetName = sizedLoadable.getAssetName();
            String assetBasePath = sizedLoadable.getAssetBasePath();
            
            StringBuilder html = new StringBuilder();
            html.append("<html><body><div style=\"height: 100%; width: 100%; display: table;\">")
                    .append("<div style=\"display: table-cell; vertical-align: middle; text-align: center;\">")
                    .append("<img src=\"")
                    .append(assetName)
                    .append("\" ")
                    .append("style=\"max-width: 100%; max-height: 100%\"/></div></div></body></html>");
            
            
            WebView webView = initWebView();
            if (webView != null) {
                webView.loadDataWithBaseURL(String.format("file:///%s", assetBasePath),
                        html.toString(),
                        "text/html",
                        "UTF-8",
                        "");
                webView.setVisibility(View.VISIBLE);
            }

            // The caption is built only after an image is shown, so error pages have no caption
            // handler.
            setCaption();
        }
        
        @Nullable
        @SuppressWarnings("deprecation")
        private WebView initWebView() throws IllegalStateException {
            // Returns null instead of throwing when the view is gone, for example when a download
            // callback arrives late.
            if (getView() == null) {
                return null;
            }
            
            WebView webView = getView().findViewById(R.id.cc_event_guide_detail_gallery_image);
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            // Wide viewport with overview mode fits the image page to the screen width; zoom works
            // by gesture with the buttons hidden.
            webView.getSettings().setDefaultFontSize(18);
            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.setBackgroundColor(Color.BLACK);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
            // Renders this WebView in software rather than through a hardware layer.
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            return webView;
        }

        /**
         * Does nothing without a view or an asset; a null caption is hidden by initView.
         */
        private void setCaption() throws IllegalStateException {
            View view = getView();
            if (view == null) {
                return;
            }

            Asset asset = getAsset();
            if (asset == null) {
                return;
            }

            String caption = asset.getCaption();

            // A new handler is made each time displayImage runs, replacing the one that
            // setUserVisibleHint uses.
            viewHandler  = new CaptionViewHandler(view, caption);
            viewHandler.initView();
        }

        private SizedLoadable getSizedLoadable() {
            Asset asset = getAsset();
            if (asset == null) {
                return null;
            }

            // The same full loadable that downloadAndShowAsset checked, used here for its name and
            // base path.
            return asset.getFullLoadable();
        }
    }
    
}
