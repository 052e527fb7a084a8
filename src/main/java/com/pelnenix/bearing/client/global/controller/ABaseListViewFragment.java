/*
 * Base for list screens built on ListFragment, adding state that survives rotation, a remembered
 * list position, adapter attach and detach, and navigation helpers. onCreate reads the arguments.
 * It then restores RotationState and ListPosition from the saved bundle, or creates fresh ones,
 * and onSaveInstanceState writes both back under the same keys. The list position is saved on
 * every pause and reapplied once the view state has been restored. Subclasses load data in
 * setupDataSource, which setupDataSourceWithParameters calls with the fragment arguments, and can
 * swap the layout through specifyContentViewId.
 */
package com.pelnenix.bearing.client.global.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.ListFragment;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.global.model.IAttachable;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.navigation.access.NullIntentException;
import com.pelnenix.util.analytics.TrackedParameterContext;
import com.pelnenix.util.analytics.TrackedParameterMap;
import com.squareup.leakcanary.RefWatcher;

/**
 * A base list view fragment, currently only supports native list view.
 * Intermediate classes should implement setupDataSource and not use setupDataSourceWithParameters.
 *
 */
public abstract class ABaseListViewFragment extends ListFragment {
    private static final String TAG = ABaseListViewFragment.class.getSimpleName();
    // Ids the ListFragment uses to find its progress and list containers
    private static final int HONEYCOMB_PROGRESS_CONTAINER = 0x00ff0002;
    private static final int HONEYCOMB_LIST_CONTAINER = 0x00ff0003;
    protected ListPosition listPosition;
    /**
     * Fragment arguments captured in onCreate; this stays null until getParameters replaces it
     * with an empty bundle.
     */
    private Bundle parameters = null;
    private RotationState rotationState = null;
    private TrackedParameterMap metricsStringValues;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        parameters = getArguments();

        if(savedInstanceState != null) {
            // These keys must match the ones written in onSaveInstanceState.
            this.rotationState = savedInstanceState.getParcelable("rotationState");
            // The restored state is given the configuration in effect after the fragment is
            // recreated.
            this.rotationState.onCreateFromParcel(getResources().getConfiguration());
            this.listPosition = savedInstanceState.getParcelable("list_position");
        }
        else {
            this.rotationState = new RotationState(getResources().getConfiguration());
            listPosition = new ListPosition();
        }
        this.metricsStringValues = new TrackedParameterMap();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View retView = inflater.inflate(specifyContentViewId(), container, false);
        ProgressBar progressBar = retView.findViewById(android.R.id.progress);
        // Only a progress bar inside a LinearLayout, or a list inside a FrameLayout, gets its
        // direct parent renamed; parents in any other layout keep their ids.
        if (progressBar !=null && progressBar.getParent() instanceof LinearLayout) {
            LinearLayout linearLayout = (LinearLayout) progressBar.getParent();
            if (linearLayout != null) {
                linearLayout.setId(HONEYCOMB_PROGRESS_CONTAINER);
            }
        }

