/*
 * Shows two event lists, current-and-upcoming and past, as tabs over a ViewPager, and passes
 * search and hint requests from the host on to those list fragments. The pager adapter adds the
 * lists to the child fragment manager, and the outer class finds them again by rebuilding each
 * page's fragment tag. The pager and adapter fields are set only in onViewCreated, so
 * toggleEventSearchHint, doSearch and resetList need the view to exist first.
 */
package com.pelnenix.bearing.client.eventdirectory.event;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.util.ElevationUtility;
import com.google.android.material.tabs.TabLayout;

/**
 * Fragment holding the tab list of current and past events.
 */
public class EventDirectoryFragment extends Fragment {

    private ViewPager pager;
    private EventDirectoryPagerAdapter pagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both layouts must contain the directory_pager and directory_tabs ids that onViewCreated
        // looks up.
        if (ApplicationDelegate.isCustomApp()) {
            return inflater.inflate(R.layout.directory_tabs_layout, container, false);
        }
        return inflater.inflate(R.layout.directory_tabs_updated_layout, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The toolbar has no elevation while this fragment is started, and onStop gives it back.
        ElevationUtility.setToolbarElevation(getActivity(), false);
    }

    @Override
    public void onStop() {
        super.onStop();
        ElevationUtility.setToolbarElevation(getActivity(), true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        pager = view.findViewById(R.id.directory_pager);
        pagerAdapter = new EventDirectoryPagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        TabLayout tabLayout = view.findViewById(R.id.directory_tabs);
        // setupWithViewPager fills the tabs from getPageTitle and keeps them in step with swipes.
        tabLayout.setupWithViewPager(pager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A tapped tab also moves the pager there with a smooth scroll.
                pager.setCurrentItem(tab.getPosition(), true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Not Implemented
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Not Implemented
            }
        });
    }

    /**
     * Shows or hides the search hint of the currently selected events list.
     *
     * @param show true to show the hint, false to hide it
     */
    public void toggleEventSearchHint(boolean show) {
        // The lookup gives null while the current page's fragment has not been created yet, and
        // then the call does nothing.
        BaseEventListFragment listFragment = (BaseEventListFragment) getChildFragmentManager().findFragmentByTag(pagerAdapter.getFragmentTag(pager.getCurrentItem()));
        if (listFragment != null) {
            if (show) {
                listFragment.showEventsListHint();
            } else {
                listFragment.hideEventsListHint();
            }
        }
    }

    /**
     * Search every events list held by the pager.
     *
     * @param searchTerms the words for searching
     */
    public void doSearch(String searchTerms) {
        // Pages whose fragment does not exist yet are skipped, so they do not receive these search
        // terms.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            Fragment fragmentAt = getChildFragmentManager().findFragmentByTag(pagerAdapter.getFragmentTag(i));
            if (fragmentAt instanceof BaseEventListFragment) {
                ((BaseEventListFragment)fragmentAt).doSearch(searchTerms);
            }
        }
    }

    /**
     * Search the list with no keywords to get the full list again.
     */
    public void resetList() {
        // Null search terms stand for no keywords, which brings back the full list.
        doSearch(null);
    }

    /**
     * Class used as a model for the ViewPager, containing event fragments.
     */
    private class EventDirectoryPagerAdapter extends FragmentPagerAdapter {

        public EventDirectoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the current-and-upcoming list; any other position, in practice only 1
            // since getCount returns 2, gives the past list.
            if (position == 0) {
                return new CurrentAndFutureEventsListFragment();
            }
            return new PastEventsListFragment();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return ApplicationDelegate.getContext().getString(R.string.directory_current_and_upcoming_events_tab_title);
            }
            return ApplicationDelegate.getContext().getString(R.string.directory_past_events_tab_title);
        }

        public String getFragmentTag(int position) {
            // This matches the tag FragmentPagerAdapter gives each page, built from the pager's
            // view id and the item id, which by default is the position. Position 1 yields
            // "android:switcher:" + the pager id + ":1".
            return "android:switcher:" + R.id.directory_pager + ":" + position;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
