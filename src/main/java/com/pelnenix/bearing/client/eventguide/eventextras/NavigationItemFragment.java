/*
 * Builds the side-navigation panel for the selected event: a user or login header, a branding logo
 * area, an expandable list of navigation sections and a settings list that takes the expandable
 * list's place when toggled. onStart builds all of it in order (settings menu, header, logo,
 * user-update receiver, then list adapter and events-URI observer), and onStop unregisters the
 * receiver and observer and drops the adapter so the next onStart rebuilds it. Child and group
 * clicks go through navigateTo, which on phones closes the drawer first and navigates from the
 * drawer-closed callback. Colours come from the layout root's ColorSetter, and notifyColorsUpdated
 * reapplies them to the header, logo and list rows.
 */
package com.pelnenix.bearing.client.eventguide.eventextras;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.analytics.CCAnalyticsExtentions;
import com.pelnenix.bearing.analytics.facts.CCNavigationActionFact;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.LaunchItem;
import com.pelnenix.bearing.client.model.OpenedEvent;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.navigation.DrawerNavigationHelper;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.util.db.AppContentProvider;
import com.pelnenix.bearing.client.util.resource.ResourceProxy;
import com.pelnenix.bearing.client.util.resource.handler.BitmapHandlerFactory;
import com.pelnenix.bearing.client.util.resource.handler.ListBitmapHandler;
import com.pelnenix.bearing.client.view.util.ColorSetter;
import com.pelnenix.bearing.game.model.PlayerAction;
import com.pelnenix.bearing.widget.GuideActivity;
import com.pelnenix.bearing.widget.MenuItemSelectionHandler;
import com.pelnenix.util.AndroidUtility;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.analytics.TrackedParameterContext;
import com.pelnenix.view.RoundedLoadableImageView;
import com.pelnenix.view.SemiTransparentStyledLinearLayout;

import org.json.JSONObject;

public class NavigationItemFragment extends Fragment implements ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupClickListener, ColorSetter.ColorSetterListener {

    private static final String TAG = NavigationItemFragment.class.getSimpleName();

    private ExpandableListView listView;
    private NavigationItemExpandableAdapter sectionedAdapter;
    private BitmapHandlerFactory bitmapHandlerFactory;
    /**
     * Created once by initBroadcastReceiver and reused, but registered again on each onStart and
     * unregistered on each onStop.
     */
    BroadcastReceiver receiver;
    /**
     * Kept from onCreate because the settings menu is only built in onStart; initSettingsMenu
     * reads it once and then clears it.
     */
    private Bundle savedInstanceState;
    private UriChangeObserver uriChangeObserver;
    private UriChangeObserver.ChangeObserver eventChangeObserver;
    private ColorSetter colorSetter;
    /**
     * System touch slop in pixels, used by pointInView so a long press survives small finger drift
     * outside the settings icon.
     */
    private int mTouchSlop;

    private MenuItemSelectionHandler settingsSelectionHandler;
    private SideNavSettingsModel settingsModel;
    private SideNavSettingsAdapter settingsAdapter;
    private ListView settingsListView;

