/*
 * Shows flight and hotel reservations as swipeable tabs backed by TravelDataPagerAdapter. The
 * pager and adapter are built in onViewCreated. onActivityCreated then restores the saved tab
 * index and starts a TravelDataAsyncTaskLoader for the selected event. When the load finishes,
 * initializeTabs hands the data set to the adapter, selects the saved tab and hides the tab strip
 * when only one page exists. The adapter decides for each position whether its page shows flights
 * or hotels, and it reports a page view whenever a page becomes primary.
 */
package com.pelnenix.bearing.client.eventguide.traveldata.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventguide.traveldata.model.TravelDataAsyncTaskLoader;
import com.pelnenix.bearing.client.eventguide.traveldata.model.TravelDataSet;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.util.analytics.TrackedActionType;
import com.pelnenix.util.analytics.TrackedParameterMap;
import com.pelnenix.util.analytics.TrackedParameterType;
import com.google.android.material.tabs.TabLayout;

/**
 * Fragment used to split flight/hotel information into two tabs.
 *
 * @see TravelDataFragment
 */
public class TravelDataTabsFragment extends Fragment {
    public TabLayout tabLayout;
    public ViewPager pager;
    public TravelDataPagerAdapter pagerAdapter;
    /**
     * Tab index to select once data arrives; it is 0 on a fresh start and otherwise the value
     * saved under "tab_position".
     */
    private int tabPosition = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_travel_data_tabs_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabLayout = view.findViewById(R.id.tab_layout);
        pager = view.findViewById(R.id.pager);
        pagerAdapter = new TravelDataPagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(pager);
    }

    /**
     * Stores the selected tab position.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Skipped when no view was ever created, so no index is stored and the restore falls back
        // to 0.
        if (tabLayout != null)
            outState.putInt("tab_position", tabLayout.getSelectedTabPosition());
    }

    /**
     * Called when Activity is created.
     * Retrieves selected tab position.
     *
     * @param savedInstanceState Activity instance state.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null)
            tabPosition = savedInstanceState.getInt("tab_position", 0);

        // Runs after onViewCreated, so pager and pagerAdapter already exist when the load finishes
        // and initializeTabs uses them.
        getLoaderManager().initLoader(R.id.cc_event_travel_data_loader, null, new TravelDataLoaderCallback());
    }

    /**
     * Sets the data and the selected tab position.
     * Hides tabs if only one tab will be displayed.
     *
     */
    private void initializeTabs(TravelDataSet data) {
        pagerAdapter.setData(data);
        // The data must be set first, because before setData the adapter's count is 0 and the
        // pager would have no page to select.
        pager.setCurrentItem(tabPosition);
        // With only one kind of reservation there is a single page, so the tab strip is hidden; it
        // is shown again if a later load yields two pages.
        if (pager.getAdapter().getCount() <= 1) {
            tabLayout.setVisibility(View.GONE);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
        }
    }

    class TravelDataLoaderCallback implements LoaderManager.LoaderCallbacks<TravelDataSet>{
        @Override
        public Loader<TravelDataSet> onCreateLoader(int id, Bundle args) {
            // Loads travel data for whichever event is selected when the loader is first created.
            return new TravelDataAsyncTaskLoader(getContext(), Event.getSelectedEventOid());
        }

        @Override
        public void onLoadFinished(Loader<TravelDataSet> loader, TravelDataSet data) {
            initializeTabs(data);
        }

        @Override
        public void onLoaderReset(Loader<TravelDataSet> loader) {

        }
    }

    /**
     * Pager adapter for flight/hotel tabs.
     *
     */
    public class TravelDataPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Set only through setData; it is null until the first load completes, which makes
         * getCount return 0.
         */
        TravelDataSet data;
        private Object primaryItem;

        public TravelDataPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setData(TravelDataSet data) {
            this.data = data;
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            String type = getTypeForPosition(position);
            // Both getItem and getPageTitle go through getTypeForPosition, so a page's content and
            // its title always agree.
            return TravelDataFragment.newInstance(type.equals("lodging_reservations") ? data.getHotels() : data.getFlights(), data.getLastUpdatedAt());
        }

        @Override
        public int getCount() {
            return data == null ? 0 : data.getNumOfKind();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String type = getTypeForPosition(position);
            return type.equals("flight_itineraries") ? ApplicationDelegate.getContext().getString(R.string.travel_data_flight_title) :
                    ApplicationDelegate.getContext().getString(R.string.travel_data_hotel_title);
        }


        public String getTypeForPosition(int position) {
            // Position 0 is the flight page only when there is at least one flight; every other
            // case is the hotel page. Example: with 2 flights and 1 hotel, flights are at 0 and
            // hotels at 1. With no flights, hotels are at 0.
            return data != null && position == 0 && data.getFlights() != null &&
                    data.getFlights().size() > 0 ? "flight_itineraries" :
                    "lodging_reservations";
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Skipped while there is no data, so nothing is reported for an empty pager, and while
            // the same page stays primary.
            if (getCount() > 0 && object != primaryItem)
                sendAnalytics(getTypeForPosition(position));
            primaryItem = object;

            super.setPrimaryItem(container, position, object);
        }

        private void sendAnalytics(String type) {
            TrackedParameterMap metrics = new TrackedParameterMap();
            // Any type other than flights is reported as the Hotel page.
            String page = type.equals("flight_itineraries") ? "My Travel > Flight" : "My Travel > Hotel";
            metrics.put(TrackedParameterType.VIEW_TITLE, page);
            AnalyticsEngine.pageViewed(TrackedActionType.EVENT_PAGE_VIEWED, TrackedParameterType.VIEW_TYPE_LIST, null, null, metrics);
        }
    }
}
