/*
 * Shared base for screens that show one map, named by the "oid" argument, with markers driven by a
 * MapMarkerManager kept in a view model so it outlives orientation changes. The lifecycle fixes
 * the order: onCreate reads the map oid and restores rotation and search state, onCreateView loads
 * the Map and builds the content observer, onViewCreated sets up the footer, and onStart and
 * onStop register and unregister the observer. Searches come from the toolbar search view or from
 * arguments and go through doSearch to the marker manager. A back press and collapsing the search
 * view both clear a submitted search, and subclasses supply the layout through getLayoutId.
 */
package com.pelnenix.bearing.client.eventguide.map;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.helper.OnBackPressedListener;
import com.pelnenix.bearing.client.eventguide.search.SearchParcel;
import com.pelnenix.bearing.client.global.controller.AViewController;
import com.pelnenix.bearing.client.global.controller.RotationState;
import com.pelnenix.bearing.client.maps.model.MapMarkerManager;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.Map;
import com.pelnenix.bearing.client.model.MapSetting;
import com.pelnenix.bearing.client.model.OpenedEvent;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.bearing.widget.BaseToolbarActivity;
import com.pelnenix.util.CCLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the marker manager's delegate and, inside a BaseToolbarActivity, as that activity's
 * search expand delegate, registered only between onStart and onStop.
 */
public abstract class BaseMapFragment extends Fragment implements OnBackPressedListener, MapMarkerManager.MapMarkerManagerDelegate, BaseToolbarActivity.ExpandSearchDelegate {
    private static final String TAG = "BaseMapFragment";

    private String mapOid;
    private Map theMap;

    /**
     * Created in onCreateView via initViewFromParameters, so it is null until the view exists;
     * onStart and onStop rely on it.
     */
    private ContentObserverMgr observer;
    private BaseMapViewModel viewModel;
    /**
     * Lazy cache filled by getMapSettings; it stays null until that method first runs.
     */
    protected HashMap<String, String> mapSettings;

    /**
     * Restored from the saved state in onCreate or built fresh from the current configuration, and
     * written back in onSaveInstanceState.
     */
    protected RotationState rotationState = null;

    private SearchParcel searchParcel;

    /**
     * This class only reads it from the saved "popup_location" entry in onCreate; it never saves
     * it itself.
     */
    protected String popupLocationOid;

    /**
     * Non-empty only while a submitted search is in effect; it drives onBackPressed and the
     * no-default-button rule in onViewCreated.
     */
    protected String submittedSearchString = null;

    /**
     * Builds the manager on first use with the current map and this fragment as delegate; later
     * calls, including after recreation, return the one held by the view model.
     */
    protected MapMarkerManager getMapMarkerManager() {
        if (viewModel.getMarkerManager() == null) {
            //NOTE: on an orientation change, don't treat this as a fresh set up.
            viewModel.setMarkerManager(new MapMarkerManager(theMap, this));
        }
        return viewModel.getMarkerManager();
    }

    @Nullable
    public Map getTheMap() {
        return theMap;
    }

    public String getMapOid() {
        return mapOid;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.map_fragment, menu);

        final MenuItem searchItem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        // Query text and expanded flag are captured now from the search parcel, which onCreate may
        // have restored, so the posted runnable applies the state as it was when the menu was
        // built.
        String theText = getSearchParcel().getOngoingSearch().toString();
        final boolean isSearchExpanded = getSearchParcel().isSearchExpanded();

        // Posting defers the work until the search view is attached; if the search was not
        // expanded but the activity reports its search view as expanded, the item is collapsed to
        // match.
        searchView.post(new Runnable() {
            @Override
            public void run() {
                searchView.setQuery(theText, false);
                if (!isSearchExpanded) {
                    FragmentActivity activity = BaseMapFragment.this.getActivity();
                    if (activity != null && activity instanceof AViewController) {
                        if (((AViewController) activity).isSearchViewExpanded()) {
                            MenuItemCompat.collapseActionView(searchItem);
                        }
                    }
                }
            }
        });

        // Re-expands the search view after recreation when the saved parcel says it was open.
        if (getSearchParcel().isSearchExpanded()) {
            searchItem.expandActionView();
            searchView.setIconified(false);
        }