    /**
     * True while the settings list is shown in place of the expandable list; saved as
     * "settingsState" across recreation.
     */
    private boolean settingsShowing;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
        mTouchSlop = ViewConfiguration.get(getActivity()).getScaledTouchSlop();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_expandable_event_extras, container, false);

        // The layout root must be a SemiTransparentStyledLinearLayout or this cast throws;
        // registering as listener routes colour changes to notifyColorsUpdated.
        colorSetter = ((SemiTransparentStyledLinearLayout)view).getColorSetter();
        colorSetter.setListener(this);

        listView = view.findViewById(R.id.expandable_list);
        listView.setOnChildClickListener(this);
        listView.setOnGroupClickListener(this);

        settingsListView = view.findViewById(R.id.settings_list);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The settings menu is built first because it needs the views from onCreateView and sets
        // which of the two lists is visible before the adapter is attached.
        initSettingsMenu();
        loadInfoArea();
        initCCLogoArea();
        initBroadcastReceiver();
        // If no event is selected this starts the event directory activity instead of building the
        // list.
        setupDataSource();

        if (ApplicationDelegate.isTablet() && (getActivity() instanceof GuideActivity)) {
            ((GuideActivity) getActivity()).registerPlayerAction(PlayerAction.TriggerName.VIEW_EVENT_GUIDE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Pairs with the registration done on every onStart, so the receiver is never registered
        // twice.
        if (receiver != null)
            LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).unregisterReceiver(receiver);

        if (sectionedAdapter != null) {
            // The adapter gets its own onStop and is dropped, so setupDataSource builds a fresh
            // one with current event data on the next start.
            sectionedAdapter.onStop();
            sectionedAdapter = null;
        }

        // Pairs with the observer added in setupDataSource so settings reloads stop while the
        // fragment is stopped.
        if (uriChangeObserver != null)
            uriChangeObserver.removeUriObserver(AppContentProvider.getEventsUri(), eventChangeObserver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys are read back in initSettingsMenu so the open settings list and the revealed
        // diagnostic option survive recreation.
        outState.putBoolean("settingsState", settingsShowing);
        if(settingsModel != null)
            outState.putBoolean("diagnosticToolState", settingsModel.getRevealDiagnosticTool());
    }

    public void loadInfoArea() {
        // Without a view or an active event there is nothing to fill, so the header is left as it
        // is.
        if (getView() == null || ActiveEventHelper.getActiveEvent(this) == null) return;

        RelativeLayout userInfoContainer = getView().findViewById(R.id.cc_event_extras_user_info_header);
        LinearLayout userInfo = getView().findViewById(R.id.cc_event_extras_user_info_container);
        RoundedLoadableImageView userIcon = getView().findViewById(R.id.cc_user_icon_async);
        LinearLayout settingsIconHolder = getView().findViewById(R.id.cc_settings_icon);
        TextView infoText = getView().findViewById(R.id.cc_user_info);
        TextView loginInfoText = getView().findViewById(R.id.cc_login_user_info);

        if (userInfoContainer == null || userInfo == null || userIcon == null || infoText == null) return;

        // Colours are applied before the login or user content is chosen.
        updateUserInfoArea();

        // Unauthenticated users get a login prompt; authenticated users get their name, icon and a
        // profile link.
        if (!AuthenticationHelper.isAuthenticated()) {
            loadLoginArea(userInfo, userIcon, settingsIconHolder, infoText, loginInfoText);
        }
        else {
            loadUserArea(userInfo, userIcon, settingsIconHolder, infoText, loginInfoText);
        }
    }

    private void updateUserInfoArea() {
        RelativeLayout userInfoContainer = getView().findViewById(R.id.cc_event_extras_user_info_header);
        TextView infoText = getView().findViewById(R.id.cc_user_info);
        TextView loginInfoText = getView().findViewById(R.id.cc_login_user_info);

        if (userInfoContainer == null || infoText == null || loginInfoText == null) return;

        userInfoContainer.setBackgroundColor(colorSetter.getBackgroundColor());
        infoText.setTextColor(colorSetter.getIconLabelColor());
        loginInfoText.setTextColor(colorSetter.getIconLabelColor());
    }

    /**
     * The userInfoContainer parameter is the inner user-info LinearLayout that loadInfoArea passes
     * as userInfo, not the outer header layout.
     */
    private void loadLoginArea(LinearLayout userInfoContainer, RoundedLoadableImageView userIcon,
                               LinearLayout settingsIconHolder, TextView infoText, TextView loginInfoText) {
        //Switch to login info
        userIcon.setVisibility(View.GONE);
        infoText.setVisibility(View.GONE);
        loginInfoText.setVisibility(View.VISIBLE);

        // Show or hide the login area depending on whether login is enabled for the opened event
        if (new OpenedEvent().isLoginEnabled()) {
            settingsIconHolder.setVisibility(View.VISIBLE);
            loginInfoText.setText(Html.fromHtml(getString(R.string.side_nav_header_call_to_action)));
            // The click only logs in when the host activity implements MenuItemSelectionActions;
            // otherwise it does nothing.
            userInfoContainer.setOnClickListener((v) -> {
                if (getActivity() instanceof MenuItemSelectionHandler.MenuItemSelectionActions)
                    ((MenuItemSelectionHandler.MenuItemSelectionActions) getActivity()).logIn();
            });
        }
        else {
            settingsIconHolder.setVisibility(View.GONE);
            // With login disabled the whole inner container is hidden, so the header shows no
            // prompt and no settings icon.
            userInfoContainer.setVisibility(View.GONE);
        }

    }

    private void loadUserArea(LinearLayout userInfoContainer, RoundedLoadableImageView userIcon, LinearLayout settingsIconHolder, TextView infoText, TextView loginInfoText) {
        infoText.setText(User.getInstance().displayName());
        settingsIconHolder.setVisibility(View.VISIBLE);

        // The icon is shown only when load reports success, so a user without a usable icon gets
        // the name alone.
        if (userIcon.load(User.getInstance().getUserIcon())) {
            userIcon.setVisibility(View.VISIBLE);
        }
        else {
            userIcon.setVisibility(View.GONE);
        }
        loginInfoText.setVisibility(View.GONE);
        infoText.setVisibility(View.VISIBLE);

        // Tapping the user header opens profile settings through the host activity when it
        // supports menu actions.
        userInfoContainer.setOnClickListener((v) -> {
                if (getActivity() instanceof MenuItemSelectionHandler.MenuItemSelectionActions)
                    ((MenuItemSelectionHandler.MenuItemSelectionActions) getActivity()).showProfileSettings();
        });
    }

    ListBitmapHandler getBitmapHandler() {
        // Built lazily once per fragment and reused across restarts; images that cannot load fall
        // back to the default drawable.
        if (bitmapHandlerFactory == null) {
            bitmapHandlerFactory = new BitmapHandlerFactory(getActivity());
            bitmapHandlerFactory.setDefaultLoadable(R.drawable.ic_default);
        }
        return bitmapHandlerFactory.getListBitmapHandler();
    }

    protected void setupDataSource() {
        // The fragment's resources must be a ResourceProxy or this cast throws.
        ResourceProxy resources = (ResourceProxy) getResources();
        NavigationItemThemeBinder binder = new NavigationItemThemeBinder(R.id.list_item_async_image, "image_name", "fallback_image", "res_id", resources);
        binder.setUsingLaunchItems(true);
        NavigationItemViewBinder viewBinder = new NavigationItemViewBinder(R.layout.list_item_event_extras, new String[]{"title"},
                new int[]{R.id.list_item_title}, binder);

        Event activeEvent = Event.getSelectedEvent();

        // Nothing is built without a selected event; the user is sent to the event directory
        // instead.
        if (activeEvent == null) {
            startActivity(new IntentBuilder().buildEventDirectoryIntent(ApplicationDelegate.getContext()));
            return;
        }

        if (listView != null) {
            viewBinder.setColorSetter(colorSetter);

            uriChangeObserver = new UriChangeObserver(getActivity());
            // Any change under the events URI reloads the settings list, since its entries can
            // depend on event data.
            eventChangeObserver = (changedUri -> reloadSettings());
            uriChangeObserver.addUriObserver(AppContentProvider.getEventsUri(), eventChangeObserver);

            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
            SwitchEventItemsModel switchItems = new SwitchEventItemsModel(getResources(), activeEvent);
            HomeItemsModel home = new HomeItemsModel(getResources(), activeEvent);
            // Lite events get no notifications section and the my-items section exists only when
            // enabled for the opened event; in those cases null is passed in that section's place.
            NotificationsItemModel notificationsItemModel = !activeEvent.isLite() ? new NotificationsItemModel(getResources(), activeEvent) :  null;
            EventGuideItemsModel guide = new EventGuideItemsModel(getResources(), activeEvent, uriChangeObserver, localBroadcastManager);
            MyItemsModel myItems = new OpenedEvent().isMyStuffEnabled() ? new MyItemsModel(getResources(), activeEvent, uriChangeObserver, localBroadcastManager) : null;
            // Sections are passed as switch-event, home, notifications, my items, guide;
            // onGroupClick checks positions 0 to 2 against the first three model types.
            sectionedAdapter = new NavigationItemExpandableAdapter(viewBinder, switchItems, home, notificationsItemModel, myItems, guide);
            sectionedAdapter.setColorSetter(colorSetter);
            viewBinder.setBitmapHandler(getBitmapHandler());
            listView.setAdapter(sectionedAdapter);
            // The model is loaded before restoring expansion so that group counts and saved expand
            // flags exist when restoreExpandStates reads them.
            sectionedAdapter.reloadModel();
            restoreExpandStates();
        }
    }

    private void restoreExpandStates() {
        if (ActiveEventHelper.getActiveEvent(getActivity()) == null) return;
        // Expands each group the adapter marks expanded but the list shows collapsed; groups
        // already expanded in the list are never collapsed here.
        for (int i = 0; i < sectionedAdapter.getGroupCount(); ++i) {
            if (!listView.isGroupExpanded(i) && sectionedAdapter.isGroupExpanded(i)) {
                listView.expandGroup(i);
            }
        }
    }

    private void initBroadcastReceiver() {
        // The receiver is created only once; the "com.pelnenix.userUpdated" action refreshes both
        // the header and the settings entries.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if ("com.pelnenix.userUpdated".equals(action)) {
                        loadInfoArea();
                        reloadSettings();
                    }
                }
            };
        }

        IntentFilter filter = new IntentFilter();

        filter.addAction("com.pelnenix.userUpdated");

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(ApplicationDelegate.getContext());
        if (localBroadcastManager != null)
            localBroadcastManager.registerReceiver(receiver, filter);
    }

    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
        NavigationItemExpandableAdapter adapter = (NavigationItemExpandableAdapter) expandableListView.getExpandableListAdapter();
        // Only JSONObject children carry navigation data; any other child type is logged and
        // ignored.
        Object object = adapter.getChild(groupPosition, childPosition);
        if (object instanceof JSONObject) {
            navigateTo((JSONObject) object);
        }
        else {
            CCLogger.warn(TAG, "onChildClick", "Click not handled - list item = " + object + " was not of the expected type.");
        }
        // Returning false leaves the click to the list's default handling.
        return false;
    }

    private void navigateTo(@NonNull final JSONObject jsonObject) {
        // An item without an "nxurl" key is not navigable.
        if (!jsonObject.has("nxurl")) {
            return;
        }

        final String url = jsonObject.optString("nxurl");
        final boolean isDynamic = jsonObject.optBoolean("dynamic_url");

        // An empty URL is accepted only for dynamic items; for example
        // {"nxurl":"","dynamic_url":true} continues, while {"nxurl":""} stops here.
        if (TextUtils.isEmpty(url) && !isDynamic) {
            return;
        }

        // finishNavigation either schedules the navigation for after the drawer closes and returns
        // true, or returns false so it runs now; either way it runs once.
        final boolean shouldWaitForClose = finishNavigation(url, () -> navigateTo(jsonObject, url));
        if (!shouldWaitForClose) {
            navigateTo(jsonObject, url);
        }
    }

    private void navigateTo(JSONObject jsonObject, String url) {
        String oid = jsonObject.optString("oid");
        // Items with no "oid" skip launch-item lookup and analytics and open the URL directly.
        if (TextUtils.isEmpty(oid)) {
            DrawerNavigationHelper.open(url, getActivity(), null);
            return;
        }

        // The launch item may be null when the adapter has no item for this oid; the code below
        // guards every use of it.
        LaunchItem item = sectionedAdapter.getLaunchItem(oid);
        AnalyticsEngine.logEventLaunchItemSelectedMetrics(item);

        // Log fact
        CCAnalyticsExtentions.trackFact(() -> new CCNavigationActionFact(
                "icon",
                oid,
                "side_nav",
                null,
                null));

        // A non-empty dynamic URL is logged with an empty app URL; otherwise the item's app URL,
        // or "" when there is no item, is logged with the nxurl.
        String dynamicUrl = item != null ? item.getDynamicUrl() : "";
        if (!TextUtils.isEmpty(dynamicUrl)) {
            AnalyticsEngine.logExternalLinkViewed(TrackedParameterContext.ACTION_CONTEXT_EVENT_GUIDE, "", dynamicUrl);
        }
        else {
            AnalyticsEngine.logExternalLinkViewed(TrackedParameterContext.ACTION_CONTEXT_EVENT_GUIDE, item == null ? "" : item.getAppUrl(), url);
        }

        // Only navigate while the fragment is resumed
        if (isResumed()) {
            DrawerNavigationHelper.open(url, getActivity(), item);
        }
    }

    private boolean finishNavigation(String url, Runnable navigateTo) {
        boolean isTablet = ApplicationDelegate.isTablet();
        boolean shouldWaitForClose = false;
        // The keyboard is dismissed on every navigation, whether or not the drawer is closed.
        AndroidUtility.dismissKeyboard(getActivity());
        DrawerNavigationHelper.NavigationDrawerCallbacks drawer = (getActivity() instanceof DrawerNavigationHelper.NavigationDrawerCallbacks)
                ? (DrawerNavigationHelper.NavigationDrawerCallbacks)getActivity()
                : null;
        if (!isTablet && (url == null || !url.startsWith("nx://myBadge"))) {
            // Without a drawer-capable host the method returns false and the caller navigates at
            // once.
            if (drawer != null) {
                shouldWaitForClose = true;
                drawer.setDrawerClosedAction(navigateTo);
                drawer.closeDrawer();
            }
        }
        return shouldWaitForClose;
    }

    @Override
    public boolean onGroupClick(ExpandableListView expandableListView, View view, int section, long l) {
        NavigationItemsModel groupItem = (NavigationItemsModel) sectionedAdapter.getGroup(section);

        // There are no breaks, so a group at position 0 that is not the switch-event model, or
        // whose host lacks menu actions, falls through to the Home and Notifications type checks.
        switch (section) {
            case 0:
                if (groupItem instanceof SwitchEventItemsModel) {
                    if (getActivity() instanceof MenuItemSelectionHandler.MenuItemSelectionActions) {
                        ((MenuItemSelectionHandler.MenuItemSelectionActions) getActivity()).backToAllEvents();
                        // Returning true consumes the group click so the group does not expand or
                        // collapse; the final false keeps the list's default expand toggle.
                        return true;
                    }
                }
            case 1:
                if (groupItem instanceof HomeItemsModel) {
                    navigateTo(((HomeItemsModel) groupItem).getButtonItem());
                    return true;
                }
            case 2:
                if (groupItem instanceof NotificationsItemModel) {
                    navigateTo(((NotificationsItemModel) groupItem).getButtonItem());
                    return true;
                }
        }
        return false;
    }

    private void reloadSettings() {
        // A no-op until initSettingsMenu has created the model and adapter.
        if (settingsModel != null && settingsAdapter != null) {
            settingsModel.reload();
            settingsAdapter.notifyDataSetChanged();
        }
    }

    private void initSettingsMenu() {
        // Needs the inflated view, so nothing is set up if onStart runs without one.
        if (getView() == null) {
            return;
        }

        View settingsView = getView().findViewById(R.id.cc_settings_icon);

        boolean diagnosticToolState = false;
        // Saved state restores the open list and diagnostic option; without it, each start begins
        // with settings hidden.
        if(savedInstanceState != null){
            settingsShowing = savedInstanceState.getBoolean("settingsState");
            diagnosticToolState = savedInstanceState.getBoolean("diagnosticToolState");
            savedInstanceState = null;
        }
        else{
            settingsShowing = false;
        }

        // Without a host that implements menu actions the handler stays null and the item click
        // listener below ignores taps.
        if(getActivity() instanceof MenuItemSelectionHandler.MenuItemSelectionActions)
            settingsSelectionHandler = new MenuItemSelectionHandler((MenuItemSelectionHandler.MenuItemSelectionActions) getActivity());
        else
            CCLogger.warn(TAG, "initSettingsMenu", "Activity does not support menu item selection.");
        settingsModel = new SideNavSettingsModel(diagnosticToolState);
        settingsAdapter = new SideNavSettingsAdapter(getActivity(), settingsModel);
        settingsListView.setAdapter(settingsAdapter);
        settingsListView.setOnItemClickListener((parent, view, position, id) -> {
            if (settingsSelectionHandler == null){
                return;
            }

            SideNavSettingsModel.SideNavSetting item = settingsModel.get(position);
            settingsSelectionHandler.handleMenuItemSelection(item.getAction());
            // Picking any entry except my badge also hides the diagnostic option again.
            if (item.getAction() != R.id.action_my_badge) {
                hideDiagnosticTool();
            }
        });

        // A normal tap toggles the settings list without revealing the diagnostic option; a long
        // press toggles it with the option revealed when opening.
        settingsView.setOnClickListener((v) -> onSettingArrowClicked(v, false));

        initializeLongPressBehavior(settingsView, () -> onSettingArrowClicked(settingsView, true));

        // Arrow direction and list visibility are applied at once so restored state shows
        // immediately.
        toggleSettingsArrow(settingsView);
        toggleSettingsMenu();
    }

    private void initializeLongPressBehavior(@NonNull View settingsView, final Runnable onLongPress) {
        // Long-press detection is only installed when the "diagnostic_tool" feature is enabled.
        if (ApplicationSettings.isFeatureEnabled("diagnostic_tool")) {
            settingsView.setOnTouchListener(new View.OnTouchListener() {
                // The press must last longer than 5000 ms, far beyond the platform's usual
                // long-press time.
                int LONG_PRESS_TIMEOUT = 5000;

                long pressStarted = -1;
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            pressStarted = System.currentTimeMillis();
                            break;
                        case MotionEvent.ACTION_UP:
                            // Release after the timeout runs the action and returns true, which
                            // consumes the touch so the normal click toggle does not fire too.
                            if (pressStarted != -1 && System.currentTimeMillis() - pressStarted > LONG_PRESS_TIMEOUT) {
                                pressStarted = -1;
                                onLongPress.run();
                                return true;
                            }
                        // A short ACTION_UP falls through here; any event outside the view plus
                        // slop cancels the timed press.
                        default:
                            if (!pointInView(v, event.getX(), event.getY()))
                                pressStarted = -1;
                    }
                    // Returning false lets the view handle the event normally, keeping ordinary
                    // clicks working.
                    return false;
                }
            });
        }
    }

    /**
     * For example with a slop of 8 px and a width of 100 px, x from -8 up to but not including 108
     * counts as inside.
     */
    private boolean pointInView(@NonNull View v, float localX, float localY) {
        // Whether the point lies within the view, allowing for the touch slop
        return localX >= -mTouchSlop && localY >= -mTouchSlop
                && localX < (v.getWidth() + mTouchSlop)
                && localY < (v.getHeight() + mTouchSlop);
    }

    private void toggleSettingsArrow(View settingsView) {
        ImageView settingsArrow = settingsView.findViewById(R.id.cc_settings_arrow);

        // The arrow drawable is tinted with the current icon label colour each time it is applied.
        Drawable icon = getResources().getDrawable(R.drawable.ic_arrow_drop_down);
        colorSetter.tintWithIconLabelColor(icon);
        settingsArrow.setImageDrawable(icon);

        // The same drop-down arrow is flipped vertically with scaleY -1 to point up while the
        // settings list is open.
        if (settingsShowing) {
            settingsArrow.setScaleY(-1);
        }
        else {
            settingsArrow.setScaleY(1);
        }
    }

    private void toggleSettingsMenu() {
        // Exactly one of the two lists is visible at any time.
        if (settingsShowing) {
            settingsListView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        else {
            settingsListView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    private void onSettingArrowClicked(View v, boolean onLongPress) {
        settingsShowing = !settingsShowing;
        toggleSettingsArrow(v);
        toggleSettingsMenu();

        // The diagnostic option is revealed only when a long press opens the list; a long press
        // that closes it, or any plain tap, hides it, and the settings list reloads only when that
        // flag changes.
        boolean shouldShowDiagnosticOption = onLongPress && settingsShowing;
        if (settingsModel != null && settingsModel.getRevealDiagnosticTool() != shouldShowDiagnosticOption) {
                settingsModel.setRevealDiagnosticTool(shouldShowDiagnosticOption);
                reloadSettings();
        }
    }

    /**
     * This flips the settings state, so it returns to the navigation list only when settings are
     * currently showing.
     */
    public void returnDefaultView() {
        if (getView() == null) return;
        View settingsView = getView().findViewById(R.id.cc_settings_icon);
        onSettingArrowClicked(settingsView, false);
    }

    public void hideDiagnosticTool() {
        // Requires initSettingsMenu to have run, since settingsModel is used without a null check.
        if(settingsModel.getRevealDiagnosticTool()){
            settingsModel.setRevealDiagnosticTool(false);
            reloadSettings();
        }
    }

    private void initCCLogoArea(){
        // Assumes the view exists; notifyColorsUpdated checks this before calling, while onStart
        // relies on the view from onCreateView.
        View ccLogoArea = getView().findViewById(R.id.cc_logo_area);
        ccLogoArea.setBackgroundColor(colorSetter.getBackgroundColor());
        Event event = ActiveEventHelper.getActiveEvent(this);
        // With no active event the area's visibility is left unchanged and only the background
        // colour is updated.
        if (event != null) {
            if (event.getCcBranding()) {
                ccLogoArea.setVisibility(View.VISIBLE);
                // alter the tint of the ccLogo
                ImageView ccLogo = ccLogoArea.findViewById(R.id.cc_logo);
                Drawable ccLogoIcon = ccLogo.getDrawable();
                // The logo is tinted to contrast with the current background colour.
                colorSetter.tintForBackground(ccLogoIcon);
            } else {
                ccLogoArea.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void notifyColorsUpdated() {
        // Colour changes before the view exists are ignored, since onStart applies current colours
        // anyway.
        if (getView() == null) return;
        updateUserInfoArea();
        initCCLogoArea();
        // Notifying the adapter rebinds the visible rows so they pick up the new colours.
        if (listView != null && listView.getExpandableListAdapter() instanceof BaseExpandableListAdapter)
            ((BaseExpandableListAdapter)listView.getExpandableListAdapter()).notifyDataSetChanged();
    }
}
