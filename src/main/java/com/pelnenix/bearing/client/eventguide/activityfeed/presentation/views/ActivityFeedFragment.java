/*
 * Shows the selected event's activity feed as a paged list whose data lives in a model held by a
 * fragment-scoped ViewModel. The fragment registers a delegate on that model, and each finished or
 * cancelled load stops the refresh spinner, hides the progress bar and fills in the empty-state
 * card. The first page loads on start, or on pull-to-refresh. Later pages load through an endless
 * scroll listener. Between onStart and onStop, a content observer and a local broadcast receiver
 * apply outside changes to the list. App bar offsets and the user-visible hint decide whether the
 * banner rotation runs. onViewCreated must run before onStart, because onStart reads the
 * RecyclerView's adapter.
 */
package com.pelnenix.bearing.client.eventguide.activityfeed.presentation.views;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.activityfeed.presentation.interfaces.ActivityFeedPostHandler;
import com.pelnenix.bearing.client.eventguide.activityfeed.presentation.models.ActivityFeedViewModel;
import com.pelnenix.bearing.client.eventguide.activityfeed.presentation.models.ActivityFeedViewModelFactory;
import com.pelnenix.bearing.client.eventguide.banner.BannerFragment;
import com.pelnenix.bearing.client.eventguide.detail.SyncableAction;
import com.pelnenix.bearing.client.eventguide.dialog.AlertDialogFragment;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.global.controller.list.EndlessOnScrollListener;
import com.pelnenix.bearing.client.global.model.list.IModel;
import com.pelnenix.bearing.client.global.model.list.IModelDelegate;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.FeedItem;
import com.pelnenix.bearing.client.navigation.NavigationAccessController;
import com.pelnenix.bearing.client.navigation.access.AccessHandler;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.socialsharing.handlers.SocialSharingHandler;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.CameraHandler;
import com.pelnenix.util.analytics.TrackedParameterContext;
import com.pelnenix.util.analytics.TrackedParameterType;
import com.pelnenix.view.EmptyListViewHolder;
import com.google.android.material.appbar.AppBarLayout;

