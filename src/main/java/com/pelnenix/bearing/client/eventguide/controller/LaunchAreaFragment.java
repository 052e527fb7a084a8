/*
 * Shows an event guide's launch area: a banner child fragment, a dashboard of launch item views
 * built from a LaunchButtonDataSource, and a search menu item. Items are fetched on a short-lived
 * worker thread and inflated back on the calling thread by loadLaunchItems, while
 * reloadLaunchItems first clears and refills the data source in a background task. Between onStart
 * and onStop the fragment watches content changes for the active event's launch items and group
 * restrictions, and local broadcasts for user and badge count updates; each of these triggers a
 * reload. The search expansion state lives in a SearchParcel that is saved and restored with the
 * instance state.
 */
package com.pelnenix.bearing.client.eventguide.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventguide.banner.BannerFragment;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.eventguide.search.SearchParcel;
import com.pelnenix.bearing.client.global.controller.AViewController;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.LaunchButtonDataSource;
import com.pelnenix.bearing.client.model.LaunchItem;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.bearing.client.util.db.UnboundContentObserver;
import com.pelnenix.bearing.client.view.LaunchAreaPaginationView;
import com.pelnenix.bearing.game.model.PlayerAction;
import com.pelnenix.bearing.widget.BaseToolbarActivity;
import com.pelnenix.bearing.widget.GuideActivity;
import com.pelnenix.util.analytics.TrackedActionType;
import com.pelnenix.util.analytics.TrackedParameterMap;
import com.pelnenix.util.analytics.TrackedParameterType;

import java.util.List;

public class LaunchAreaFragment extends Fragment implements BaseToolbarActivity.ExpandSearchDelegate {
    private static final String TAG = LaunchAreaFragment.class.getSimpleName();
    private UnboundContentObserver contentObserver;
    protected LaunchButtonDataSource buttonDataSource;
    private BroadcastReceiver receiver;
    private LaunchAreaPaginationView launchAreaPaginationView;
    private SearchParcel searchParcel;
    private MenuItem searchMenuItem;
    private TrackedParameterMap metricsStringValues;
    /**
     * Bound to the looper of the thread that constructs the fragment, so the debounced badge
     * reload below runs on that thread.
     */
    private Handler updateBadgeCountHandler;
    private Runnable updateBadgeCountRunnable = new Runnable() {
        @Override
        public void run() {
            reloadLaunchItems();
        }
    };

    public LaunchAreaFragment() {
        updateBadgeCountHandler = new Handler();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Restores the parcel written by onSaveInstanceState under the same key; without saved
        // state it is created lazily by getSearchParcel.
        if (savedInstanceState != null) {
            searchParcel = savedInstanceState.getParcelable("search_parcel");
        }

        metricsStringValues = new TrackedParameterMap();
        metricsStringValues.put(TrackedParameterType.VIEW_TITLE, "event_guide");
    }

    /**
     * Lazily creates the parcel, so callers never receive null.
     */
    SearchParcel getSearchParcel() {
        if (searchParcel == null) {
            searchParcel = new SearchParcel();
        }
        return searchParcel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_launch_area, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        launchAreaPaginationView = view.findViewById(R.id.cc_event_guide_launcher_layout);
        // The page indicator view is cast to the delegate interface, so the layout must supply a
        // view that implements it there.
        launchAreaPaginationView.setDelegate((LaunchAreaPaginationView.PaginationLayoutDelegate) view.findViewById(R.id.cc_event_guide_page_indicators));

        BannerFragment bannerFragment = new BannerFragment();

        // replace swaps out any fragment already in the banner container, so a re-created view
        // ends up with a single banner.
        getChildFragmentManager().beginTransaction().replace(R.id.banner_container, bannerFragment).commit();

    }

