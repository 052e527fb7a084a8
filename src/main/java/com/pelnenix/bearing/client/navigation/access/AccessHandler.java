/*
 * A retained fragment, found by the tag "access_handler", that decides whether the user may open a
 * navigator URL or perform a syncable action. It either shows a login, access-revoked or
 * hidden-attendee dialog, or builds and starts the destination Intent. handleAccessToView takes an
 * AtomicBoolean navigation lock, asks NavigationAccessController for an AuthenticationAction,
 * turns it into a dialog through generateDialogBuilder, and otherwise posts onAccessHandleSuccess
 * to the UI thread. While started, it listens to local broadcasts that show and hide a progress
 * dialog and that report user updates. After an update, completeLastAction can replay the URL and
 * launch item stored by saveLastItem.
 */
package com.pelnenix.bearing.client.navigation.access;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.attendees.presentation.AttendeeVisibilityRequest;
import com.pelnenix.bearing.client.eventguide.controller.MyBadgeDialogFragment;
import com.pelnenix.bearing.client.eventguide.detail.SyncableAction;
import com.pelnenix.bearing.client.eventguide.dialog.AccessDialog;
import com.pelnenix.bearing.client.eventguide.dialog.AlertDialogFragment;
import com.pelnenix.bearing.client.eventguide.dialog.ThemedProgressDialogFragment;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.eventguide.myschedule.AppointmentDetailIntentBuilder;
import com.pelnenix.bearing.client.model.AppSetting;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.LaunchItem;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.navigation.DynamicLinkHelper;
import com.pelnenix.bearing.client.navigation.NavigationAccessController;
import com.pelnenix.bearing.client.navigation.NavigationType;
import com.pelnenix.bearing.client.navigation.NavigatorUrl;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.ThreadSafeToast;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * An Access Handler is used to handle the differences between a link - the
 * {@link com.pelnenix.bearing.client.navigation.NavigatorUrl} String used
 * to navigate - and an Actual View that can be displayed on screen.
 *
 */
public class AccessHandler extends Fragment
{
    private static final String TAG = "AccessHandler";

    /**
     * Set by saveLastItem and replayed by completeLastAction; kept in the saved instance state
     * together with lastLaunchItemAccessed.
     */
    private String lastUrlAccessed;
    private LaunchItem lastLaunchItemAccessed;
    private NavigationAccessController navigationAccessController;
    /**
     * Click delegate of the most recently built dialog. onActivityCreated reattaches it to a
     * restored "alertDialog" fragment. Paths that build a dialog without click handling set it to
     * null so an older delegate is not attached.
     */
    private AlertDialogFragment.DialogOnClickListener lastDialogListener;

    /**
     * When true, the next completeLastAction re-runs handleAccessToView for the saved URL. The URL
     * login dialog's positive click sets it to true; the plain login dialog's click and
     * completeLastAction set it to false.
     */
    private boolean performLastAction;

    /**
     * Navigation lock, true from checkNavigationLock until clearNavigationLock. While it is set,
     * handleAccessToView returns null without navigating.
     */
    private AtomicBoolean queued = new AtomicBoolean();

    /**
     * Only the latest progress dialog is referenced; a "started" broadcast replaces it and a
     * "finished" broadcast nulls it.
     */
    private ThemedProgressDialogFragment progressDialog;

    public void setPerformLastAction(boolean performLastAction)
    {
        this.performLastAction = performLastAction;
    }

    public boolean getPerformLastAction()
    {
        return performLastAction;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Receiving starts only while the fragment is started, matching the unregister in onStop.
        registerReceiver(receiver);
        // Passing false checks whether the user is blocked without replaying the last action.
        onUserUpdated(false);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).unregisterReceiver(receiver);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Retention keeps lastDialogListener, navigationAccessController and the lock across
        // configuration changes. These fields are not written to the saved state, so retention is
        // the only thing that keeps them.
        setRetainInstance(true);