        searchView.setQueryHint(getString(R.string.map_search_hint));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A submission goes through doSearch with a "search" key, the same path arguments
                // can take.
                Bundle b = new Bundle();
                b.putString("search", query);
                doSearch(b);
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Only tracks typing for the saved state; markers are filtered only on submit.
                getSearchParcel().setOngoingSearch(newText);
                return true;
            }
        });

        // There is no way within the toolbar activity for us to get the callback in base class, so via an interface the activity will tell the fragment.
        if (!(getActivity() instanceof BaseToolbarActivity)) {
            // Outside a BaseToolbarActivity the fragment listens for expand and collapse itself;
            // inside one, onStart registers it as an expand delegate instead.
            MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    onCollapseSearchView();
                    return true;
                }

                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    onExpandSearchView(item);
                    return true;
                }
            });
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Forgets the submitted search; when no footer view is passed and the view has the footer
     * location button, a click on that button resets the map.
     */
    public void clearSearch(View footerLocation) {
        this.submittedSearchString = null;

        // Simulate a click on the footer location button to reset the map after clearing the search.
        if (footerLocation == null && getView() != null && getView().findViewById(R.id.cc_event_map_footer_location) != null) {
            getView().findViewById(R.id.cc_event_map_footer_location).performClick();
        }
    }


    /**
     * Back is consumed only to cancel a submitted search; with none it returns false so the
     * activity handles it.
     */
    @Override
    public boolean onBackPressed() {
        if (!TextUtils.isEmpty(submittedSearchString)) {
            cancelSearch();
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle save) {
        super.onCreate(save);
        viewModel = ViewModelProviders.of(this).get(BaseMapViewModel.class);
        // On recreation the view model's marker manager survives but its delegate is still the old
        // fragment, so it is pointed at this one.
        if (save != null) {
            if (viewModel.getMarkerManager() != null) {
                viewModel.getMarkerManager().setDelegate(this);
            }

            popupLocationOid = save.getString("popup_location");
            save.remove("popup_location");

            rotationState = save.getParcelable("rotationState");
            rotationState.onCreateFromParcel(getResources().getConfiguration());
            save.remove("rotationState");

            this.submittedSearchString = save.getString("search");
            searchParcel = save.getParcelable("search_parcel");
            save.remove("search_parcel");
        } else {
            rotationState = new RotationState(getResources().getConfiguration());

            // First creation: a non-empty "search" argument becomes the submitted search, e.g.
            // "booth" is kept while "" leaves it null.
            String bundleSearchString = getArguments().getString("search");
            if (!TextUtils.isEmpty(bundleSearchString)) {
                this.submittedSearchString = bundleSearchString;
            }
        }

        if (getArguments() != null) {
            // The map oid comes from the arguments on every creation, not from the saved state.
            mapOid = getArguments().getString("oid");
        }
        setHasOptionsMenu(true);
    }

    private SearchParcel getSearchParcel() {
        if (searchParcel == null) {
            searchParcel = new SearchParcel();
        }
        return searchParcel;
    }


    @Override
    public void onSaveInstanceState(Bundle save) {
        super.onSaveInstanceState(save);
        save.putParcelable("rotationState", rotationState);
        save.putString("search", submittedSearchString);
        searchParcel = getSearchParcel();
        // The expanded flag is read from the activity at save time, which needs the host to be an
        // AViewController.
        searchParcel.setSearchExpanded(((AViewController) getActivity()).isSearchViewExpanded());
        save.putParcelable("search_parcel", searchParcel);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle save) {
        // initViewFromParameters must run before inflation because it loads the map and creates
        // the observer, then supplies the subclass layout.
        return inflater.inflate(initViewFromParameters(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle save) {
        super.onViewCreated(view, save);
        // Without a map, e.g. no oid or an oid with no matching Map row, the footer is left
        // untouched.
        if (theMap == null) {
            return;
        }

        View footer = view.findViewById(R.id.cc_event_map_footer_container);

        // The footer is shown and wired to the marker manager only when the opened event has My
        // Stuff enabled; otherwise it is hidden.
        if (new OpenedEvent().isMyStuffEnabled()) {
            footer.setVisibility(View.VISIBLE);

            getMapMarkerManager().initViews(view.findViewById(R.id.cc_event_map_footer));
            // When searching or showing a specified location, no default button gets selected.
            if (!isSearchingOrHasSpecifiedLocation()) {
                getMapMarkerManager().selectDefaultButton();
            }
        } else {
            footer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        observer.registerContentObserver();

        if (getActivity() instanceof BaseToolbarActivity) {
            ((BaseToolbarActivity) getActivity()).addExpandSearchDelegate(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        observer.unregister();

        if (getActivity() instanceof BaseToolbarActivity) {
            ((BaseToolbarActivity) getActivity()).removeExpandSearchDelegate(this);
        }
    }

    /**
     * Cancels the search
     */
    private void cancelSearch() {
        clearSearch(null);
    }


    /**
     * Submits a user's search
     */
    protected boolean doSearch(@Nullable Bundle args) {
        // Returns true only when a search was handed to the marker manager; a "search" key takes
        // precedence over "locationOids".
        if (args == null) return false;
        if (args.containsKey("search")) {
            //Do a search
            String query = args.getString("search");
            getMapMarkerManager().searchForMarkers(query);
            return true;
        }
        if (args.containsKey("locationOids")) {
            List<String> locations = args.getStringArrayList("locationOids");
            // "locationOids" may hold either a string list or one string; getStringArrayList gives
            // null for a plain string, so the single oid is wrapped, e.g. "L1" becomes [L1], and
            // an empty string yields nothing.
            if (locations == null) {
                locations = new ArrayList<>();
                String onlyOid = args.getString("locationOids");
                if (!TextUtils.isEmpty(onlyOid)) {
                    locations.add(onlyOid);
                }
            }
            if (!locations.isEmpty()) {
                // One oid is passed as a single value, several as an Object array.
                if (locations.size() == 1) {
                    getMapMarkerManager().searchForMarkers(locations.get(0));
                } else {
                    getMapMarkerManager().searchForMarkers(locations.toArray());
                }
                return true;
            }
        }
        return false;
    }

    @NonNull
    protected List<String> getPrimaryLocationOids() {
        // Same list-or-single-string reading as doSearch, but here any non-null string, even an
        // empty one, yields one entry.
        ArrayList<String> locationOids = getArguments().getStringArrayList("locationOids");
        if (locationOids != null) {
            return locationOids;
        }
        List<String> locations = new ArrayList<>();
        String onlyOid = getArguments().getString("locationOids");
        if (onlyOid != null) {
            locations.add(onlyOid);
        }
        return locations;
    }

    /** Convenience method for checking if we are searching or not. */
    protected boolean isSearchingOrHasSpecifiedLocation() {
        // True when a search was submitted or the arguments name at least one location.
        return !TextUtils.isEmpty(submittedSearchString) || hasPrimaryLocation();
    }

    protected boolean hasPrimaryLocation() {
        return !getPrimaryLocationOids().isEmpty();
    }

    /**
     * Loads the map (if an oid is set) and creates the content observer
     *
     * @return the layout ID to inflate
     */
    private int initViewFromParameters() {
        // A null oid leaves theMap null, which makes onViewCreated skip the footer setup.
        if (mapOid != null) {
            theMap = SyncObject.findFirstByOid(Map.class, mapOid);
        }

        // A new observer for each view creation; onStart registers it and onStop unregisters it.
        observer = new ContentObserverMgr();

        return getLayoutId();
    }

    protected HashMap<String, String> getMapSettings() {
        // Queried once per fragment instance: all MapSetting rows for this map oid are loaded,
        // pairs with a null name or value are dropped, and a later duplicate name overwrites an
        // earlier one.
        if (mapSettings == null) {
            mapSettings = new HashMap<>();
            List<MapSetting> settings = SyncObject.findByCriteria(MapSetting.class, "map_oid = ?", new String[]{getMapOid()});
            for (MapSetting setting : settings) {
                String name = setting.getName();
                String value = setting.getValue();
                if (name != null && value != null) {
                    mapSettings.put(name, value);
                }
            }
        }
        return mapSettings;
    }

    /**
     * ContentObserverMgr listens for location data changes and reloads the map markers when they occur.
     */
    class ContentObserverMgr {
        /**
         * A no-argument Handler binds to the looper of the creating thread, here the main thread
         * in onCreateView, so change callbacks run there.
         */
        private Handler handler = new Handler();
        private ContentObserver observer = new ContentObserver(handler) {
            public void onChange(boolean selfChange) {
                // The one-argument callback forwards to the two-argument one so both paths reload
                // the markers.
                onChange(selfChange, null);
            }

            public void onChange(boolean selfChange, Uri uri) {
                CCLogger.log(TAG, "onChange: ");
                // update all markers, with no specific
                // search.
                getMapMarkerManager().reload();
            }

            // Returning false excludes notifications caused by this observer's own changes.
            public boolean deliverSelfNotifications() {
                return false;
            }
        };

        /**
         * Registers a content observer for the location table if a map is set and an event
         * is selected.
         */
        public void registerContentObserver() {
            if (observer == null)
                return;
            // Registration needs a non-empty map oid and a selected event; the watched URI is that
            // event's locations entity URI, with descendants included.
            if (!TextUtils.isEmpty(mapOid) && Event.getSelectedEvent() != null) {
                getActivity().getContentResolver().registerContentObserver(EventContentProvider.buildEntityUri(Event.getSelectedEvent(), "locations").build(), true, observer);
            }
        }

        public void unregister() {
            // Unregisters unconditionally, including when registration was skipped.
            getActivity().getContentResolver().unregisterContentObserver(observer);
        }
    }


    @Override
    public void onExpandSearchView(MenuItem menuItem) {
        getSearchParcel().setSearchExpanded(true);
    }

    @Override
    public void onCollapseSearchView() {
        // Collapsing discards the typed text and the expanded flag, then clears any submitted
        // search and resets the map through the footer button.
        getSearchParcel().setOngoingSearch(null);
        getSearchParcel().setSearchExpanded(false);

        clearSearch(null);
    }

    /**
     * Layout used when a subclass does not override this.
     */
    protected int getLayoutId() {
        return com.pelnenix.bearing.R.layout.view_map_notfound;
    }
}
