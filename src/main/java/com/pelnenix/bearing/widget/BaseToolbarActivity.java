package com.pelnenix.bearing.widget;

import android.view.Menu;
import android.view.MenuItem;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.global.controller.AViewController;

import java.util.ArrayList;
import java.util.List;

/**
 * An activity with an action bar. When a fragment's menu puts a collapsible search item
 * (R.id.action_search) on it, the activity follows its expand state and tells the registered
 * {@link ExpandSearchDelegate}s.
 */
public abstract class BaseToolbarActivity extends AViewController {

    public interface ExpandSearchDelegate {
        void onExpandSearchView(MenuItem item);

        void onCollapseSearchView();
    }

    private final List<ExpandSearchDelegate> expandSearchDelegates = new ArrayList<>();

    public void addExpandSearchDelegate(ExpandSearchDelegate delegate) {
        if (!expandSearchDelegates.contains(delegate)) {
            expandSearchDelegates.add(delegate);
        }
    }

    public void removeExpandSearchDelegate(ExpandSearchDelegate delegate) {
        expandSearchDelegates.remove(delegate);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem searchItem = menu.findItem(R.id.action_search);
        if (searchItem != null) {
            // a new menu's item tells the state; an expanded flag left from an earlier menu is stale
            searchViewExpanded = searchItem.isActionViewExpanded();
            searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    // marked once the search view is attached and has run what its screen queued for
                    // then (the map's check, which collapses a search that is marked expanded before)
                    item.getActionView().post(() -> searchViewExpanded = item.isActionViewExpanded());
                    for (ExpandSearchDelegate delegate : new ArrayList<>(expandSearchDelegates)) {
                        delegate.onExpandSearchView(item);
                    }
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    searchViewExpanded = false;
                    for (ExpandSearchDelegate delegate : new ArrayList<>(expandSearchDelegates)) {
                        delegate.onCollapseSearchView();
                    }
                    return true;
                }
            });
        }
        return super.onPrepareOptionsMenu(menu);
    }
}
