/*
 * Shows one note's detail. On view creation it reads the "oid" argument and loads the CompassItem
 * on a background thread through EventHelper. It then fills the context and message text views.
 * The loaded item's table name and entity record oid are written back into the fragment arguments,
 * and both the edit transition and the tap-to-open-entity flow read them from there. The delete
 * action opens a confirmation dialog, and once the note is deleted the fragment navigates back.
 * The toolbar is flattened while the view is shown and its elevation is restored in onStop.
 */
package com.pelnenix.bearing.client.eventguide.mynotes.view.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.model.CompassItem;
import com.pelnenix.bearing.client.socialsharing.handlers.SocialSharingHandler;
import com.pelnenix.bearing.client.util.ActionBarMenuItemStyler;
import com.pelnenix.bearing.client.util.ElevationUtility;
import com.pelnenix.bearing.widget.BaseDrawerOrBottomNavActivity;

/**
 * It is the click listener for its own text views and the dialog's deletion callback, so both
 * kinds of event come back here.
 */
public class MyNoteDetailFragment extends Fragment implements View.OnClickListener, MyNoteDeletionConfirmDialog.OnDeletedListener
{

    private static final String TAG = MyNoteDetailFragment.class.getSimpleName();

    private TextView textViewNotesContext;
    private TextView textViewNotesText;

    /**
     * Stays null until setNoteText receives a non-null item, and it is the item handed to the
     * deletion dialog.
     */
    private CompassItem compassItem;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called, which adds the edit and delete actions.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.view_detail_my_notes,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        // Runs before the argument checks, so the title and the flat toolbar are set even when no
        // note can be loaded.
        setupTitleBar();

        Bundle args = getArguments();

        if (args == null){
            return;
        }
        String oid = args.getString("oid");

        //this view can only be set by its oid. If we dont have one, there cant be a note!
        if (TextUtils.isEmpty(oid)){
            return;
        }

        // After a configuration change the confirmation dialog may already be showing under its
        // tag. Re-attaching this fragment as its listener lets a confirmed delete still reach
        // onMyNoteDeleted.
        MyNoteDeletionConfirmDialog myNoteDeletionConfirmDialog = (MyNoteDeletionConfirmDialog) getFragmentManager()
                .findFragmentByTag(MyNoteDeletionConfirmDialog.TAG);
        if (myNoteDeletionConfirmDialog != null)
        {
            myNoteDeletionConfirmDialog.setOnDeletedListener(this);
        }

        textViewNotesContext = view.findViewById(R.id.cc_my_notes_context);
        textViewNotesText = view.findViewById(R.id.cc_my_notes_text);

