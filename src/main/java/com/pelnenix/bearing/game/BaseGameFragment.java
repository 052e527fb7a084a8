/*
 * Shows the selected event's game page in a WebView it creates as its own view. Once the view
 * exists, a background task registers the event's player and reads the game url from the content
 * provider. Back on the main thread, the url is loaded with the player's access token in a bearer
 * Authorization header. The event id is taken when the task starts, and nothing is loaded into a
 * view destroyed in the meantime.
 */
package com.pelnenix.bearing.game;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.game.model.GameInfoModel;
import com.pelnenix.bearing.game.model.Player;
import com.pelnenix.util.analytics.TrackedActionType;
import com.pelnenix.util.analytics.TrackedParameterMap;
import com.pelnenix.util.analytics.TrackedParameterType;

import java.util.Collections;

/**
 * A game page: the selected event's game web page, opened for the event's player (registered on
 * first use) with the player's access token.
 */
public class BaseGameFragment extends Fragment {
    static final String ARG_TITLE = "title";

    private WebView webView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getActivity());
        return webView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadPage();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that a task finishing after the view is gone does not load into a dropped
        // WebView.
        webView = null;
    }

    /**
     * The page's url, read off the main thread.
     */
    protected String getPageUrl(ContentResolver resolver, String eventOid) {
        try (Cursor cursor = resolver.query(GameInfoModel.URI_GAME_INFO, new String[]{GameInfoModel.FIELD_GAME_URL},
                GameInfoModel.WHERE_BY_EVENT_OID(eventOid), null, null)) {
            // A missing cursor or an empty result gives null, which onPostExecute treats as
            // nothing to load.
            return cursor != null && cursor.moveToFirst() ? toHubUrl(cursor.getString(0)) : null;
        }
    }

    protected void loadPage() {
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                // Runs before the url query, off the main thread; onPostExecute then reads the
                // current player for the token.
                Player.initializeForEvent(params[0]);
                return getPageUrl(ApplicationDelegate.getContext().getContentResolver(), params[0]);
            }

            @Override
            protected void onPostExecute(String url) {
                Player player = Player.getCurrentPlayer();
                if (webView != null && url != null) {
                    // Without a current player, the header is "Bearer " with no token.
                    webView.loadUrl(url, Collections.singletonMap("Authorization", "Bearer " + (player != null ? player.getAccessToken() : "")));
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Event.getSelectedEventOid());
    }

    public void logEventPageViewedMetrics() {
        TrackedParameterMap params = new TrackedParameterMap();
        // The view title comes from the ARG_TITLE argument, and is null when the fragment has no
        // arguments.
        params.put(TrackedParameterType.VIEW_TITLE, getArguments() != null ? getArguments().getString(ARG_TITLE) : null);
        AnalyticsEngine.pageViewed(TrackedActionType.EVENT_PAGE_VIEWED, TrackedParameterType.VIEW_TYPE_DETAIL, this, null, params);
    }

    /**
     * A url of the game data without a scheme is a path on the hub.
     */
    public static String toHubUrl(String url) {
        return url == null || url.contains("://") ? url : PreferencesHelper.getHubBaseUrl() + "/" + url;
    }
}
