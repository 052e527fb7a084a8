/*
 * Hosts a WebView that runs a sign-in page and takes its results back into the app. onCreateView
 * builds the WebView only when the host activity is an AuthenticationController. It then wires a
 * client that hands URLs starting with "nx" to that activity, exposes this fragment to page script
 * under one of two bridge names chosen by feature flags, and loads a URL from saved state or
 * arguments. The page calls setPageTitle, finalizeAuthentication or loginComplete, which pass
 * tokens plus the eventOid argument to AuthenticationHelper and then run CheckAccessTokenExpiry.
 * Cookies are wiped on a fresh start and on every view teardown, while the current URL is saved so
 * a recreated view reloads it.
 */
package com.pelnenix.bearing.client.account;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.global.controller.CompassWebChromeClient;

public class AuthWebViewFragment extends Fragment {

    private static final String TAG = AuthWebViewFragment.class.getSimpleName();

    /**
     * Package-visible; assigned in onCreateView before the host check and destroyed in
     * onDestroyView, and onSaveInstanceState skips saving while it is null.
     */
    WebView webView;
    /**
     * Read only from the arguments; it stays null without them, which keeps the script bridge
     * unexposed and makes loginComplete return early.
     */
    private String eventOid;
    /**
     * Stays null when onCreateView returned early, so the client's page handlers check it before
     * use.
     */
    private ProgressBar progressBar;
    /**
     * The page the WebView shows, kept on the UI thread for the bridge, which runs off it.
     */
    private volatile String pageUrl;

    @SuppressLint("SetJavaScriptEnabled")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.authentication_web_view, container, false);
        RelativeLayout webViewContainer = root.findViewById(R.id.auth_web_view_container);
        // Built in code with the application context rather than declared in the layout, then
        // added to the layout's container.
        webView = new WebView(ApplicationDelegate.getContext());
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webViewContainer.addView(webView);

        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        webView.setWebViewClient(new AuthenticationWebViewClient());

        FragmentActivity activity = getActivity();
        // With any other host the fragment applies no settings, adds no bridge, loads nothing and
        // returns no view.
        if(activity instanceof AuthenticationController) {
            webView.setWebChromeClient(new CompassWebChromeClient<>((AuthenticationController) activity));
            /**
             * Clean all cookies when the web view is fresh started.
             * change it to write them to another location if need to save over rotation.
             */
            if(savedInstanceState == null) {
                CookieManager.getInstance().removeAllCookies(null);
            }

            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setAppCacheEnabled(false);
            webSettings.setAllowContentAccess(false);

            if (getArguments() != null) {
                eventOid = getArguments().getString("eventOid");
            }
            // The bridge is exposed only when an event id exists. When both flags are on,
            // secure_login_flow wins and the name is AndroidBridge. When neither is on, no bridge
            // is added even if there is an id.
            if (!TextUtils.isEmpty(eventOid)) {
                if (ApplicationSettings.isFeatureEnabled("secure_login_flow")) {
                    webView.addJavascriptInterface(this, /* interfaceName= */ "AndroidBridge");
                } else if (ApplicationSettings.isFeatureEnabled("attendee_set_up")) {
                    webView.addJavascriptInterface(this, /* interfaceName= */ "NativeActions");
                }
            }

            // On a fresh start the URL is the currentWebViewUrl argument, or an empty string when
            // there are no arguments. After recreation it is the value stored by
            // onSaveInstanceState.
            String currentUrl = getUrlFromBundle(savedInstanceState);
            pageUrl = currentUrl;
            webView.loadUrl(currentUrl);

            progressBar = root.findViewById(R.id.progress_bar);
            return root;

        } else {
            return null;
        }
    }

    @Override
    public void onDestroyView() {
        // Runs on every view teardown, rotation included, so cookies never outlive the view even
        // though the URL is restored.
        super.onDestroyView();
        // Manually reset cookies to make sure that all the cookies attached to the web view are removed
        CookieManager.getInstance().removeAllCookies(null);
        if (webView != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Called from page script off the UI thread, so the title change is posted to the UI thread,
     * and the activity is checked again there because it may be gone by then.
     */
    @JavascriptInterface
    @SuppressWarnings("unused")
    public void setPageTitle(String title) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                        if (getActivity() != null) {
                            getActivity().setTitle(title);
                        }
                    }
            );
        }
    }

    /**
     * Ignored unless both values are non-empty and the page is on the sign-in page's origin. The
     * login and expiry check run in an AsyncTask, with eventOid passed in as the third parameter at
     * execute time.
     */
    @JavascriptInterface
    @SuppressLint("StaticFieldLeak")
    @SuppressWarnings("unused")
    public void finalizeAuthentication(String idToken, String serializedOauth) {
        if (TextUtils.isEmpty(idToken) || TextUtils.isEmpty(serializedOauth) || !isSignInPage()) {
            return;
        }

        new AsyncTask<String, Void, Void>() {
            @Override
            protected Void doInBackground(String... params) {
                String idToken = params[0];
                String serializedOauth = params[1];
                String eventOid = params[2];

                new AuthenticationHelper().loginCompleteWithDeserializedOAuthData(idToken, serializedOauth, eventOid);
                CheckAccessTokenExpiry.checkWhileOnline();
                return null;
            }
        }.execute(idToken, serializedOauth, eventOid);
    }

    @JavascriptInterface
    @SuppressWarnings("unused")
    public void loginComplete(String serializedOauth) {
        if (TextUtils.isEmpty(serializedOauth) || TextUtils.isEmpty(eventOid) || !isSignInPage()) {
            return;
        }
        new AuthenticationHelper().loginCompleteWithTokens(serializedOauth, eventOid);
        CheckAccessTokenExpiry.checkWhileOnline();
    }

    /**
     * Whether the shown page has the scheme, host and port of the sign-in page the fragment was given.
     */
    private boolean isSignInPage() {
        Uri page = Uri.parse(String.valueOf(pageUrl));
        Uri signIn = Uri.parse(String.valueOf(getArguments() != null ? getArguments().getString("currentWebViewUrl") : null));
        return signIn.getScheme() != null && signIn.getScheme().equals(page.getScheme()) && TextUtils.equals(signIn.getAuthority(), page.getAuthority());
    }

    private String getUrlFromBundle(Bundle bundle) {
        if (bundle == null) {
            return getArguments() != null ? getArguments().getString("currentWebViewUrl") : "";
        }
        return bundle.getString("currentWebViewUrl");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores whatever URL the WebView reports as current, and onCreateView reads it back
        // through getUrlFromBundle.
        if (webView != null) {
            outState.putString("currentWebViewUrl", webView.getUrl());
        }
    }

    /**
     * Forwards only when the host is an AuthenticationController; otherwise the callback URI is
     * dropped.
     */
    protected void handleHubCallback(Uri uri) {
        if(getActivity() instanceof AuthenticationController) {
            ((AuthenticationController)getActivity()).handleHubCallback(uri);
        }
    }

    private final class AuthenticationWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Any URL beginning with "nx" is consumed here and never loaded. Returning false lets
            // the WebView load every other URL itself.
            if(url.startsWith("nx")) {
                handleHubCallback(Uri.parse(url));
                return true;
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Shown on each page start and hidden on each finish, so every navigation inside the
            // flow toggles it.
            pageUrl = url;
            if(progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if(progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }
}
