/*
 * Maps a selected menu id to an action: three ids call back into the host, and two open a screen
 * by url through the AccessHandler.
 */
package com.pelnenix.bearing.widget;

import android.content.Context;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.navigation.access.AccessHandler;

/**
 * Carries out the side menu's settings rows (and menu items of the same ids).
 */
public class MenuItemSelectionHandler {

    /**
     * Implemented by the host activity.
     */
    public interface MenuItemSelectionActions {
        void logIn();

        void showProfileSettings();

        void backToAllEvents();
    }

    private final MenuItemSelectionActions actions;

    public MenuItemSelectionHandler(MenuItemSelectionActions actions) {
        this.actions = actions;
    }

    /**
     * @return whether the id was one of the handled actions
     */
    public boolean handleMenuItemSelection(int actionId) {
        // The three host callbacks always count as handled. The two url rows count as handled only
        // if open could pass the url on, and any other id returns false.
        if (actionId == R.id.action_log_in) {
            actions.logIn();
        } else if (actionId == R.id.action_profile_settings) {
            actions.showProfileSettings();
        } else if (actionId == R.id.action_all_events) {
            actions.backToAllEvents();
        } else if (actionId == R.id.action_my_badge) {
            return open("nx://myBadge");
        } else if (actionId == R.id.action_diagnostic_tool) {
            return open("nx://diagnostics");
        } else {
            return false;
        }
        return true;
    }

    private boolean open(String url) {
        // The AccessHandler is looked up from the host, so a host that is not a Context, or one
        // without a handler, gets false and nothing opens.
        AccessHandler accessHandler = actions instanceof Context ? AccessHandler.get((Context) actions) : null;
        if (accessHandler == null) {
            return false;
        }
        accessHandler.handleAccessToView(url, null);
        return true;
    }
}
