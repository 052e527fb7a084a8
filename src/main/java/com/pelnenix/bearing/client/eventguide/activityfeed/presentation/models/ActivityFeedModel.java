/*
 * Holds the pages of the selected event's feed and tells delegates when a load starts, finishes or
 * is cancelled. loadWithMore gives each load a new request number. Both the download callback and
 * the no-content path end in finish, which drops any answer whose number is no longer the latest.
 * It then replaces or extends data and rebuilds the post-to-item names. cancel raises the number
 * so a running answer is ignored. None of the state is synchronised, so calls and answers are
 * expected on one thread.
 */
package com.pelnenix.bearing.client.eventguide.activityfeed.presentation.models;

import android.os.Handler;
import android.os.Looper;

import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.global.model.list.IModel;
import com.pelnenix.bearing.client.global.model.list.IModelDelegate;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.FeedItem;
import com.pelnenix.bearing.client.socialsharing.handlers.SocialSharingHandler;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;
import com.pelnenix.bearing.net.httpclient.HttpHeaders;
import com.pelnenix.util.CCLogger;

import org.json.JSONArray;
import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The selected event's activity feed, loaded page by page from the hub (hub path
 * feed/&lt;eventOid&gt;?page=N&amp;per_page=M, newest first). Delegates hear of loads on the main thread.
 */
public class ActivityFeedModel implements IModel {

    private static final String TAG = "ActivityFeedModel";

    /**
     * Rows asked for per page; a page returning fewer than this marks the end of the feed.
     */
    static final int PAGE_SIZE = 10;

    private final List<FeedItem> data = new ArrayList<>();

    private final List<IModelDelegate> delegates = new ArrayList<>();

    /**
     * Maps a post's oid to the name of the item it is about, rebuilt from data by mapEntities.
     */
    private final Map<String, String> entityNames = new HashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Page number of the last page stored in data; 0 until the first load finishes.
     */
    private int loadedPage;

    private boolean hasMore = true;

    private boolean loading;

    // the number of the latest request; answers to older (cancelled) requests are dropped
    private int request;

    /**
     * Loads the first page (more = false, the list is replaced) or the page after the last one loaded.
     */
    public void loadWithMore(boolean more) {
        // A next-page load is skipped while one is running or after a short page. A first-page
        // load always goes ahead and supersedes a running one by taking a newer request number.
        if (more && (!hasMore || loading)) {
            return;
        }
        // With pages 1 and 2 loaded, more = true asks for page 3, while more = false asks for page
        // 1 and finish then clears data before adding it.
        final int page = more ? loadedPage + 1 : 1;
        final int current = ++request;
        loading = true;
        // Delegates are iterated over a copy so one may add or remove itself during the call
        // without breaking the loop.
        for (IModelDelegate delegate : new ArrayList<>(delegates)) {
            delegate.modelDidStartLoad(this);
        }

        Event event = Event.getSelectedEvent();
        if (event == null || SocialSharingHandler.isSharingDisabled() || isLoginRequired(event)) {
            // nothing to show; answer after the caller has set up, as a download would
            handler.post(() -> finish(current, page, new ArrayList<>()));
            // The empty list reaches finish like a downloaded page: data is cleared because the
            // page is 1, and hasMore becomes false because 0 < PAGE_SIZE.
            return;
        }

        String path = "feed/" + event.getOid() + "?page=" + page + "&per_page=" + PAGE_SIZE;
        CompassHttpClient.getInstance().getFileAsync(path, null, new HttpClientResultCallback() {
            @Override
            public void didStartRequest() {
            }

            @Override
            public void didFinishRequest(int statusCode, HttpHeaders headers, Object result) {
                List<FeedItem> items = new ArrayList<>();
                try {
                    // The result is read as raw UTF-8 bytes holding a JSON array, one object per
                    // post.
                    JSONArray rows = new JSONArray(new String((byte[]) result, StandardCharsets.UTF_8));
                    for (int i = 0; i < rows.length(); i++) {
                        items.add(FeedItem.fromJson(rows.getJSONObject(i)));
                    }
                } catch (JSONException e) {
                    // A page that fails part way keeps the rows read before the error; fewer than
                    // PAGE_SIZE rows also end paging.
                    CCLogger.error(TAG, "loadWithMore", "Unreadable feed page " + page, e);
                }
                finish(current, page, items);
            }

            @Override
            public void didFinishWithError(HubError error) {
                CCLogger.error(TAG, "loadWithMore", "Unable to load feed page " + page, error);
                // Only the latest request may cancel; a failing superseded request must not stop
                // the newer load that replaced it.
                if (current == request) {
                    cancel();
                }
            }
        });
    }

