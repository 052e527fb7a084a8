/*
 * Base for detail screens of one SyncObject type, identified by the "oid" argument. onViewCreated
 * starts loadData, which on a pool thread fetches the object by oid through buildDataModel and
 * lets the subclass build related objects, then calls onFinishFetchingAllRelatedObjects on the
 * main thread. A Parcelable model is kept in the saved-state bundle and read back in onCreate.
 * Subclasses may register a content observer on a URI whose changes rerun loadData; onStop
 * unregisters it. The class also provides access checks for syncable actions, the optional login
 * dialog, page view logging and navigation to the notes editor.
 */
package com.pelnenix.bearing.client.eventguide.detail.fragment;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.detail.SyncableAction;
import com.pelnenix.bearing.client.eventguide.detail.adapter.DetailOptionallyLoginCallback;
import com.pelnenix.bearing.client.eventguide.dialog.AlertDialogFragment;
import com.pelnenix.bearing.client.eventguide.mynotes.view.fragment.EditNotesFragment;
import com.pelnenix.bearing.client.model.AppSetting;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.navigation.NavigationAccessController;
import com.pelnenix.bearing.client.navigation.access.AccessHandler;
import com.pelnenix.bearing.widget.BaseDrawerOrBottomNavActivity;
import com.pelnenix.util.analytics.TrackedActionType;
import com.pelnenix.util.analytics.TrackedParameterMap;
import com.pelnenix.util.analytics.TrackedParameterType;


public abstract class DetailFragment<T extends SyncObject> extends Fragment
{
    static final String TAG = "DetailFragment";

    /**
     The oid of this item
     */
    String oid;

    /**
     The data model of this item.
     */
    T dataModel;

    /**
     * Created lazily by getContentObserver and reused, so unregisterContentObserver removes the
     * same instance that was registered.
     */
    protected ContentObserver contentObserver;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        if (getArguments() != null)
        {
            // Without arguments oid stays null, and buildDataModel then returns null.
            this.oid = getArguments().getString("oid");
        }
        
