/*
 * Hosts the filter's two steps as fragments in a container built in code: the category fragment is
 * added once under a tag, and the item fragment replaces it on the back stack. The fragments
 * receive the filter as a query string in their arguments. The category fragment's scheduleFilter
 * field is the shared current filter, which getScheduleFilter and getFilterNames read. Going back
 * from the items first copies the item fragment's filter into that field and then pops. "Apply"
 * ends the activity with RESULT_OK; a plain back from the categories ends it with no result set.
 */
package com.pelnenix.bearing.client.eventguide.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelnenix.bearing.R;

/**
 * The schedule's filter screen (nx://scheduleFilter, its query the filter to start from): the
 * categories, and a category's items in a second step. "Apply" hands the filter back to the
 * schedule as the result's "filterQueryString"; back or cancel leaves it as it was.
 */
public class ScheduleFilterActivity extends AppCompatActivity
{
    /**
     * getScheduleFilter and onBackPressed find the fragments by these tags.
     */
    private static final String CATEGORIES_TAG = "schedule_filter_categories";
    private static final String ITEMS_TAG = "schedule_filter_items";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // The id is needed so fragment transactions can target the container and restored
        // fragments can be placed back into it.
        container.setId(R.id.schedule_filter_container);
        setContentView(container);

        // After recreation the fragment manager restores the fragments itself; adding again would
        // stack a second category fragment.
        if (savedInstanceState == null)
        {
            String start = getIntent().getStringExtra("filterQueryString");
            ScheduleFilter filter = new ScheduleFilter(start != null ? start : String.valueOf(getIntent().getData()));
            ScheduleFilterCategoryFragment categoryFragment = new ScheduleFilterCategoryFragment();
            Bundle args = new Bundle();
            args.putString("filterQueryString", filter.getFilterQueryString());
            categoryFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.schedule_filter_container, categoryFragment, CATEGORIES_TAG).commit();
        }
    }

    private ScheduleFilterCategoryFragment getCategoryFragment()
    {
        return (ScheduleFilterCategoryFragment) getSupportFragmentManager().findFragmentByTag(CATEGORIES_TAG);
    }

    ScheduleFilter getScheduleFilter()
    {
        // The category fragment must be registered under its tag; otherwise this throws
        // NullPointerException.
        return getCategoryFragment().scheduleFilter;
    }

    void applySelectedFilter(ScheduleFilter filter)
    {
        // ScheduleFragment.onActivityResult reads this extra name.
        setResult(RESULT_OK, new Intent().putExtra("filterQueryString", filter.getFilterQueryString()));
        finish();
    }

    void launchFilterItemFragment(String category, ScheduleFilter filter)
    {
        ScheduleFilterItemFragment itemFragment = new ScheduleFilterItemFragment();
        Bundle args = new Bundle();
        args.putString("filterQueryString", filter.getFilterQueryString());
        args.putString("filterCategory", category);
        itemFragment.setArguments(args);
        // The item fragment gets the filter as a string, so its changes stay its own until back
        // hands them over. The back stack entry lets a pop return to the categories.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.schedule_filter_container, itemFragment, ITEMS_TAG)
                .addToBackStack(null).commit();
    }

    @Override
    public void onBackPressed()
    {
        ScheduleFilterItemFragment itemFragment = (ScheduleFilterItemFragment) getSupportFragmentManager().findFragmentByTag(ITEMS_TAG);
        // With only the categories showing, the default back finishes the activity without
        // setResult, so the schedule keeps its filter.
        if (itemFragment == null)
        {
            super.onBackPressed();
            return;
        }
        // the categories take over the filter as the item list left it
        getCategoryFragment().scheduleFilter = itemFragment.getScheduleFilter();
        // The pop is immediate, so the category fragment is showing again, with the field already
        // set, when this method returns.
        getSupportFragmentManager().popBackStackImmediate();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            // Up is routed through back, so it hands the item list's filter over in the same way.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    void showCancelButton()
    {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // Both buttons arrive as android.R.id.home; this one only swaps the icon for a close
            // sign.
            actionBar.setHomeAsUpIndicator(android.R.drawable.ic_menu_close_clear_cancel);
        }
    }

    void showUpButton()
    {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // A null indicator returns to the theme's default up arrow.
            actionBar.setHomeAsUpIndicator(null);
        }
    }
}