        // A non-null bundle means the fragment was recreated, so the three persisted fields are
        // read back using the keys written in onSaveInstanceState.
        if (savedInstanceState != null)
        {
            lastLaunchItemAccessed = savedInstanceState.getParcelable("lastLaunchItemAccessed");
            lastUrlAccessed = savedInstanceState.getString("lastUrlAccessed");
            performLastAction = savedInstanceState.getBoolean("performLastAction");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Ensure dialog click listener is set on recreated dialog
        Fragment dialogFragment = getActivity().getSupportFragmentManager().findFragmentByTag("alertDialog");
        // A dialog shown under "alertDialog" can be restored by the fragment manager, so its
        // delegate is set again from the retained listener.
        if (dialogFragment instanceof AlertDialogFragment && lastDialogListener != null)
        {
            AlertDialogFragment alertFragment = (AlertDialogFragment) dialogFragment;
            alertFragment.setDelegate(lastDialogListener);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // The keys here must match the ones read in onCreate.
        outState.putString("lastUrlAccessed", lastUrlAccessed);
        outState.putParcelable("lastLaunchItemAccessed", lastLaunchItemAccessed);
        outState.putBoolean("performLastAction", performLastAction);
    }

    /**
     * Get the {@link AccessHandler} for the given calling context.
     *
     * @param callingContext the hosting activity.
     * @return the access handler which may be <code>null</code>.
     */
    @Nullable
    public static AccessHandler get(Context callingContext)
    {
        // Returns null for a context that is not a FragmentActivity, such as the application
        // context, or when no AccessHandler is registered under "access_handler".
        if (callingContext instanceof FragmentActivity)
        {
            FragmentActivity fragmentActivity = (FragmentActivity) callingContext;
            Fragment fragment = fragmentActivity.getSupportFragmentManager().findFragmentByTag("access_handler");
            if (fragment instanceof AccessHandler)
            {
                return (AccessHandler) fragment;
            }
        }
        return null;
    }

    private void registerReceiver(final BroadcastReceiver broadcastReceiver)
    {
        // These are the three actions that the receiver below handles.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.pelnenix.networkActionStarted");
        intentFilter.addAction("com.pelnenix.networkActionFinished");
        intentFilter.addAction("com.pelnenix.userUpdated");
        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).registerReceiver(broadcastReceiver, intentFilter);
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.pelnenix.networkActionStarted".equals(action))
            {
                // An earlier dialog is dismissed first so that two "started" broadcasts in a row
                // do not leave a dialog with no reference.
                if (progressDialog != null)
                {
                    progressDialog.dismissAllowingStateLoss();
                }
                progressDialog = new ThemedProgressDialogFragment();
                String title = intent.getStringExtra("title");

                // A missing or empty "title" extra leaves the dialog's default title.
                if (!TextUtils.isEmpty(title))
                {
                    progressDialog.setTitle(title);
                }

                progressDialog.show(getFragmentManager(), "themed_progress_dialog_fragment");
            }
            else if ("com.pelnenix.networkActionFinished".equals(action))
            {
                // A "finished" broadcast with no dialog showing does nothing.
                if (progressDialog != null)
                {
                    progressDialog.dismissAllowingStateLoss();
                    progressDialog = null;
                }
            }
            else if ("com.pelnenix.userUpdated".equals(action))
            {
                // True lets onUserUpdated replay the pending last action once the user is not
                // blocked.
                onUserUpdated(true);
            }
        }
    };

    /**
     * Same as handleAccess, but an authenticated, unblocked user who is hidden on the attendee
     * list gets the visibility dialog.
     */
    public NavigationAccessController.AuthenticationAction handleAccessCheckforHiddenAttendee(final SyncableAction syncableAction, final AccessDialogBuilder.SyncableActionHandler actionHandler, final String actionTitle)
    {
        return handleAccess(syncableAction, actionHandler, actionTitle, true);
    }

    /**
     * Gets its result from the type of the dialog it shows. Example: authenticated, not blocked,
     * checkForHiddenAttendee true and the user hidden gives ACCESS_REQUIRE_VISIBLE_ATTENDEE, which
     * returns MUST_BE_VISIBLE_TO_PROCEED. Dialog types without a case keep PROCEED_TO_CONTENT.
     */
    protected NavigationAccessController.AuthenticationAction handleAccess(final SyncableAction syncableAction, final AccessDialogBuilder.SyncableActionHandler actionHandler, final String actionTitle, boolean checkForHiddenAttendee)
    {
        boolean isAuthenticated = AuthenticationHelper.isAuthenticated();
        boolean isBlocked = User.getInstance().isBlockedFromEvent(Event.getSelectedEventOid());
        NavigationAccessController.AuthenticationAction authenticationAction = NavigationAccessController.AuthenticationAction.PROCEED_TO_CONTENT;

        // A null result means the action is allowed and nothing is shown.
        DialogFragment dialogFragment = getDialogForSyncableAction(syncableAction, actionHandler, actionTitle, isAuthenticated, isBlocked, checkForHiddenAttendee);
        if (dialogFragment != null)
        {
            dialogFragment.show(getFragmentManager(), "alertDialog");
            // The cast relies on each dialog from getDialogForSyncableAction being an
            // AccessDialog.
            AccessDialog createdDialog = (AccessDialog) dialogFragment;
            switch (createdDialog.getType())
            {
                case LOGIN:
                case LOGIN_TO_SYNC:
                    authenticationAction = NavigationAccessController.AuthenticationAction.MUST_LOGIN_TO_PROCEED;
                    break;
                case ACCESS_REVOKED:
                case ACCESS_REVOKED_RESTRICTED_ACCESS:
                    authenticationAction = NavigationAccessController.AuthenticationAction.REMOVED_FROM_EVENT;
                    break;
                case ACCESS_REQUIRE_VISIBLE_ATTENDEE:
                    authenticationAction = NavigationAccessController.AuthenticationAction.MUST_BE_VISIBLE_TO_PROCEED;
                    break;
            }
        }

        return authenticationAction;
    }

    /**
     * Handles whether to display an optionally login dialog
     *
     * @param actionTitle    title to show on the dialog
     * @param actionHandler  action handler which handles positive and/or negative button clicks
     * @param syncableAction sync key of the click action
     * @return the authentication action matching the displayed dialog; PROCEED_TO_CONTENT if none was displayed
     */
    public NavigationAccessController.AuthenticationAction handleAccess(final SyncableAction syncableAction, final AccessDialogBuilder.SyncableActionHandler actionHandler, final String actionTitle)
    {
        return handleAccess(syncableAction, actionHandler, actionTitle, false);
    }

    /**
     * Checks run in priority order: not authenticated, then blocked, then hidden. A blocked user
     * gets a dialog only for the listed actions; other actions return null and so proceed.
     */
    protected DialogFragment getDialogForSyncableAction(final SyncableAction syncableAction, final AccessDialogBuilder.SyncableActionHandler actionHandler, final String actionTitle, final boolean isAuthenticated, final boolean isBlocked, boolean checkForHiddenAttendee)
    {
        DialogFragment dialogFragment = null;
        if (!isAuthenticated)
        {
            // Passing true as didClickLoginAction makes a non-empty sync key produce the
            // login-to-sync dialog.
            dialogFragment = getLoginDialog(true, syncableAction.getSyncKey(), actionTitle, actionHandler);
        }
        else if (isBlocked)
        {
            switch (syncableAction)
            {
                case SHARE_CONTACT:
                case EXPORT:
                case PHOTO:
                case CHECK_IN:
                case SEND_MESSAGE:
                case ACTIVITY_FEED:
                case FLAG:
                case LIKE:
                case SHARE_TO_COMPASS_ITEM:
                    dialogFragment = AccessDialogBuilder.buildDialog(AccessDialogBuilder.Type.ACCESS_REVOKED_RESTRICTED_ACCESS, null);
                    // The revoked dialog has no click delegate, so the stale listener is cleared.
                    lastDialogListener = null;
            }
        }
        else
        {
            if (checkForHiddenAttendee && isUserHidden())
            {
                dialogFragment = getHiddenAttendeeDialog().build();
            }
        }
        return dialogFragment;
    }

    /**
     * Can be used to do a check on the passed in url and LaunchItem associated
     * with it. See {@link NavigationAccessController} for more info
     *
     * @param url        url that came from action from menu
     * @param launchItem LaunchItem associated with it
     * @return null if a navigation is already in progress; otherwise the resolved AuthenticationAction
     */
    @Nullable
    public NavigationAccessController.AuthenticationAction handleAccessToView(final String url, final LaunchItem launchItem)
    {
        if (!checkNavigationLock(url))
        {
            return null;
        }
        if (navigationAccessController == null)
        {
            navigationAccessController = new NavigationAccessController();
        }

        // getAndSet(false) consumes the menu flag now so that a shown dialog does not carry it
        // forward. The flag is restored on the UI thread just before navigating so the page view
        // still records it.
        final boolean launchedFromMenu = AnalyticsEngine.getNextPageViewFromMenu().getAndSet(false);

        NavigationAccessController.AuthenticationAction action = navigationAccessController.getAuthenticationAction(url, getActivity(), launchItem);

        if (url.startsWith("nx://myBadge")
                && action != NavigationAccessController.AuthenticationAction.MUST_LOGIN_TO_PROCEED && action != NavigationAccessController.AuthenticationAction.REMOVED_FROM_EVENT)
        {
            MyBadgeDialogFragment myBadgeDialogFragment = new MyBadgeDialogFragment();
            myBadgeDialogFragment.show(getFragmentManager(), "myBadgeDialog");
            clearNavigationLock();
        }
        else
        {
            // In case other page or item doesn't set click action
            if (action == NavigationAccessController.AuthenticationAction.PROCEED_TO_CONTENT && NavigationType.isClickUrl(url))
            {
                // Check if user is logged in for models that use click urls since we need
                // to force login.
                if (!AuthenticationHelper.isAuthenticated())
                {
                    // Turns PROCEED_TO_CONTENT for a click URL into a login requirement when
                    // nobody is signed in, so generateDialogBuilder builds the login dialog.
                    action = NavigationAccessController.AuthenticationAction.MUST_LOGIN_TO_PROCEED;
                }
            }

            // Returns null for PROCEED_TO_CONTENT and MUST_BE_VISIBLE_TO_PROCEED, so both of those
            // navigate directly.
            AccessDialogBuilder accessDialog = generateDialogBuilder(url, launchItem, action);
            // Reset before building so a dialog-less path leaves no delegate for onActivityCreated
            // to reattach.
            lastDialogListener = null;
            DialogFragment dialog = null;
            if (accessDialog != null)
            {
                dialog = accessDialog.build();

                lastDialogListener = accessDialog.getOnClickDelegate();
            }

            final FragmentActivity activity = getActivity();
            if (activity != null)
            {
                if (dialog == null)
                {
                    // Navigate on the UI thread
                    activity.runOnUiThread(() -> {
                        clearNavigationLock();
                        AnalyticsEngine.setNextPageViewFromMenu(launchedFromMenu);
                        onAccessHandleSuccess(new IntentBuilder(), url, launchItem);
                    });
                }
                else
                {
                    dialog.show(activity.getSupportFragmentManager(), "alertDialog");
                    clearNavigationLock();
                }
            }
            else
            {
                // Without an activity nothing can be shown, but the lock must still be freed or
                // every later navigation would return null.
                clearNavigationLock();
            }
        }
        // The action is returned even when a dialog was shown instead of navigating.
        return action;
    }

    /**
     * Handles navigation to a {@link Intent}.
     *
     * @param url        the {@link NavigatorUrl} string.
     * @param launchItem and optional {@link LaunchItem}.
     */
    void onAccessHandleSuccess(@NonNull IntentBuilder intentBuilder, String url, LaunchItem launchItem)
    {

        // A missing or finishing activity ends the call before any intent is built.
        if (getActivity() == null || getActivity().isFinishing())
        {
            return;
        }

        /*
         * 1. dynamic link
         * 2. web url
         */

        Intent destinationIntent = null;

        // 1. dynamic link
        boolean isWebUrlSuccessful = true;
        // The launch item's app URL wins over its dynamic URL, and only the dynamic URL is
        // decorated. Example: app URL empty, dynamic URL set and decorateUrl returning null shows
        // a toast, then returns at the isWebUrlSuccessful check without trying url.
        if (launchItem != null)
        {
            String launchItemDynamicUrl = launchItem.getAppUrl();
            if (TextUtils.isEmpty(launchItemDynamicUrl))
            {
                launchItemDynamicUrl = launchItem.getDynamicUrl();
                if (!TextUtils.isEmpty(launchItemDynamicUrl))
                {
                    launchItemDynamicUrl = DynamicLinkHelper.decorateUrl(launchItemDynamicUrl);
                    if (launchItemDynamicUrl == null)
                    {
                        isWebUrlSuccessful = false;
                        //toast default message
                        showGenericErrorToast();
                    }
                }
            }

            // A NullIntentException here falls through to the url navigation below;
            // ActivityNotFoundException ends the call after a toast.
            if (!TextUtils.isEmpty(launchItemDynamicUrl))
            {
                // 2. web url
                try
                {
                    destinationIntent = intentBuilder.buildIntentFromUrl(getActivity(), launchItemDynamicUrl);
                    getActivity().startActivity(destinationIntent);
                    return;
                }
                catch (NullIntentException e)
                {
                }
                catch (ActivityNotFoundException exception)
                {
                    showGenericErrorToast();
                    CCLogger.warn(TAG, "onAccessHandleSuccess", "Aborting navigation - destination does not exist.");
                    return;
                }
            }
        }

        if (!isWebUrlSuccessful)
        {
            return;
        }

        // This is reached only when the launch item gave no usable URL or its intent could not be
        // built.
        if (TextUtils.isEmpty(url))
        {
            CCLogger.warn(TAG, "onAccessHandleSuccess", "Aborting navigation - no destination set.");
            return;
        }

        // Schedule-related URLs may be rewritten here; every later step uses the rewritten value.
        String newNavigatorUrl = NavigatorUrl.interceptScheduleRelatedUrl(url);

        Bundle intentExtras = new Bundle();

        NavigationType navigationType = NavigationType.typeForUrl(newNavigatorUrl);

        // Destinations of type ACTIVITY receive the active event as a parcelable extra.
        if (navigationType.equals(NavigationType.ACTIVITY))
        {
            intentExtras.putParcelable("com.pelnenix.activeEvent", ActiveEventHelper.getActiveEvent(getActivity()));
        }

        if (newNavigatorUrl.startsWith("nx"))
        {
            if (newNavigatorUrl.startsWith("nx://detail"))
            {
                Uri uri = Uri.parse(newNavigatorUrl);
                String queryParameter = uri.getQueryParameter("tableName");
                if ("schedule_items".equals(queryParameter))
                {
                    // Schedule item details are opened through AppointmentDetailIntentBuilder
                    destinationIntent = new AppointmentDetailIntentBuilder(Event.getSelectedEvent(), uri.getQueryParameter("oid"), launchItem != null ? launchItem.getDisplayName() : null, null).build(getActivity());
                }
            }
            // Other detail tables, and every other nx URL, use the base activity intent.
            if (destinationIntent == null)
            {
                destinationIntent = intentBuilder.buildBaseActivityIntentFromNxUrl(getActivity(), newNavigatorUrl);
            }

        }
        else
        {
            // Non-nx URLs go through buildIntentFromUrl; when no intent results, a toast is shown
            // and destinationIntent stays null.
            try
            {
                destinationIntent = intentBuilder.buildIntentFromUrl(getActivity(), newNavigatorUrl);
            }
            catch (NullIntentException e)
            {
                showGenericErrorToast();
                CCLogger.warn(TAG, "onAccessHandleSuccess", "Aborting navigation - no intent for " + newNavigatorUrl);
            }
        }

        // A null intent ends the call without starting anything.
        if (destinationIntent != null)
        {
            // The extras may be empty; they carry the active event only for ACTIVITY destinations.
            destinationIntent.putExtras(intentExtras);
            if (launchItem != null)
            {
                destinationIntent.putExtra("launch_item_display_name", launchItem.getDisplayName());
            }
            try
            {
                getActivity().startActivity(destinationIntent);
            }
            catch (ActivityNotFoundException exception)
            {
                showGenericErrorToast();
                CCLogger.warn(TAG, "onAccessHandleSuccess", "Aborting navigation - destination does not exist.");
            }
        }
    }

    /**
     * Static, and it uses the application context, so it can be called without an attached
     * fragment.
     */
    public static void showGenericErrorToast()
    {
        ThreadSafeToast genericErrorToast = new ThreadSafeToast(ApplicationDelegate.getContext().getString(R.string.details_no_results_message), Toast.LENGTH_SHORT);
        genericErrorToast.show();
    }

    /**
     * Returns false when a navigation is already in progress; otherwise it takes the lock and
     * returns true.
     */
    private boolean checkNavigationLock(String url)
    {
        if (queued.get())
        {
            CCLogger.warn(TAG, "handleAccessToAccountSettings: ", String.format("called to navigate to %s but we are already navigating. ", url));
            return false;
        }

        queued.set(true);
        return true;
    }

    private void clearNavigationLock()
    {
        queued.set(false);
    }

    /**
     * Generates a dialog builder with action, title and message based on the given authentication action.
     *
     * @param url                    the launched url.
     * @param launchItem             which may be null if url is not part of menu.
     * @param authenticationAction the action where we generate the display data from.
     * @return the dialog builder, or null if no dialog is needed.
     */
    @Nullable
    protected AccessDialogBuilder generateDialogBuilder(final String url, final LaunchItem launchItem, final NavigationAccessController.AuthenticationAction authenticationAction)
    {
        // Only MUST_LOGIN_TO_PROCEED and REMOVED_FROM_EVENT produce a builder; every other action
        // returns null and so navigates.
        AccessDialogBuilder dialogBuilder = null;

        switch (authenticationAction)
        {

            /*
             * The launch item is null when the url isn't part of the menu, e.g. when the user
             * is logged out; in that case fall back to the home url.
             */
            case MUST_LOGIN_TO_PROCEED:
                String accessKey;
                if (launchItem != null)
                {
                    accessKey = url;
                }
                else
                {
                    accessKey = "nx://home";
                }
                dialogBuilder = getLoginDialog(accessKey);
                break;
            case REMOVED_FROM_EVENT:
                dialogBuilder = new AccessDialogBuilder.Simple(AccessDialogBuilder.Type.ACCESS_REVOKED_RESTRICTED_ACCESS);
                break;
        }
        return dialogBuilder;
    }

    /**
     * Example: an unauthenticated user who clicked a login action for an enabled sync key gives
     * false, and with no click it gives true. An authenticated user always gives false.
     */
    protected static boolean needsRedirect(final boolean didClickLoginAction, @Nullable final String syncKey)
    {
        //Redirect unauthenticated users unless they clicked a login action for a sync key enabled in app settings.
        return !AuthenticationHelper.isAuthenticated() && (!AppSetting.settingEnabledForKey(syncKey) || !didClickLoginAction);
    }

    /**
     * Shows a login dialog if the user is not authenticated and a redirect is needed.
     *
     * @param didClickLoginAction whether or not this is dynamic request to login (e.g. taking users to registration screen)
     * @param syncKey             sync key of the user action
     * @return true if a login dialog was shown; false otherwise
     */
    public boolean redirectToLoginPage(final boolean didClickLoginAction, final String syncKey, String title, AccessDialogBuilder.SyncableActionHandler syncableActionHandler)
    {
        // Returns true only when a dialog was actually shown under "alertDialog".
        if (needsRedirect(didClickLoginAction, syncKey))
        {
            DialogFragment dialogFragment = getLoginDialog(didClickLoginAction, syncKey, title, syncableActionHandler);
            if (dialogFragment != null)
            {
                dialogFragment.show(getFragmentManager(), "alertDialog");
                return true;
            }
        }
        return false;
    }

    /**
     * The positive click redirects to login and then sets performLastAction, so completeLastAction
     * replays the saved URL after the user updates. If the redirect throws, the flag is not set.
     */
    public AccessDialogBuilder getLoginDialog(final String url)
    {
        AccessDialogBuilder registrationDialogBuilder = new AccessDialogBuilder.Login();
        registrationDialogBuilder.setOnClickDelegate(new AlertDialogFragment.DialogOnClickListener()
        {
            @Override
            public void doPositiveClick(AlertDialogFragment thisFragment)
            {
                try
                {
                    AuthenticationHelper.redirectActivityToLoginPage(getActivity(), false, false);
                    AccessHandler.this.setPerformLastAction(true);
                }
                catch (Exception e)
                {
                    CCLogger.error(TAG, "getOptionallyRegisterDialog", "Exception occurred while saving user as attendee", e);
                }
            }
        });
        // Stored so that a dialog the fragment manager recreates gets this delegate back.
        lastDialogListener = registrationDialogBuilder.getOnClickDelegate();
        return registrationDialogBuilder;
    }

    /**
     * The positive click asks for the user to be made visible in the selected event's attendee
     * list.
     */
    private AccessDialogBuilder getHiddenAttendeeDialog()
    {
        AccessDialogBuilder hiddenAttendeDialog = new AccessDialogBuilder.Simple(AccessDialogBuilder.Type.ACCESS_REQUIRE_VISIBLE_ATTENDEE);
        hiddenAttendeDialog.setOnClickDelegate(new AlertDialogFragment.DialogOnClickListener()
        {
            @Override
            public void doPositiveClick(AlertDialogFragment thisFragment)
            {
                AttendeeVisibilityRequest.makeAttendeeVisibleInList(Event.getSelectedEventOid());
            }
        });
        lastDialogListener = hiddenAttendeDialog.getOnClickDelegate();
        return hiddenAttendeDialog;
    }

    /**
     * Gets the login dialog to launch for the given sync key.
     * Returns a login-to-sync dialog when a sync key is given and a login action was clicked;
     * otherwise a plain login dialog.
     *
     * @param didClickLoginAction   whether a login action was clicked
     * @param syncKey               sync key of the user action
     * @param title                 Used for dialog title
     * @param syncableActionHandler handles the positive button click, may be null
     * @return login or sync dialog
     */
    @Nullable
    protected DialogFragment getLoginDialog(final boolean didClickLoginAction, @Nullable final String syncKey, String title, final AccessDialogBuilder.SyncableActionHandler syncableActionHandler)
    {
        //Show sync dialog when a sync key is given and a login action was clicked
        if (!TextUtils.isEmpty(syncKey) && didClickLoginAction)
        {
            lastDialogListener = new AlertDialogFragment.DialogOnClickListener()
            {
                @Override
                public void doPositiveClick(AlertDialogFragment thisFragment)
                {
                    try
                    {
                        if (syncableActionHandler != null)
                        {
                            // A handler returning false did not take care of the click, so the
                            // user is sent to the login page instead.
                            if (!syncableActionHandler.onPositiveButtonClick())
                            {
                                AuthenticationHelper.redirectActivityToLoginPage(getActivity(), false, false);
                            }
                        }
                        else
                        {
                            AuthenticationHelper.redirectActivityToLoginPage(getActivity(), false, false);
                        }
                    }
                    catch (Exception e)
                    {
                        CCLogger.error(TAG, "showOptionallyLoginDialog", "Exception occurred while saving user as attendee", e);
                    }
                }
            };
            // The same listener goes to the builder and stays in lastDialogListener so it can be
            // reattached later.
            AccessDialogBuilder loginDialogBuilder = new AccessDialogBuilder.LoginToSync(syncKey, title, lastDialogListener);
            return loginDialogBuilder.build();
        }
        else
        {
            //User has to login to proceed
            lastDialogListener = new AlertDialogFragment.DialogOnClickListener()
            {
                @Override
                public void doPositiveClick(AlertDialogFragment thisFragment)
                {
                    try
                    {
                        AuthenticationHelper.redirectActivityToLoginPage(getActivity(), false, false);
                        // The plain login dialog clears performLastAction, so signing in from it
                        // replays nothing.
                        AccessHandler.this.setPerformLastAction(false);
                    }
                    catch (Exception e)
                    {
                        CCLogger.error(TAG, "getLoginDialog", "Exception occurred while saving user as attendee", e);
                    }
                }
            };

            return AccessDialogBuilder.buildDialog(AccessDialogBuilder.Type.LOGIN, lastDialogListener);
        }
    }

    public void completeLastAction()
    {
        // Skipped while the user is updating, with performLastAction left unchanged so a later
        // call can still replay.
        if (User.getInstance().isUpdating())
        {
            CCLogger.verbose(TAG, "completeLastAction: ", "skipping complete last action call during user update.");
            return;
        }

        if (getPerformLastAction())
        {
            // Both the URL and the launch item must be saved; otherwise nothing is replayed, yet
            // the flag is still cleared.
            if (lastLaunchItemAccessed != null && lastUrlAccessed != null)
            {
                // The replay goes through the full access check, including the lock and any
                // dialog.
                handleAccessToView(lastUrlAccessed, lastLaunchItemAccessed);
            }
            setPerformLastAction(false);
        }
    }

    public void saveLastItem(String url, LaunchItem launchItem)
    {
        lastUrlAccessed = url;
        // The launch item is the one later written to saved state and handed back to
        // handleAccessToView.
        lastLaunchItemAccessed = launchItem;
    }

    public void clear()
    {
        // Clears only the saved target; performLastAction keeps its value.
        lastUrlAccessed = null;
        lastLaunchItemAccessed = null;
    }

    /**
     * Returns true only when the user is blocked from the selected event, and false when no event
     * is selected. dismissProgress only controls whether completeLastAction runs: onStart passes
     * false and the userUpdated broadcast passes true.
     */
    public boolean onUserUpdated(boolean dismissProgress)
    {
        Event selectedEvent = Event.getSelectedEvent();
        if (selectedEvent == null)
        {
            return false;
        }

        if (User.getInstance().isBlockedFromEvent(selectedEvent.getOid()))
        {
            FragmentManager fragmentManager = getFragmentManager();
            // The tag lookup keeps repeated updates from stacking a second revoked dialog.
            if (fragmentManager.findFragmentByTag(AccessRevokedDialog.FRAGMENT_TAG) == null)
            {
                new AccessRevokedDialog().show(getFragmentManager(), AccessRevokedDialog.FRAGMENT_TAG);
            }
            return true;
        }
        else
        {
            //Complete any lastAction
            if (dismissProgress)
            {
                completeLastAction();
            }
        }

        return false;
    }

    protected boolean isUserHidden()
    {
        // Hidden means not visible on the attendee list of the selected event.
        return !User.getInstance().isVisibleOnAttendeeList(Event.getSelectedEventOid());
    }

}