        // Only on recreation: the optional login dialog gets its delegate back and the model saved
        // by onSaveInstanceState is read back.
        if (savedInstanceState != null)
        {
            Fragment optionalLoginDialogFragment = getFragmentManager().findFragmentByTag
                    ("optionalLoginDialog");
            if (optionalLoginDialogFragment instanceof AlertDialogFragment)
            {
                ((AlertDialogFragment)optionalLoginDialogFragment).setDelegate
                        (getOptionalLoginDialogOnClickListener());
            }

            // The restored model is what getDataModel returns until the background load in
            // loadData assigns a new one.
            this.dataModel = (T) savedInstanceState.getParcelable("dataModel");
        }
    }

    @Nullable
    protected T getDataModel()
    {
        return this.dataModel;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The saved bundle reaches buildOtherObjects; loads started by the content observer pass
        // null instead.
        loadData(savedInstanceState);
    }

    protected void loadData(@Nullable Bundle bundle)
    {
        // Builds the data model and related objects off the main thread
        AsyncTask<Bundle, Void, Void> loadDataTask = new AsyncTask<Bundle, Void, Void>()
        {
            @Override
            protected Void doInBackground(Bundle... bundles)
            {
                // dataModel is assigned on the background thread; subclasses should read it from
                // onFinishFetchingAllRelatedObjects, which runs on the main thread after this
                // finishes.
                dataModel = buildDataModel();
                buildOtherObjects(bundles[0]);
                return null;
            }

            @Override
            protected void onPostExecute(Void result)
            {
                // Runs on the main thread once both build steps have completed.
                onFinishFetchingAllRelatedObjects();
            }
        };
        // The thread pool executor lets loads run in parallel instead of queueing on AsyncTask's
        // serial executor, so repeated content changes can start overlapping loads.
        loadDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bundle);
    }

    /**
     * Logs a page view of this detail screen using the analytics engine
     */
    protected void logPageViewedMetric()
    {
        // Defaults to an empty title without an activity, and a null activity title is also logged
        // as "".
        CharSequence title = "";
        if (getActivity() != null)
        {
            title = this.getActivity().getTitle();
        }

        TrackedParameterMap params = new TrackedParameterMap();
        params.put(TrackedParameterType.VIEW_TITLE, (title != null) ? title : "");

        AnalyticsEngine.pageViewed(TrackedActionType.EVENT_PAGE_VIEWED, TrackedParameterType.VIEW_TYPE_DETAIL, null, getArguments(), params);
    }

    @NonNull
    abstract Class<? extends T> getDataModelClass();

    /**
     * Construct the data model by querying the object from the database according to the oid.
     */
    protected T buildDataModel()
    {
        // A null or empty oid gives a null model, which subclasses must handle.
        if (!TextUtils.isEmpty(this.oid))
        {
            return SyncObject.<T>findFirstByOid(getDataModelClass(), this.oid);
        }
        else
        {
            return null;
        }
    }

    protected abstract void buildOtherObjects(Bundle savedInstanceState);

    protected abstract void onFinishFetchingAllRelatedObjects();

    @Override
    public void onStart()
    {
        super.onStart();
        if (this.getActivity() instanceof BaseDrawerOrBottomNavActivity && !ApplicationDelegate.isTablet())
        {
            ((BaseDrawerOrBottomNavActivity) getActivity()).showUpButton();
        }

        // Runs on every start, so the title is set again whenever the screen returns.
        setupTitleBarText();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // A model that is not Parcelable is not saved, so onCreate finds nothing to restore.
        if (this.dataModel instanceof Parcelable)
        {
            outState.putParcelable("dataModel", (Parcelable) this.dataModel);
        }
    }

    /**
     Setup the title in various places.

     @return The title text.
     */
    protected abstract String setupTitleBarText();

    protected abstract String getDetailContentTitle();

    // Refresh the content of this detail view when the corresponding table was changed
    protected void registerContentObserver(@NonNull Uri uri)
    {
        // Needs an attached fragment for getContext; passing false watches only this exact URI,
        // not its descendants.
        ContentResolver contentResolver = getContext().getContentResolver();
        contentResolver.registerContentObserver(uri, false, getContentObserver());
    }

    protected ContentObserver getContentObserver()
    {
        if (this.contentObserver == null)
        {
            // new Handler() binds to the calling thread's Looper, so this must be created on a
            // thread that has one, such as the main thread, where onChange is then delivered.
            this.contentObserver = new ContentObserver(new Handler())
            {
                @Override
                public void onChange(boolean isSelfChange, Uri uri)
                {
                    super.onChange(isSelfChange, uri);
                    // Reloads with a null bundle, so buildOtherObjects gets no saved state on
                    // these refreshes.
                    loadData(null);
                }
            };
        }

        return this.contentObserver;
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Stops change notifications whenever the fragment leaves the started state.
        unregisterContentObserver();
    }

    protected void unregisterContentObserver()
    {
        // The field is kept after unregistering, so a later registration reuses the same observer.
        if (this.contentObserver != null)
        {
            ContentResolver contentResolver = getContext().getContentResolver();
            contentResolver.unregisterContentObserver(this.contentObserver);
        }
    }

    @NonNull
    protected abstract String getTableName();

    @Nullable
    protected String getOid()
    {
        // Prefers the loaded model's oid and falls back to the argument while nothing is loaded.
        return (this.dataModel != null) ? this.dataModel.getOid() : this.oid;
    }

    /**
     * determines if the user is prompted for re-authentication or re-registration when triggering transactional action.
     * @param action the action being triggered
     * @return flag indicates if the action will be redirected to authentication page
     */
    protected boolean actionRedirected(SyncableAction action)
    {
        // Any result other than PROCEED_TO_CONTENT counts as redirected, so the caller should not
        // continue the action.
        NavigationAccessController.AuthenticationAction authAction = handleAccess(action);
        return authAction != NavigationAccessController.AuthenticationAction.PROCEED_TO_CONTENT;
    }

    @NonNull
    private NavigationAccessController.AuthenticationAction handleAccess(SyncableAction action)
    {
        AccessHandler accessHandler = AccessHandler.get(getActivity());
        if (accessHandler != null)
        {
            // Sharing and photo actions take the hidden-attendee access check; every other action
            // takes the general check, both with the same detail route.
            if (action == SyncableAction.SHARE_TO_COMPASS_ITEM || action == SyncableAction.PHOTO)
            {
                return accessHandler.handleAccessCheckforHiddenAttendee(action, null, "nx://detail");
            }
            else
            {
                return accessHandler.handleAccess(action, null, "nx://detail");
            }
        }

        // Without an access handler the action proceeds.
        return NavigationAccessController.AuthenticationAction.PROCEED_TO_CONTENT;
    }

    private AlertDialogFragment.DialogOnClickListener getOptionalLoginDialogOnClickListener()
    {
        return new AlertDialogFragment.DialogOnClickListener()
        {
            @Override
            public void doPositiveClick(AlertDialogFragment alertDialogFragment)
            {
                // Accepting the optional login opens the login page.
                AuthenticationHelper.redirectActivityToLoginPage(getActivity(),
                        false, false);
            }

            @Override
            public void doNegativeClick(AlertDialogFragment alertDialogFragment)
            {
                super.doNegativeClick(alertDialogFragment);
                // Declining is reported to subclasses only when they implement
                // DetailOptionallyLoginCallback.
                if (DetailFragment.this instanceof DetailOptionallyLoginCallback)
                {
                    ((DetailOptionallyLoginCallback)DetailFragment.this)
                            .onOptionalLoginIgnored(alertDialogFragment);
                }
            }
        };
    }

    /**
     * Shows the optional login dialog and marks the given setting as seen
     * @param settingName the name of system setting flag used to check if user has already seen or not
     * @param dialogType the dialog type stored in the dialog's arguments
     */
    protected void showLoginOptionDialog(String settingName, int dialogType)
    {
        // The setting is stored as "true" before the dialog appears, so it counts as seen even if
        // the user dismisses it.
        AppSetting.saveSettingValueForName(Boolean.TRUE.toString(), settingName);
        AlertDialogFragment loginOptionalDialogFragment = new AlertDialogFragment();
        loginOptionalDialogFragment.setArguments(getString(R.string.optional_login_dialog_title),
                getString(R.string.optional_login_dialog_body),
                getString(R.string.universal_login_action),
                getString(R.string.universal_continue));

        Bundle arguments = new Bundle();
        arguments.putInt("optionalLoginDialogType", dialogType);
        loginOptionalDialogFragment.setArguments(arguments);

        loginOptionalDialogFragment.setDelegate(getOptionalLoginDialogOnClickListener());
        // This tag is the one onCreate looks up to reattach the delegate after recreation.
        loginOptionalDialogFragment.show(getFragmentManager(), "optionalLoginDialog");
    }

    protected void showDetailEditNotesFragment()
    {
        // Redirect the app to the edit notes page
        FragmentManager fragmentManager = this.getActivity().getSupportFragmentManager();
        EditNotesFragment editNotesFragment = new EditNotesFragment();

        Bundle bundle = new Bundle();
        // getOid supplies the loaded model's oid when there is one, otherwise the argument.
        bundle.putString("oid", getOid());
        bundle.putString("tableName", getTableName());
        editNotesFragment.setArguments(bundle);

        // Replaces this fragment in its own container and adds the change to the back stack, so
        // Back returns to the detail screen.
        fragmentManager.beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .replace(this.getId(),
                        editNotesFragment,
                        "edit_notes_fragment_tag")
                .commit();
    }
}
