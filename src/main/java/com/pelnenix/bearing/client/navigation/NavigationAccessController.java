package com.pelnenix.bearing.client.navigation;

import androidx.fragment.app.FragmentActivity;

import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.LaunchItem;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.model.User;

/**
 * Decides whether the user may open a url of the event: a launch item marked "login_required"
 * needs a logged-in user, and a user blocked from the event may open none of its launch items.
 */
public class NavigationAccessController {

    public enum AuthenticationAction {
        PROCEED_TO_CONTENT,
        MUST_LOGIN_TO_PROCEED,
        REMOVED_FROM_EVENT,
        MUST_BE_VISIBLE_TO_PROCEED
    }

    public AuthenticationAction getAuthenticationAction(String url, FragmentActivity activity, LaunchItem launchItem) {
        if (launchItem == null) {
            return AuthenticationAction.PROCEED_TO_CONTENT;
        }
        if (!AuthenticationHelper.isAuthenticated()) {
            boolean loginRequired = !SyncObject.findByCriteria(LaunchItem.class, "oid = ? AND login_required = 1",
                    new String[]{launchItem.getOid()}).isEmpty();
            return loginRequired ? AuthenticationAction.MUST_LOGIN_TO_PROCEED : AuthenticationAction.PROCEED_TO_CONTENT;
        }
        if (User.getInstance().isBlockedFromEvent(Event.getSelectedEventOid())) {
            return AuthenticationAction.REMOVED_FROM_EVENT;
        }
        return AuthenticationAction.PROCEED_TO_CONTENT;
    }
}