        ListView listView = retView.findViewById(android.R.id.list);
        if (listView != null && listView.getParent() instanceof FrameLayout) {
            FrameLayout frameLayout = (FrameLayout) listView.getParent();
            if (frameLayout != null){
                frameLayout.setId(HONEYCOMB_LIST_CONTAINER);
            }
        }
        return retView;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Runs after the list's own state has been restored, so the stored position is applied on
        // top of it.
        restoreListPosition();
    }

    @Override
    public void onStart() {
        super.onStart();
        // getListView needs the view, so fast scroll is enabled here and is skipped when no view
        // was created.
        setupFastScroll();
    }

    /**
     * Sets the activity title from the "title" parameter of the ListFragment.
     * If that is empty, the given title string is used instead.
     *
     * @param titleStr the fallback title string.
     */
    protected void setTitle(@Nullable String titleStr) {
        String title = null;
        if (this.parameters != null) {
            title = parameters.getString("title");
        }

        // The "title" argument wins. The fallback is used only when the argument is missing or
        // empty and the fallback itself is non-empty. Example: with no "title" and titleStr
        // "Agenda", the title is "Agenda"; when both are empty, the title is null.
        if(TextUtils.isEmpty(title) && !TextUtils.isEmpty(titleStr)) {
            title = titleStr;
        }
        getActivity().setTitle(title);
    }

    public void setupFastScroll(){
        if(this.getView() != null) {
            getListView().setFastScrollEnabled(true);
        }
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onPause(){
        saveListPosition();
        super.onPause();
    }

    @Override
    public void onDestroy(){
        ListAdapter adapter = getListAdapter();
        // Pairs with the onAttach in setListAdapter, so the last adapter set is detached when the
        // fragment is destroyed.
        if (adapter instanceof IAttachable) {
            ((IAttachable) adapter).onDetach();
        }
        super.onDestroy();
        // Watching starts only after super.onDestroy; when no watcher is available, no check is
        // made.
        RefWatcher refWatcher = ApplicationDelegate.getRefWatcher(getActivity());
        if (refWatcher != null)
            refWatcher.watch(this);
    }

    @Override
    public void setListAdapter(ListAdapter adapter){
        // The adapter being set is attached and the one it replaces, when another, is detached, as
        // long as each implements IAttachable.
        if (adapter instanceof IAttachable) {
            ((IAttachable) adapter).onAttach();
        }

        if (getListAdapter() instanceof IAttachable && getListAdapter() != adapter) {
            ((IAttachable) getListAdapter()).onDetach();
        }
        super.setListAdapter(adapter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        outState.putParcelable("rotationState", this.rotationState);
        outState.putParcelable("list_position", listPosition);
    }

    /**
     * Sets up the data source with fragment's arguments.
     */
    public void setupDataSourceWithParameters() {
        // Passes the arguments captured in onCreate, which may be null if none were set.
        setupDataSource(parameters);
    }

    protected abstract void setupDataSource(Bundle parameters);

    /**
     * Hook for subclasses to set up their no-data resources; does nothing by default.
     */
    public void setNoDataResourceForModel(){
    }

    @NonNull
    protected Bundle getParameters() {
        if (parameters == null) {
            // The created bundle is kept, so later calls and setupDataSourceWithParameters all see
            // the same instance.
            parameters = new Bundle();
        }
        return parameters;
    }

    protected void saveListPosition() {
        listPosition.saveListPosition(this);
    }

    protected void restoreListPosition() {
        listPosition.restoreListPosition(this);
    }

    protected void navigateToUrl(String urlString, Activity activity){
        Intent urlIntent = null;

        // Only http and https addresses are logged as external page views.
        if (URLUtil.isHttpUrl(urlString) || URLUtil.isHttpsUrl(urlString)) {
            AnalyticsEngine.logExternalWebPageMetrics(TrackedParameterContext.ACTION_CONTEXT_LIST, urlString);
        }

        IntentBuilder intentBuilder = new IntentBuilder();
        if (URLUtil.isHttpUrl(urlString) || URLUtil.isHttpsUrl(urlString)) {
            try {
                // A NullIntentException leaves urlIntent null, so no activity is started.
                urlIntent = intentBuilder.buildIntentFromUrl(activity, urlString);
            } catch (NullIntentException e) { } // non fatal exception
        } else {
            // Any string that is not an http or https address goes through
            // buildBaseActivityIntentFromNxUrl.
            urlIntent = intentBuilder.buildBaseActivityIntentFromNxUrl(activity, urlString);
        }

        Bundle bundle = activity.getIntent().getExtras();
        if (urlIntent != null) {
            if (bundle != null){
                // pass a copy of the current extras on to the new activity
                bundle = new Bundle();
                bundle.putAll(activity.getIntent().getExtras());
                urlIntent.putExtras(bundle);
            }
            // Started from the fragment, not from the activity that was passed in.
            startActivity(urlIntent);
        }
    }

    /*
    This is not in the layout creation, but rather set specifically when we know there is no data.
     */
    protected void setNoDataMessage(int resourceId, CharSequence messageText) {
        if (getView() == null) {
            return; // view might have been destroyed, nothing to do
        }

        try {
            // A view with this id that is not a TextView throws ClassCastException, which is
            // caught, so nothing changes.
            TextView tv = getView().findViewById(resourceId);
            if (tv != null) {
                // A null message empties the text but still makes the view visible.
                tv.setText(messageText == null ? "" : messageText);
                tv.setVisibility(View.VISIBLE);
            }
        } catch (ClassCastException e) {
        }
    }

    /**
     * Gets the metrics values collected on the fragment.
     */
    @NonNull
    protected TrackedParameterMap getMetricsStringValues() {
        if (this.metricsStringValues == null) {
            this.metricsStringValues = new TrackedParameterMap();
        }

        return this.metricsStringValues;
    }

    protected void scrollToBottom() {
        if (getView() == null) {
            return; // view might have been destroyed, nothing to do
        }

        final ListView listView = getListView();

        if (listView != null) {
            // Posted so the selection happens after the list has laid out its items. The last
            // index is the count minus one, so a list of 10 rows selects row 9.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    if (listView != null) {
                        listView.setSelection(listView.getCount() - 1);
                    }
                }
            });
        }
    }

    /**
     * override this method to provide custom resource ids for your fragment
     *
     * @return resource id
     */
    protected int specifyContentViewId() {
        return R.layout.view_list;
    }
}
