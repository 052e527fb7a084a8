/*
 * Supplies a two-page pager: position 0 gets a plain BaseGameFragment and any other position gets
 * a LeaderboardFragment. Each new page receives its localized title from getPageTitle as the
 * ARG_TITLE argument. The page count comes from TITLES, so adding a page there also needs a branch
 * in getItem.
 */
package com.pelnenix.bearing.game;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;

/**
 * The game's pages: the game, then the leaderboard.
 */
public class GamePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Order must match getItem: index 0 is the game and index 1 is the leaderboard.
     */
    private static final int[] TITLES = {R.string.game_page_game, R.string.game_page_leaderboard};

    public GamePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment page = position == 0 ? new BaseGameFragment() : new LeaderboardFragment();
        Bundle arguments = new Bundle();
        arguments.putString(BaseGameFragment.ARG_TITLE, getPageTitle(position).toString());
        page.setArguments(arguments);
        return page;
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Position must be 0 or 1; any other value throws ArrayIndexOutOfBoundsException.
        return ApplicationDelegate.getContext().getString(TITLES[position]);
    }
}