        // The note is loaded off the main thread, and the result is applied in onPostExecute on
        // the main thread, where view updates are allowed.
        new AsyncTask<String, Void, CompassItem>()
        {
            @Override
            protected CompassItem doInBackground(String... strings)
            {
                String oid = strings[0];
                return EventHelper.getCompassItem(getActivity(), oid);
            }

            @Override
            protected void onPostExecute(CompassItem compassItem)
            {
                setNoteText(compassItem);
            }
        }.execute(oid);
    }


    @Override
    public void onStart()
    {
        super.onStart();
        // The up arrow is shown only on phones hosted by the drawer/bottom-nav activity. Tablets
        // skip it.
        if (getActivity() instanceof BaseDrawerOrBottomNavActivity
                && !ApplicationDelegate.isTablet())
        {
            ((BaseDrawerOrBottomNavActivity) getActivity()).showUpButton();
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.my_note_detail_fragment, menu);
        MenuItem action_edit = menu.findItem(R.id.action_edit);

        // The edit action uses a styled text action view rather than a plain menu item, so its
        // clicks go straight to goToEditView instead of through onOptionsItemSelected.
        int white = getResources().getColor(R.color.nav_bar_text);
        TextView textviewActionEdit = ActionBarMenuItemStyler.getStyledTextActionView(getActivity(),
                white, android.R.color.holo_blue_light, android.R.color.transparent, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        goToEditView();
                    }
                });
        textviewActionEdit.setText(R.string.universal_edit);
        action_edit.setActionView(textviewActionEdit);

        super.onCreateOptionsMenu(menu,inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only delete is handled here, because edit clicks are caught by the action view's own
        // listener.
        if (item.getItemId() == R.id.action_delete)
        {
            MyNoteDeletionConfirmDialog myNoteDeletionConfirmDialog = MyNoteDeletionConfirmDialog.newInstance(compassItem);
            myNoteDeletionConfirmDialog.setOnDeletedListener(this);
            myNoteDeletionConfirmDialog.show(getFragmentManager(), MyNoteDeletionConfirmDialog.TAG);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void setupTitleBar()
    {
        Bundle args = getArguments();
        // The title comes from the optional listName argument and falls back to the generic
        // note-detail title string.
        String listName = null;
        if(args != null){
            listName = args.getString("listName");
        }

        if (listName == null)
        {
            listName = getResources().getString(R.string.my_notes_note_detail_full_title);
        }
        getActivity().setTitle(listName);
        ElevationUtility.setToolbarElevation(getActivity(), false);
    }

    final void setNoteText(CompassItem compassItem)
    {
        //if it came back null I have nothing to show. back out
        if (compassItem == null){
            if (getActivity() != null){
                getActivity().finish();
            }
            return;
        }

        //dont share with everyone behind the scenes, keep our reference here for deleting if necessary.
        this.compassItem = compassItem;

        //store for my notes edit
        Bundle args = getArguments();
        // Args is non-null here because onViewCreated returns before starting the load when
        // arguments are missing. goToEditView and goToEntityDetailView later read these keys, and
        // onSaveInstanceState copies them into saved state.
        args.putString("tableName", compassItem.getEntityTableName());
        args.putString("entityRecordOid", compassItem.getEntityRecordOid());
        args.putParcelable("compass_item_tag", compassItem);

        setupNoteContext(compassItem, textViewNotesContext);

        textViewNotesText.setText(compassItem.getMessage());
        textViewNotesText.setOnClickListener(this);
        textViewNotesContext.setOnClickListener(this);
        textViewNotesText.setTag(compassItem);
    }


    //shows the name of the item the note belongs to, or hides the view when there is none
    private void setupNoteContext(CompassItem compassItem, TextView textViewNotesContext){
        // The name is looked up from the owning entity's table and record oid. An empty result
        // hides the label, which also removes it as a tap target for opening the entity.
        String name = SocialSharingHandler.getSharedItemName(compassItem.getEntityTableName(), compassItem.getEntityRecordOid());
        if (!TextUtils.isEmpty(name)){
            textViewNotesContext.setText(name);
        }
        else {
            //no name for this item so don't show
            textViewNotesContext.setText("");
            textViewNotesContext.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The whole argument bundle, including the keys added in setNoteText, is merged into the
        // saved state.
        if (outState != null)
        {
            //backup our arguments to the saved state bundle incase something happens to getArguments()
            outState.putAll(getArguments());
        }
    }

    @Override
    public void onClick(View view)
    {
        // Only the context label has a case, so clicks on the message text do nothing.
        switch (view.getId())
        {
            case R.id.cc_my_notes_context:
                goToEntityDetailView();
                break;
        }
    }

    private void goToEntityDetailView()
    {
        Bundle args = getArguments();

        if (args == null)
        {
            return;
        }
        // Both values exist in the arguments only after setNoteText has run.
        final String tableName = args.getString("tableName");
        final String entityRecordOid = args.getString("entityRecordOid");

        new AsyncTask<String, Void, Object>()
        {
            @Override
            protected Object doInBackground(String... strings)
            {
                // Fetches the raw record of the owning entity. onPostExecute converts it to a
                // Sharer and hands it to ActivityFeedEventHandler to open its detail screen. When
                // no record is found, nothing happens.
                return LegacyDatabaseHelper.getDatabaseObject(getActivity(), tableName, entityRecordOid);
            }

            @Override
            protected void onPostExecute(Object object)
            {
                if (object != null)
                {
                    Sharer entity = LegacyDatabaseHelper.getSharer(object, tableName);

                    ActivityFeedEventHandler activityFeedEventHandler = new ActivityFeedEventHandler(getActivity(), entity, null);
                    activityFeedEventHandler.goToDetailView();
                }
            }
        }.execute();
    }

    private void goToEditView()
    {
        Bundle args = getArguments();

        if (args == null)
        {
            return;
        }
        final String tableName = args.getString("tableName");
        final String entityRecordOid = args.getString("entityRecordOid");

        // The edit screen replaces this fragment in the same container, looked up through getId().
        // Because the transaction is added to the back stack, pressing back returns to this detail
        // view.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        Fragment editNotesFragment = new EditNotesFragment();

        Bundle extras = new Bundle();
        // The edit fragment is keyed by the owning entity's oid and table, not by the note's own
        // oid.
        extras.putString("oid",entityRecordOid);
        extras.putString("tableName",tableName);
        editNotesFragment.setArguments(extras);

        fragmentManager.beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .replace(getId(),editNotesFragment,"edit_notes_fragment_tag")
                .commit();
    }


    //this is if the user deletes the note but stays on the detail view
    @Override
    public void onMyNoteDeleted()
    {
        // Going back leaves the detail screen of the note that was just deleted.
        getActivity().onBackPressed();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Restores the toolbar elevation that setupTitleBar turned off.
        ElevationUtility.setToolbarElevation(getActivity(), true);
    }
}
