/*
 * Hosts the event guide: the launch area as its screen, a side menu in a start drawer, and the
 * actions that the menu's rows call back into. On first creation it adds the menu fragment and,
 * when the intent's url belongs to another screen, starts that screen with the same extras. Each
 * resume may show a login prompt, which is remembered per event in the login_prompts preferences.
 * One pending action set through setDrawerClosedAction runs once the drawer is closed, whether it
 * was open or not.
 */
package com.pelnenix.bearing.widget;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.account.LoginPromptFragment;
import com.pelnenix.bearing.client.account.LoginPromptViewModel;
import com.pelnenix.bearing.client.eventguide.controller.EventGuideController;
import com.pelnenix.bearing.client.eventguide.controller.LaunchAreaFragment;
import com.pelnenix.bearing.client.eventguide.eventextras.NavigationItemFragment;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.OpenedEvent;
import com.pelnenix.bearing.client.navigation.DrawerNavigationHelper;
import com.pelnenix.bearing.client.navigation.access.AccessHandler;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;

/**
 * The event guide (nx://eventGuide, nx://guide): the launch area in R.id.content_frame and the side
 * menu in the drawer R.id.navigation_drawer. An intent url other than the guide's own is opened
 * right after the guide, as the next screen.
 */
public class GuideActivity extends BaseDrawerOrBottomNavActivity implements EventGuideController,
        MenuItemSelectionHandler.MenuItemSelectionActions, DrawerNavigationHelper.NavigationDrawerCallbacks {

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Pending action for the next drawer close. At most one is kept, a later set replaces an
     * earlier one, and it is cleared as it runs.
     */
    private Runnable drawerClosedAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        drawerLayout = findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.nav_drawer_open, R.string.nav_drawer_close);
        // The toggle keeps the up icon in step with the drawer's slide. The second listener runs
        // the pending action once the close has ended.
        drawerLayout.addDrawerListener(drawerToggle);
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerClosed(View drawerView) {
                runDrawerClosedAction();
            }
        });
        // Only on first creation, because after recreation the fragment manager restores the menu
        // fragment and adding it again would put a second one in the drawer.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.navigation_drawer, new NavigationItemFragment()).commit();
        }
        showUpButton();

        Uri url = getIntent().getData();
        // A host that IntentBuilder.ACTIVITIES maps to GuideActivity stays here, and any other
        // host, including one the map lacks, opens the next screen. This is skipped on recreation
        // so the next screen is not started twice.
        if (savedInstanceState == null && url != null && IntentBuilder.ACTIVITIES.get(url.getHost()) != GuideActivity.class) {
            openNextUrl(url.toString());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    protected Fragment createScreen() {
        return new LaunchAreaFragment();
    }

    @Override
    public void setDrawerClosedAction(Runnable action) {
        drawerClosedAction = action;
    }

    @Override
    public void closeDrawer() {
        // An open drawer makes the action wait for onDrawerClosed. A closed drawer sends no close
        // event, so the action runs at once.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            runDrawerClosedAction();
        }
    }

    private void runDrawerClosedAction() {
        // Cleared before it runs, so the action runs at most once and an action that sets a new
        // pending action does not lose it.
        Runnable action = drawerClosedAction;
        drawerClosedAction = null;
        if (action != null) {
            action.run();
        }
    }

    @Override
    public void logIn() {
        AuthenticationHelper.redirectActivityToLoginPage(this, false, false);
    }

    @Override
    public void showProfileSettings() {
        AccessHandler accessHandler = AccessHandler.get(this);
        if (accessHandler != null) {
            accessHandler.handleAccessToView("nx://attendeeOptions?event_oid=" + Event.getSelectedEventOid(), null);
        }
    }

    @Override
    public void backToAllEvents() {
        startActivity(new IntentBuilder().buildEventDirectoryIntent(this));
    }

    /**
     * Opens the next screen, handing on this intent's extras (the active event and the extra data
     * the splash was given for it).
     */
    @Override
    protected void onResume() {
        super.onResume();
        showLoginPromptIfNeeded();
    }

    /**
     * Offers a logged-out user to log in, once per event that allows login.
     */
    private void showLoginPromptIfNeeded() {
        OpenedEvent event = new OpenedEvent();
        // Returns without a prompt when the event has login off, the user is logged in, the
        // event's oid is already marked in login_prompts, or a prompt is already showing, for
        // example on a resume behind the dialog.
        if (!event.isLoginEnabled() || AuthenticationHelper.isAuthenticated() || loginPrompts().getBoolean(event.getOid(), false)
                || getSupportFragmentManager().findFragmentByTag(LoginPromptFragment.TAG) != null) {
            return;
        }
        Bundle arguments = new Bundle();
        arguments.putString(LoginPromptViewModel.ARG_TITLE, getString(R.string.login_prompt_title, event.getName()));
        arguments.putString(LoginPromptViewModel.ARG_MESSAGE, getString(R.string.login_prompt_message));
        LoginPromptFragment prompt = new LoginPromptFragment();
        prompt.setArguments(arguments);
        prompt.show(getSupportFragmentManager(), LoginPromptFragment.TAG);
    }

    @Override
    public void onLoginPromptClosed() {
        // Marking the event keeps later resumes from prompting for it again.
        loginPrompts().edit().putBoolean(Event.getSelectedEventOid(), true).apply();
    }

    private SharedPreferences loginPrompts() {
        return getSharedPreferences("login_prompts", MODE_PRIVATE);
    }

    protected void openNextUrl(String url) {
        Intent next = new IntentBuilder().buildBaseActivityIntentFromNxUrl(this, url);
        if (getIntent().getExtras() != null) {
            next.putExtras(getIntent().getExtras());
        }
        startActivity(next);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the state restore, so the toggle's icon matches a drawer that was reopened on
        // recreation.
        drawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle takes the home button tap to open or close the drawer, and other items go to
        // the superclass.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first, and only a closed drawer lets back leave the screen.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