    /**
     * Each call starts its own HandlerThread. The worker fetches the items and sends them as a
     * message with what 0 to a handler built on the caller's looper; that handler inflates one
     * view per item into the dashboard. The method is synchronized on the fragment, the same lock
     * that clearAndGetLaunchItems holds.
     */
    synchronized protected void loadLaunchItems(final ViewGroup dashboard, int dashboardIndex) {
        HandlerThread workerThread = new HandlerThread("loadLaunchItems", 9);
        workerThread.start();
        Handler.Callback handlerCallback = new Handler.Callback() {
            @Override
            synchronized public boolean handleMessage(Message message) {
                // The dashboard is emptied for every message before the list is checked, so a null
                // list leaves it blank rather than stale.
                dashboard.removeAllViews();
                switch (message.what) {
                    case 0: {
                        @SuppressWarnings("unchecked")
                        List<LaunchItem> launchItems = (List<LaunchItem>) message.obj;
                        if (launchItems == null) {
                            return false;
                        }
                        for (int i = 0; i < launchItems.size(); i += 1) {
                            LaunchItem launchItem = launchItems.get(i);
                            // Items for which the data source inflates no view are skipped, so the
                            // dashboard can hold fewer views than the list has items.
                            View view = getDataSource().inflateItem(launchItem, dashboard);
                            if (view != null) {
                                dashboard.addView(view);
                            }
                        }
                        break;
                    }
                }
                return false;
            }

        };
        Handler workerThreadHandler = new Handler(workerThread.getLooper());
        // Handler(Callback) uses the looper of the calling thread; the callers shown here run on
        // the UI thread, so views are touched only there.
        Handler uiThreadHandler = new Handler(handlerCallback);

        workerThreadHandler.post(() -> {
            List<LaunchItem> launchItems = getDataSource().getLaunchItems();
            uiThreadHandler.sendMessage(Message.obtain(uiThreadHandler, 0, launchItems));
            // Quitting after the send ends this call's thread, so each load uses its thread for
            // exactly one fetch.
            workerThread.quit();
        });
    }

