/*
 * Hosts the game pages in tabs and keeps the activity title in step with the selected page. Each
 * selection, including the first, refreshes a leaderboard page and logs page-view metrics for game
 * pages. While the fragment is started, the toolbar shadow is turned off; each start also fetches
 * a Unix time for the opened event off the UI thread and stores it as the game's adjusted clock.
 */
package com.pelnenix.bearing.game;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.model.OpenedEvent;
import com.pelnenix.bearing.client.util.ElevationUtility;
import com.google.android.material.tabs.TabLayout;

/**
 * Hosts the game pages in a tabbed ViewPager.
 */
public class GameFragment extends Fragment {
    /**
     * Both fields are assigned in onViewCreated and read by setTitle, so setTitle can only run
     * after the view exists.
     */
    private ViewPager pager;
    private GamePagerAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.game_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TabLayout tabLayout = view.findViewById(R.id.game_tabs);
        pager = view.findViewById(R.id.game_pager);
        adapter = new GamePagerAdapter(getChildFragmentManager());
        pager.setAdapter(this.adapter);
        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                GameFragment.this.setTitle(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        pager.addOnPageChangeListener(pageChangeListener);
        tabLayout.setupWithViewPager(pager);
        // The listener only reacts to later selections, so the first page's title and refresh are
        // applied directly here.
        setTitle(0);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop, which turns the elevation back on.
        ElevationUtility.setToolbarElevation(getActivity(), false);
        updateClock();
    }

    @Override
    public void onStop() {
        super.onStop();
        ElevationUtility.setToolbarElevation(getActivity(), true);
    }

    private void setTitle(int position) {
        getActivity().setTitle(adapter.getPageTitle(position));
        // Gets the page object at this position so it can be checked by type; the two checks below
        // are independent, so a page matching both gets both calls.
        Object page = adapter.instantiateItem(pager, position);
        if (page instanceof LeaderboardFragment) {
            ((LeaderboardFragment) page).refreshLeaderboard();
        }
        if(page instanceof BaseGameFragment) {
            ((BaseGameFragment) page).logEventPageViewedMetrics();
        }
    }

    private void updateClock() {
        new AsyncTask<String, Void, Long>() {
            @Override
            protected Long doInBackground(String... strings) {
                // strings[0] is the opened event's oid passed to executeOnExecutor below.
                return EventCommunicator.getUnixTime(strings[0]);
            }

            @Override
            protected void onPostExecute(Long unixTime) {
                // A null time leaves the stored clock as it was.
                if (unixTime != null) {
                    new GameStore().setAdjustedClock(unixTime);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new OpenedEvent().getOid());
    }
}