    private static boolean isLoginRequired(Event event) {
        // Login is needed only when the event and the app settings both turn the feature on and
        // the user is not signed in.
        return event.featureEnabled(Event.Feature.ACTIVITY_FEED_REQUIRE_LOGIN)
                && ApplicationSettings.isFeatureEnabled("activity_feed_require_login")
                && !AuthenticationHelper.isAuthenticated();
    }

    private void finish(int current, int page, List<FeedItem> items) {
        // Drops answers from superseded or cancelled loads, so a late page 2 cannot land after a
        // newer page 1 replaced the list.
        if (current != request) {
            return;
        }
        loading = false;
        if (page == 1) {
            data.clear();
        }
        data.addAll(items);
        loadedPage = page;
        // A full page of 10 means there may be more, and 7 means the end. A feed of exactly 20
        // posts therefore costs one more request that returns 0 rows.
        hasMore = items.size() >= PAGE_SIZE;
        mapEntities();
        for (IModelDelegate delegate : new ArrayList<>(delegates)) {
            delegate.modelDidFinishLoad(this);
        }
    }

    /**
     * Stops the running load; its answer is dropped.
     */
    public void cancel() {
        if (!loading) {
            return;
        }
        // The new number makes finish drop the running answer when it arrives.
        request++;
        loading = false;
        for (IModelDelegate delegate : new ArrayList<>(delegates)) {
            delegate.modelDidCancelLoad(this);
        }
    }

    /**
     * Looks up again the names of the event's items that the posts are about, after the event's data changed.
     */
    public void refreshEntityMappings() {
        mapEntities();
        // Delegates are told to redraw only when no load is running; a running load reports when
        // it finishes.
        if (!loading) {
            for (IModelDelegate delegate : new ArrayList<>(delegates)) {
                delegate.modelDidFinishLoad(this);
            }
        }
    }

    private void mapEntities() {
        entityNames.clear();
        for (FeedItem item : data) {
            if (item.getTableName() != null && item.getRecordOid() != null) {
                entityNames.put(item.getOid(), SocialSharingHandler.getSharedItemName(item.getTableName(), item.getRecordOid()));
            }
        }
    }

    /**
     * @return the name of the event's item that a post is about, or null
     */
    public String getEntityName(FeedItem item) {
        // Null for posts with no table or record oid, and for posts added to data since
        // mapEntities last ran.
        return entityNames.get(item.getOid());
    }

    public List<FeedItem> getData() {
        // Returns the live list, not a copy: the adapter writes into it, and finish clears or
        // extends it.
        return data;
    }

    @Override
    public boolean isEmpty() {
        return data.isEmpty();
    }

    public void setHasMore(boolean hasMore) {
        // true lets loadWithMore(true) try again after a short page; false stops further next-page
        // loads.
        this.hasMore = hasMore;
    }

    @Override
    public void addDelegate(IModelDelegate delegate) {
        // A delegate added twice is kept once, so it hears each event a single time.
        if (!delegates.contains(delegate)) {
            delegates.add(delegate);
        }
    }

    @Override
    public void removeDelegate(IModelDelegate delegate) {
        delegates.remove(delegate);
    }
}