    /**
     * Does nothing before a view exists. Otherwise it clears and refetches the data source off the
     * main thread, then on the UI thread hands the dashboard to loadLaunchItems, which reads the
     * items again on its worker thread.
     */
    public void reloadLaunchItems() {
        if (getView() == null) {
            return;
        }
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                clearAndGetLaunchItems();

                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        // The view may have been destroyed while the background work ran, so it is
                        // checked again here.
                        if (getView() == null) {
                            return;
                        }

                        ViewGroup dashboard = getView().findViewById(R.id.cc_event_guide_launcher_button_area);

                        if (dashboard != null) {
                            loadLaunchItems(dashboard, 0);
                        }

                    });
                }
                return null;
            }
        }.execute();
    }

    /**
     * Runs under the fragment lock, so a clear cannot interleave with the synchronized
     * loadLaunchItems call.
     */
    synchronized final void clearAndGetLaunchItems() {
        LaunchButtonDataSource dataSource = getDataSource();
        if (dataSource != null) {
            dataSource.clear();
            dataSource.getLaunchItems();
        }
    }

    /**
     * onStop sets the field to null, so the first use after a restart builds a fresh data source.
     */
    LaunchButtonDataSource getDataSource() {
        if (buttonDataSource == null) {
            buttonDataSource = new LaunchButtonDataSource();
        }
        return buttonDataSource;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onCreateView always returns a view, so getView is non-null by onStart.
        ViewGroup dashboard = getView().findViewById(R.id.cc_event_guide_launcher_button_area);

        if (dashboard != null) {
            loadLaunchItems(dashboard, 0);
        }
        launchAreaPaginationView.setStartPage(0);

        AnalyticsEngine.pageViewed(
                TrackedActionType.EVENT_PAGE_VIEWED,
                TrackedParameterType.VIEW_TYPE_HOME,
                null,
                getArguments(),
                metricsStringValues);

        // The observer is built once and reused across start and stop cycles; its callback reloads
        // the items and re-evaluates the search item's visibility.
        if (contentObserver == null) {
            contentObserver = new UnboundContentObserver(
                new Runnable() {
                    @Override
                    public void run() {
                        reloadLaunchItems();
                        updateSearchMenuItem();
                    }
                }
            );
        }

        // Both URIs are scoped to the active event and share one observer, so a change to either
        // the launch items or the group restrictions causes the same reload.
        Uri uri = EventContentProvider.buildEntityUri(ActiveEventHelper.getActiveEvent(this), "launch-items").build();
        UnboundContentObserver.register(getActivity(), uri, true, contentObserver);

        uri = EventContentProvider.buildEntityUri(ActiveEventHelper.getActiveEvent(this), "group-restrictions").build();
        UnboundContentObserver.register(getActivity(), uri, true, contentObserver);

        registerUserUpdateReceiver();

        // Registration as the search delegate is paired with removal in onStop.
        if (getActivity() instanceof BaseToolbarActivity) {
            ((BaseToolbarActivity) getActivity()).addExpandSearchDelegate(this);
        }

        if (getActivity() instanceof GuideActivity) {
            ((GuideActivity)getActivity()).registerPlayerAction(PlayerAction.TriggerName.VIEW_EVENT_GUIDE);
        }

        Event event = Event.getSelectedEvent();
        // The title is left unchanged when no event is selected.
        if (event != null) {
            getActivity().setTitle(event.getName());
        }

    }

    @Override
    public void onStop() {
        super.onStop();

        // Undoes the observer, receiver and delegate registrations made in onStart, then drops the
        // data source so stale items are not reused.
        UnboundContentObserver.unregister(getActivity(), contentObserver);

        unregisterReceiver();

        if (getActivity() instanceof BaseToolbarActivity) {
            ((BaseToolbarActivity) getActivity()).removeExpandSearchDelegate(this);
        }

        buttonDataSource = null;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.launch_area_fragment, menu);
        super.onCreateOptionsMenu(menu, inflater);
        // The item is captured after inflation so updateSearchMenuItem can toggle it later from
        // observer or broadcast callbacks.
        searchMenuItem = menu.findItem(R.id.action_search);
        updateSearchMenuItem();
    }

    /**
     * May be called from any thread; the change is posted to the UI thread. It does nothing while
     * detached or before the menu exists, and shows the search item only when a viewable launch
     * item for the full text search URL exists.
     */
    public void updateSearchMenuItem() {
        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(() -> {
            if (searchMenuItem == null) {
                return;
            }

            if (LaunchItem.hasViewableItem("nx://fullTextSearch")) {
                searchMenuItem.setVisible(true);
            } else {
                searchMenuItem.setVisible(false);
            }

        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            openSearchActivity();
        }
        // The result of super is returned even after search was opened.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        searchParcel = getSearchParcel();
        // The host activity is cast to AViewController, so hosting this fragment elsewhere throws
        // here; the current expanded state from the activity overwrites the value the delegate
        // callbacks set.
        searchParcel.setSearchExpanded(((AViewController)getActivity()).isSearchViewExpanded());
        savedInstanceState.putParcelable("search_parcel", searchParcel);
    }

    private void openSearchActivity() {
        // Uses the same URL that decides whether the search item is visible.
        startActivity(new IntentBuilder().buildBaseActivityIntentFromNxUrl(getActivity(), "nx://fullTextSearch"));
    }

    /**
     * The receiver is created once and re-registered with the app-wide LocalBroadcastManager on
     * each onStart for both actions.
     */
    private void registerUserUpdateReceiver() {
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    switch (intent.getAction()) {
                        case "com.pelnenix.userUpdated":
                            reloadLaunchItems();
                            updateSearchMenuItem();
                            break;
                        case "com.pelnenix.badgeCount":
                            // coalesce bursts of badge count updates into one reload
                            updateBadgeCountHandler.removeCallbacks(updateBadgeCountRunnable);
                            // For example, badge broadcasts at 0, 200 and 400 ms each cancel the
                            // pending post, leaving a single reload at 900 ms.
                            updateBadgeCountHandler.postDelayed(updateBadgeCountRunnable, 500);
                            break;
                        default:
                            break;
                    }
                }
            };
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelnenix.userUpdated");
        filter.addAction("com.pelnenix.badgeCount");
        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).registerReceiver(receiver, filter);
    }

    private void unregisterReceiver() {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(ApplicationDelegate.getContext());
        manager.unregisterReceiver(receiver);
    }

    @Override
    public void onExpandSearchView(MenuItem menuItem) {
        getSearchParcel().setSearchExpanded(true);
    }

    @Override
    public void onCollapseSearchView() {
        // Collapsing also clears any ongoing search, while expanding leaves it intact.
        getSearchParcel().setOngoingSearch(null);
        getSearchParcel().setSearchExpanded(false);
    }
}
