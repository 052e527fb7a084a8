package com.pelnenix.bearing.client.navigation;

import androidx.fragment.app.FragmentActivity;

import com.pelnenix.bearing.client.model.LaunchItem;
import com.pelnenix.bearing.client.navigation.access.AccessHandler;

/**
 * Opens the side menu's rows through the host's AccessHandler.
 */
public class DrawerNavigationHelper {

    /**
     * Implemented by the activity holding the side menu's drawer.
     */
    public interface NavigationDrawerCallbacks {
        /**
         * @param action run once the drawer has closed
         */
        void setDrawerClosedAction(Runnable action);

        void closeDrawer();
    }

    public static void open(String url, FragmentActivity activity, LaunchItem item) {
        AccessHandler accessHandler = AccessHandler.get(activity);
        if (accessHandler != null) {
            // kept so that the row opens after a login it needs
            accessHandler.saveLastItem(url, item);
            accessHandler.handleAccessToView(url, item);
        }
    }
}