public class ActivityFeedFragment extends Fragment implements
    ActivityFeedPostHandler, AppBarLayout.OnOffsetChangedListener {

  /**
   * Log tag passed to every CCLogger call in this class.
   */
  private static final String TAG = "ActivityFeedFragment";

  /**
   * Bundle key for imagePath, stored as a string in onSaveInstanceState and parsed back into a Uri
   * in onCreate.
   */
  private static final String KEY_IMAGE_PATH = "imagePath";

  /**
   * Bundle key for the layout manager's saved scroll state, so the list position survives
   * recreation.
   */
  private static final String KEY_LIST_POSITION = "recycler_layout_position";

  /**
   * Created with no looper argument, so it uses the looper of the thread that builds the fragment;
   * the content observer's onChange calls are posted through it.
   */
  private final Handler handler = new Handler();

  private RecyclerView recyclerView;

  /**
   * Layout manager state captured in onPause and applied again in onResume; also written to and
   * read from the saved-instance bundle.
   */
  private Parcelable listState;

  private LinearLayoutManager linearLayoutManager;

  protected EmptyListViewHolder emptyListViewHolder;

  private ActivityFeedAdapter activityFeedAdapter;

  private SwipeRefreshLayout swipeRefreshLayout;

  /**
   * Uri of the image returned from the camera, kept across recreation through KEY_IMAGE_PATH.
   */
  @VisibleForTesting
  protected Uri imagePath;

  private TextView backToTopButton;

  /**
   * Kept in a field so refresh() can reset its paging state before reloading the first page.
   */
  private EndlessOnScrollListener loadMoreListener;

  private ContentObserver contentObserver;

  private BroadcastReceiver receiver;

  /**
   * Obtained through ViewModelProviders with this fragment as owner, so the model it holds lasts
   * longer than any single view of the fragment.
   */
  private ActivityFeedViewModel viewModel;

  /**
   * Inner, not static, so its callbacks can reach the fragment's views and adapter; a finished
   * load and a cancelled load both end in doneRefreshing, and the start of a load is ignored.
   */
  class ActivityFeedModelDelegate implements IModelDelegate {


    @Override
    public void modelDidStartLoad(IModel activityFeedModel) {
    }

    @Override
    public void modelDidFinishLoad(IModel activityFeedModel) {
      doneRefreshing();
    }

    @Override
    public void modelDidCancelLoad(IModel activityFeedModel) {
      doneRefreshing();
    }

    /**
     * Reads the model from the ViewModel on each call instead of caching it.
     */
    public IModel getModel() {
      return viewModel.getModel();
    }

    /**
     * Load callbacks can arrive after the fragment is detached or its view destroyed, so it
     * returns early in both cases before touching any view.
     */
    private void doneRefreshing() {
      if (getActivity() == null || getView() == null) {
        return;
      }

      swipeRefreshLayout.setRefreshing(false);

      // The empty card is only updated when the model has no items; a non-empty load leaves it as
      // it was.
      if (getModel().isEmpty()) {
        updateEmptyList();
      }

      if (activityFeedAdapter != null) {
        activityFeedAdapter.notifyDataSetChanged();
      }

      ProgressBar progressBar = getView().findViewById(R.id.activity_feed_progressbar);
      progressBar.setVisibility(View.GONE);
    }

  }

  /**
   * Held so onDestroyView can remove the same instance that initActivityFeedList added.
   */
  private ActivityFeedFragment.ActivityFeedModelDelegate activityFeedModelDelegate;

  private BannerFragment bannerFragment;

  /**
   * Last visibility worked out from the app bar offset; it starts true, so a visible-hint change
   * before any offset event resumes the rotation.
   */
  private boolean isBannerVisible = true;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
    setHasOptionsMenu(true);
    initActivityFeedViewModel();

    // On a data change it only refreshes the model's entity mappings; it does not reload or redraw
    // the list.
    contentObserver = new ContentObserver(handler) {

      @Override
      public void onChange(boolean selfChange) {
        // Sends the one-argument callback through the two-argument one with a null Uri, so both
        // paths do the same work.
        this.onChange(selfChange, null);
      }

      @Override
      public void onChange(boolean selfChange, Uri uri) {

        // we should refresh the entity mappings whenever the data is changed
        viewModel.getModel().refreshEntityMappings();
      }

      // Returning false means changes this observer reports itself are not delivered back to it.
      @Override
      public boolean deliverSelfNotifications() {
        return false;
      }

    };

    // Only set when the fragment is recreated; a missing image key leaves imagePath null.
    if (savedInstanceState != null) {
      listState = savedInstanceState.getParcelable(KEY_LIST_POSITION);
      final String imagePathString = savedInstanceState.getString(KEY_IMAGE_PATH);
      if (imagePathString != null) {
        imagePath = Uri.parse(imagePathString);
      }
    }
  }

  /**
   * The factory builds the ViewModel, and get() hands back the instance already stored for this
   * fragment if there is one.
   */
  private void initActivityFeedViewModel() {
    ActivityFeedViewModelFactory factory = new ActivityFeedViewModelFactory();
    viewModel = ViewModelProviders.of(this, factory).get(ActivityFeedViewModel.class);
  }

  @Override
  public void onStart() {
    super.onStart();

    // Registered on every start and removed in onStop, so outside updates only arrive while the
    // fragment is started.
    registerContentObserver();
    registerBroadcastReceiver();

    // Don't show loading indicator if we've already loaded
    if (recyclerView.getAdapter().getItemCount() <= 0) {
      // Signed-out users see no progress bar and no load here; the list stays as it is.
      if (AuthenticationHelper.isAuthenticated()) {
        final ProgressBar progressBar = (ProgressBar) getView()
            .findViewById(R.id.activity_feed_progressbar);

        progressBar.setVisibility(View.VISIBLE);

        // hide all other views, like the no content / login required card views
        emptyListViewHolder.hideAllElements();

        // when a list is reloaded, go back to the first page
        if (Event.getSelectedEvent() != null && viewModel.getModel() != null) {
          // Skipped when no event is selected, so no request goes out without an event.
          viewModel.getModel().loadWithMore(false);
        }
      }
    }
  }

  @Nullable
  @Override
  public View onCreateView(
      @NonNull LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {
    // attachToRoot is false because the fragment manager attaches the returned view itself.
    return inflater.inflate(R.layout.activity_feed_layout, container, false);
  }

  @Override
  public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    emptyListViewHolder = new EmptyListViewHolder(view);

    if (viewModel == null) {
      initActivityFeedViewModel();
    }

    // The banner is only used off tablets; looking it up by container id first reuses a child
    // fragment restored after recreation instead of adding a second one.
    if (!ApplicationDelegate.isTablet()) {
      bannerFragment = (BannerFragment) getChildFragmentManager()
          .findFragmentById(R.id.banner_container);

      if (bannerFragment == null) {
        bannerFragment = new BannerFragment();
        getChildFragmentManager()
            .beginTransaction()
            .replace(R.id.banner_container, bannerFragment)
            .commit();
      }
    }

    recyclerView = view.findViewById(R.id.activity_feed_recyclerview);

    // The extra horizontal padding applies only when both the tablet check and
    // Event.isNAXEventSelected hold, and only if the layout has the styled container.
    if (Event.isNAXEventSelected() && ApplicationDelegate.isTablet()) {
      RelativeLayout activityFeedStyledLayout = (RelativeLayout) view
          .findViewById(R.id.activity_feed_styled_layout);

      if (activityFeedStyledLayout != null) {
        int activityFeedHorzPadding = getResources()
            .getDimensionPixelSize(R.dimen.event_guide_screen_padding);
        activityFeedStyledLayout.setPadding(activityFeedHorzPadding, 0, activityFeedHorzPadding, 0);
      }
    }

    // Kept in a field because the scroll listeners ask it for the first visible position.
    linearLayoutManager = new LinearLayoutManager(getActivity());
    recyclerView.setLayoutManager(linearLayoutManager);

    swipeRefreshLayout = view.findViewById(R.id.list_swipe_refresh);
    swipeRefreshLayout.setOnRefreshListener(() -> refresh());

    final AppBarLayout appBarLayout = view.findViewById(R.id.appbar);

    // Not every layout has an app bar; when one exists, its offset drives banner rotation through
    // onOffsetChanged.
    if (appBarLayout != null) {
      appBarLayout.addOnOffsetChangedListener(this);
    }

    // Both calls need recyclerView and linearLayoutManager, which are assigned above.
    initActivityFeedList();
    initBackToTopButton(view);

    // If the join session dialog is showing, re-attach to it so that the callbacks are set correctly
    Fragment joinSessionDialog =
        getActivity().getSupportFragmentManager().findFragmentByTag("joinSessionTag");
    if (joinSessionDialog instanceof AlertDialogFragment) {
      // Get the destination url that was stored as an argument of the dialog
      final Bundle arguments = joinSessionDialog.getArguments();
      final AccessHandler accessHandler =
          (AccessHandler) getActivity().getSupportFragmentManager()
              .findFragmentByTag("access_handler");
      // Setup 'Cancel' and 'Log In' buttons for the join session dialog
      final AlertDialogFragment.DialogOnClickListener listener = new AlertDialogFragment.DialogOnClickListener() {
        @Override
        public void doPositiveClick(AlertDialogFragment dialog) {
          // Log In sends the user to the login page with the dialog's stored destination URL, or
          // null if the dialog has no arguments.
          accessHandler.redirectToLoginPage(true,
              null,
              arguments != null ? arguments.getString("destination_url") : null,
              null);
        }

        @Override
        public void doNegativeClick(AlertDialogFragment dialog) {
          // Cancel still opens the destination from the dialog, passing all of the dialog's
          // arguments as extras; an empty or missing URL does nothing.
          if (arguments != null) {
            String nxPostUrl = arguments.getString("destination_url");
            if (!TextUtils.isEmpty(nxPostUrl)) {
              // get into the post flow
              Intent intent = new IntentBuilder()
                  .buildBaseActivityIntentFromNxUrl(getActivity(), nxPostUrl);
              intent.putExtras(arguments);
              startActivity(intent);
            }
          }
        }
      };
      ((AlertDialogFragment) joinSessionDialog).setDelegate(listener);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // listState comes from the last onPause or from the saved bundle read in onCreate.
    if (listState != null) {
      recyclerView.getLayoutManager().onRestoreInstanceState(listState);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Asks the model to cancel its current load while the fragment is paused, then records the
    // scroll state for onResume.
    if (viewModel.getModel() != null) {
      viewModel.getModel().cancel();
    }
    if (recyclerView != null) {
      listState = recyclerView.getLayoutManager().onSaveInstanceState();
    }
  }

  /**
   * Menu item, empty-state button and this interface method all lead to the same post flow.
   */
  @Override
  public void post() {
    onCreateGeneralPost();
  }

  @Override
  public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
    inflater.inflate(R.menu.activity_feed, menu);
  }

  @Override
  public boolean onOptionsItemSelected(@NonNull MenuItem item) {
    if (item.getItemId() == R.id.activity_feed_post) {
      post();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);
    // Only non-null values are written; onCreate treats a missing key as null.
    if (imagePath != null) {
      outState.putString(KEY_IMAGE_PATH, imagePath.toString());
    }
    if (listState != null) {
      outState.putParcelable(KEY_LIST_POSITION, listState);
    }
  }

  /**
   * Picks one of three empty-state cards in priority order: sharing disabled, then login required,
   * then the generic prompt to post. Login required needs all four conditions, for example a
   * selected event with the feature on, the app setting on and a signed-out user.
   */
  private void updateEmptyList() {
    if (getView() == null || emptyListViewHolder == null) {
      return;
    }

    emptyListViewHolder.setIconDrawableRes(R.drawable.icon_activity_feed);

    Event event = Event.getSelectedEvent();

    if (SocialSharingHandler.isSharingDisabled()) {
      emptyListViewHolder.setTitleText(getString(R.string.activity_feed_disabled_empty_title));
      emptyListViewHolder.setDescriptionText(getString(R.string.activity_feed_disabled_empty_description));
      emptyListViewHolder.setActionButtonText(getString(R.string.activity_feed_disabled_empty_action_button));
      emptyListViewHolder.setActionButtonOnClickListener(view -> showNotifications());
    } else if (event != null
        && event.featureEnabled(Event.Feature.ACTIVITY_FEED_REQUIRE_LOGIN)
        && ApplicationSettings.isFeatureEnabled("activity_feed_require_login")
        && !AuthenticationHelper.isAuthenticated()) {
      emptyListViewHolder.setTitleText(getString(R.string.activity_feed_login_required_empty_set_title));
      emptyListViewHolder.setDescriptionText(getString(R.string.activity_feed_login_required_empty_set_body));
      emptyListViewHolder.setActionButtonText(getString(R.string.universal_login_action));
      emptyListViewHolder.setActionButtonOnClickListener(view -> AuthenticationHelper
          .redirectToLoginPage(Event.getSelectedEventOid()));
    } else {
      emptyListViewHolder
          .setTitleText(getString(R.string.activity_feed_enabled_all_activity_empty_set_title));
      emptyListViewHolder
          .setDescriptionText(getString(R.string.activity_feed_enabled_all_activity_empty_set_body));
      emptyListViewHolder.setActionButtonText(
          getString(R.string.activity_feed_enabled_all_activity_empty_set_action_button));
      emptyListViewHolder.setActionButtonOnClickListener(view -> onCreateGeneralPost());
    }

  }

  /**
   * Adds the delegate before the adapter so load callbacks reach this fragment; the adapter is
   * given the same model instance the delegate reads.
   */
  protected void initActivityFeedList() {
    if (getActivity() == null) {
      return;
    }

    activityFeedModelDelegate = new ActivityFeedModelDelegate();
    viewModel.getModel().addDelegate(activityFeedModelDelegate);

    activityFeedAdapter = new ActivityFeedAdapter(viewModel.getModel(), getActivity());
    recyclerView.setAdapter(activityFeedAdapter);

    DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(),
        DividerItemDecoration.VERTICAL);
    recyclerView.addItemDecoration(itemDecoration);

    // Back-to-top shows only when scrolling stops away from the top. Stopping at first visible
    // position 5 shows it; stopping at 0, or -1 for an empty list, hides it; any scrolling hides
    // it.
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
          final int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
          if (firstVisibleItemPosition <= 0) {
            showBackToTopButton(false);
          } else {
            showBackToTopButton(true);
          }
        } else {
          showBackToTopButton(false);
        }
      }
    });

    loadMoreListener = getEndlessOnScrollListener();
    recyclerView.addOnScrollListener(loadMoreListener);

    recyclerView.setVisibility(View.VISIBLE);
  }

  /**
   * Pages are only requested once the list has items, so the next page is never asked for before
   * the first one has arrived; true asks the model for the following page.
   */
  private EndlessOnScrollListener getEndlessOnScrollListener() {
    return new EndlessOnScrollListener(linearLayoutManager) {
      @Override
      public void onLoadMore() {
        if (recyclerView.getAdapter().getItemCount() > 0) {
          // download the next page of feeds
          viewModel.getModel().loadWithMore(true);
        }
      }
    };
  }

  /**
   * The button is optional in the layout; tapping it jumps to item 0 with no offset and hides the
   * button at once instead of waiting for a scroll event.
   */
  private void initBackToTopButton(View view) {
    backToTopButton = view.findViewById(R.id.back_to_top_button);
    if (backToTopButton != null) {
      backToTopButton.setOnClickListener(v -> {
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
            .getLayoutManager();
        linearLayoutManager.scrollToPositionWithOffset(0, 0);
        showBackToTopButton(false);
      });
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    // Matches the registrations made in onStart.
    unregisterContentObserver();
    unregisterBroadcastReceiver();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    // The model lives in the ViewModel and can outlive this view, so the delegate is removed here;
    // initActivityFeedList adds a new one when the view is recreated.
    if (viewModel.getModel() != null) {
      viewModel.getModel().removeDelegate(activityFeedModelDelegate);
    }
  }

  /**
   * Stops when the access check redirects the user; otherwise it opens the social post screen
   * through the nx URL dispatcher and tags the intent with the activity feed action context for
   * analytics.
   */
  private void onCreateGeneralPost() {

    // Check to see if the user is allowed to post
    if (actionRedirected(SyncableAction.ACTIVITY_FEED)) {
      return;
    }

    // Create a URI with a standard String
    final CompassUriBuilder uriBuilder = new CompassUriBuilder();
    // The whole nx URL is passed as an already encoded path.
    uriBuilder.encodedPath("nx://socialpost");
    final String uriString = uriBuilder.toString();

    // Dispatch the Intent to the URL-handling dispatch method
    Intent intent = new IntentBuilder().buildBaseActivityIntentFromNxUrl(getActivity(), uriString);
    intent.putExtra(TrackedParameterType.ACTION_CONTEXT.toString(), TrackedParameterContext.ACTION_CONTEXT_ACTIVITY_FEED
        .toString());
    startActivity(intent);
  }

  /**
   * Opens notifications through the nx URL dispatcher, with a "fragment" extra naming the
   * notifications screen.
   */
  private void showNotifications() {
    Intent intent = new IntentBuilder()
        .buildBaseActivityIntentFromNxUrl(getContext(),
            "nx://notifications");
    Bundle bundle = new Bundle();
    bundle.putString("fragment", "notifications");
    intent.putExtras(bundle);
    startActivity(intent);
  }

  /**
   * Any result other than PROCEED_TO_CONTENT counts as redirected, and the caller then drops the
   * action.
   */
  private boolean actionRedirected(SyncableAction actionName) {
    return handleAccess(actionName) != NavigationAccessController.AuthenticationAction.PROCEED_TO_CONTENT;
  }

  private NavigationAccessController.AuthenticationAction handleAccess(SyncableAction actionName) {
    AccessHandler accessHandler = getAccessHandler();
    // With no access handler found, access is granted and the action goes ahead.
    return accessHandler != null ? accessHandler
        .handleAccessCheckforHiddenAttendee(actionName, null,
            "nx://eventCompass") : NavigationAccessController.AuthenticationAction.PROCEED_TO_CONTENT;
  }

  /**
   * When nested, the handler is looked up in the fragment manager that holds the parent fragment,
   * otherwise in this fragment's own manager; a missing tag returns null.
   */
  @Nullable
  protected AccessHandler getAccessHandler() {
    if (getParentFragment() != null) {
      return (AccessHandler) getParentFragment().getFragmentManager()
          .findFragmentByTag("access_handler");
    } else {
      return (AccessHandler) getFragmentManager()
          .findFragmentByTag("access_handler");
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

    // Update the selected event when returning from the input form.
    if (Event.getSelectedEvent() == null && data != null) {
      String eventOid = data.getStringExtra("event_oid");
      if (!TextUtils.isEmpty(eventOid)) {
        Event.setSelectedEvent(eventOid);
      }
    }

    // Request code 100 goes to camera handling and 4632 to a feed item update; other codes are
    // ignored.
    switch (requestCode) {
      case 100:
        onReturnedFromCamera(resultCode, data);
        break;
      case 4632:
        // update feeds after they are un/liked.
        updateFeedItem(data);
        break;
    }
  }

  private void updateFeedItem(Intent data) {
    // A result with no data is ignored; otherwise the adapter is handed the "feed_item" parcelable
    // to update its row.
    if (data != null) {
      FeedItem updatedFeedItem = data.getParcelableExtra("feed_item");
      activityFeedAdapter.updateItem(updatedFeedItem);
    }
  }

  private void onReturnedFromCamera(int resultCode, Intent data) {
    // Only RESULT_OK stores an image path, and only while attached to an activity; any other code
    // is logged and imagePath keeps its old value.
    if (resultCode == Activity.RESULT_OK) {
      if (getActivity() != null) {
        imagePath = CameraHandler.getImage(getActivity(), resultCode, data);
      }
    } else {
      CCLogger.error(TAG, "onActivityResult", String.format("Unexpected result from intent %s", resultCode));
    }
  }

  private void showBackToTopButton(boolean showBackToTopButton) {
    int visibility = showBackToTopButton ? View.VISIBLE : View.GONE;
    // Calls setVisibility only when the value would change.
    if (backToTopButton != null && backToTopButton.getVisibility() != visibility) {
      backToTopButton.setVisibility(visibility);
    }
  }

  private void refresh() {
    // When users make a pull to refresh, we should reset the page index count
    // and stop loading state to start download the first page
    if (loadMoreListener != null) {
      loadMoreListener.resetLoadingState();
    }

    // download the first page of feed urls
    if (viewModel.getModel() != null) {
      swipeRefreshLayout.setRefreshing(true);
      // Marks more pages as available again before loading the first page, so a list that had
      // reached its end can page again after the refresh.
      viewModel.getModel().setHasMore(true);
      viewModel.getModel().loadWithMore(false);
    }
  }

  private void registerContentObserver() {
    // Without an active event there is no URI to watch, so it logs and returns.
    Event activeEvent = ActiveEventHelper.getActiveEvent(this);
    if (activeEvent == null) {
      CCLogger.warn(TAG, "registerContentObserver",
          "Unable to register content observer - no event selected");
      return;
    }

    if (contentObserver == null) {
      CCLogger.warn(TAG, "registerContentObserver",
          "Unable to register content observer - contentObserver is not initialized");
      return;
    }

    Uri uri = EventContentProvider.buildListUri(activeEvent, "event-compass")
        .build();
    if (uri != null && !TextUtils.isEmpty(uri.toString())) {
      try {
        // The true flag makes changes to descendant URIs notify too; an IllegalArgumentException
        // is logged and does not crash the fragment.
        getActivity().getContentResolver().registerContentObserver(uri, true, contentObserver);
      } catch (IllegalArgumentException illegalArgumentException) {
        CCLogger.error(TAG, "registerContentObserver", "Unable to register content observer.",
            illegalArgumentException);
      }
    } else {
      CCLogger.warn(TAG, "registerContentObserver",
          "Unable to register content observer - uri = " + uri);
    }
  }

  private void unregisterContentObserver() {
    getActivity().getContentResolver().unregisterContentObserver(contentObserver);
  }

  /**
   * Finds the entry through the list's indexOf, which relies on FeedItem equality, and replaces it
   * with the incoming copy; an item not in the list is ignored.
   */
  private void updateChangedFeedItem(@NonNull FeedItem changedFeedItem) {
    int index = viewModel.getModel().getData().indexOf(changedFeedItem);
    if (index < 0) {
      return;
    }
    viewModel.getModel().getData().set(index, changedFeedItem);
    // Notifying just this index redraws one row instead of the whole list.
    activityFeedAdapter.notifyItemChanged(index);
  }

  private void deleteChangedFeedItem(@NonNull FeedItem deletedFeedItem) {
    int index = viewModel.getModel().getData().indexOf(deletedFeedItem);
    if (index < 0) {
      return;
    }
    // index is an int, so List.remove(int) removes by position; notifyItemRemoved then updates the
    // one row.
    viewModel.getModel().getData().remove(index);
    activityFeedAdapter.notifyItemRemoved(index);
  }

  private void registerBroadcastReceiver() {
    // Created once and reused on every start; only the filter and registration are repeated.
    if (receiver == null) {
      receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          final String action = intent.getAction();
          if (TextUtils.isEmpty(action)) {
            return;
          } else {
            switch (action) {
              case "com.pelnenix.userUpdated": {
                if (viewModel.getModel() != null) {
                  // A user update reloads the first page without the pull spinner or a paging
                  // reset, while a shared post goes through refresh(), which does both.
                  viewModel.getModel().loadWithMore(false);
                }
                break;
              }
              case "com.pelnenix.socialPostShared": {
                refresh();
                break;
              }
              case "com.pelnenix.activityfeed.feedItemFlagChanged": {
                Parcelable parcelable = intent.getParcelableExtra("changedFeedItemFlag");
                if (parcelable instanceof FeedItem) {
                  updateChangedFeedItem((FeedItem) parcelable);
                }
                break;
              }
              case "com.pelnenix.activityfeed.feedItemLikeChanged": {
                Parcelable parcelable = intent.getParcelableExtra("changedFeedItemLike");
                if (parcelable instanceof FeedItem) {
                  updateChangedFeedItem((FeedItem) parcelable);
                }
                break;
              }
              case "com.pelnenix.activityfeed.feedItemDeleted": {
                Parcelable parcelable = intent
                    .getParcelableExtra("changedFeedItemDeleted");
                if (parcelable instanceof FeedItem) {
                  deleteChangedFeedItem((FeedItem) parcelable);
                }
                break;
              }
              default:
                break;
            }
          }

        }
      };
    }

    // Registration is skipped when the fragment is detached, since LocalBroadcastManager needs a
    // context.
    if (getActivity() != null) {
      IntentFilter filter = new IntentFilter();
      filter.addAction("com.pelnenix.userUpdated");
      filter.addAction("com.pelnenix.socialPostShared");
      filter.addAction("com.pelnenix.activityfeed.feedItemFlagChanged");
      filter.addAction("com.pelnenix.activityfeed.feedItemLikeChanged");
      filter.addAction("com.pelnenix.activityfeed.feedItemDeleted");

      LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
    }
  }

  private void unregisterBroadcastReceiver() {
    if (receiver != null) {
      LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }
  }

  @Override
  public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
    if (bannerFragment != null && bannerFragment.getView() != null) {
      isBannerVisible = -verticalOffset < bannerFragment.getView().getHeight();
      pauseOrResumeBannerRotation(isBannerVisible);
    }
  }

  /**
   * Rotation resumes only when the banner is on screen and the fragment is visible to the user;
   * anything else pauses it.
   */
  private void pauseOrResumeBannerRotation(boolean bannerVisible) {
    if (bannerFragment == null) {
      return;
    }

    if (bannerVisible && getUserVisibleHint()) {
      bannerFragment.resumeBannerRotation();
    } else {
      bannerFragment.pauseBannerRotation();
    }
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    pauseOrResumeBannerRotation(isBannerVisible);
  }

}
