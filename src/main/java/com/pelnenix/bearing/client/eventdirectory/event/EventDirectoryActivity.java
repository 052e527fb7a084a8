/*
 * Hosts the event directory screen and connects the toolbar search to it. onCreate registers the
 * activity as its own expand-search delegate. Expanding the search view turns on the directory
 * fragment's search hint. Collapsing it turns the hint off and resets the list. Every submitted or
 * changed query goes straight to the fragment, which is looked up afresh in the content frame on
 * each call.
 */
package com.pelnenix.bearing.client.eventdirectory.event;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.widget.BaseDrawerOrBottomNavActivity;
import com.pelnenix.bearing.widget.BaseToolbarActivity;

/**
 * The event directory (nx://eventDirectory): the tabs of events, searched from the action bar.
 */
public class EventDirectoryActivity extends BaseDrawerOrBottomNavActivity implements BaseToolbarActivity.ExpandSearchDelegate {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.directory_title);
        addExpandSearchDelegate(this);
    }

    @Override
    protected Fragment createScreen() {
        return new EventDirectoryFragment();
    }

    private EventDirectoryFragment getDirectory() {
        // The fragment is looked up on each call rather than kept in a field, so it follows
        // whatever fragment the manager holds now, for example after recreation. The cast presumes
        // that fragment is an EventDirectoryFragment; any other fragment there throws
        // ClassCastException.
        return (EventDirectoryFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.event_directory, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                getDirectory().doSearch(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // A search runs on every change, not only on submit, so the list follows the text
                // as it is typed; an emptied field is passed on as an empty string.
                getDirectory().doSearch(newText);
                return true;
            }
        });
        return true;
    }

    @Override
    public void onExpandSearchView(MenuItem item) {
        getDirectory().toggleEventSearchHint(true);
    }

    @Override
    public void onCollapseSearchView() {
        getDirectory().toggleEventSearchHint(false);
        // The hint goes off first, then the list is reset, so leaving search undoes both effects
        // that searching set up.
        getDirectory().resetList();
    }
}
