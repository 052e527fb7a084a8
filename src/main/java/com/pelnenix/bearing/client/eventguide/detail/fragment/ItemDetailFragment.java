package com.pelnenix.bearing.client.eventguide.detail.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.detail.SyncableAction;
import com.pelnenix.bearing.client.eventguide.detail.adapter.DetailOptionallyLoginCallback;
import com.pelnenix.bearing.client.eventguide.dialog.AlertDialogFragment;
import com.pelnenix.bearing.client.model.AppSetting;
import com.pelnenix.bearing.client.model.Contact;
import com.pelnenix.bearing.client.model.DetailItem;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.navigation.access.AccessHandler;
import com.pelnenix.bearing.client.util.db.EventContentProvider;

import java.util.List;

/**
 * The detail screen of a row of any event table (nx://detail?tableName=..&amp;oid=..): its title and
 * description, the user's notes on it and its photos.
 */
public class ItemDetailFragment extends DetailFragment<DetailItem> implements DetailOptionallyLoginCallback
{
    /** Set once the logged-out user was offered to log in before taking notes. */
    static final String NOTES_OPTIONAL_LOGIN_SETTING = "detail_notes_optional_login_seen";
    /**
     * Dialog type read back from the dialog's optionalLoginDialogType argument, so
     * onOptionalLoginIgnored can tell the notes offer from other dialogs.
     */
    static final int NOTES_OPTIONAL_LOGIN_DIALOG = 1;

    private String tableName;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Missing arguments leave tableName null, which later skips the observer registration.
        this.tableName = getArguments() != null ? getArguments().getString("tableName") : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.view_detail_item, container, false);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // The row's URI needs both the table name and the oid; underscores become hyphens for the
        // path, so table "schedule_items" gives the segment "schedule-items".
        if (!TextUtils.isEmpty(this.tableName) && this.oid != null)
        {
            registerContentObserver(EventContentProvider.buildEntityUri(null, this.tableName.replace('_', '-')).appendPath(this.oid).build());
        }
    }

    @NonNull
    @Override
    Class<? extends DetailItem> getDataModelClass()
    {
        return DetailItem.class;
    }

    @Override
    protected DetailItem buildDataModel()
    {
        return DetailItem.find(this.tableName, this.oid);
    }

    @Override
    protected void buildOtherObjects(Bundle savedInstanceState)
    {
    }

    @Override
    protected void onFinishFetchingAllRelatedObjects()
    {
        View view = getView();
        // getView returns null once the view is gone, and then nothing is filled or logged.
        if (view == null)
        {
            return;
        }
        ((TextView) view.findViewById(R.id.view_detail_item_title)).setText(getDetailContentTitle());
        ((TextView) view.findViewById(R.id.view_detail_item_description)).setText(getDataModel() != null ? getDataModel().getDescription() : null);
        // Sets the activity title to the same text as the title view, then logs the page view.
        setupTitleBarText();
        logPageViewedMetric();
    }

    @Override
    protected String setupTitleBarText()
    {
        String title = getDetailContentTitle();
        // The title is still returned when no activity is attached, though it is then not set
        // anywhere.
        if (getActivity() != null)
        {
            getActivity().setTitle(title);
        }
        return title;
    }

    @Override
    protected String getDetailContentTitle()
    {
        // Gives an empty string instead of null while no row is loaded or none was found.
        return getDataModel() != null ? getDataModel().getTitle() : "";
    }

    @NonNull
    @Override
    protected String getTableName()
    {
        return this.tableName;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.detail_fragment_menu, menu);
        // Only attendee rows get the add-contact and export items, added after the shared menu is
        // inflated.
        if ("attendees".equals(this.tableName))
        {
            menu.add(Menu.NONE, R.id.action_add_contact, Menu.NONE, R.string.attendee_detail_add_contact_confirm_header);
            menu.add(Menu.NONE, R.id.action_export_contact, Menu.NONE, R.string.contacts_my_contacts_export_confirm_title);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu)
    {
        // an attendee is exported from the user's contact of it, made by adding the contact
        MenuItem export = menu.findItem(R.id.action_export_contact);
        // The export item exists only on attendee rows; it stays hidden until a contact matching
        // this table and oid is found, and the query runs on each menu preparation.
        if (export != null)
        {
            export.setVisible(getAttendeeContactOid() != null);
        }
    }

    private String getAttendeeContactOid()
    {
        // Matches contacts that point back at this row by table name and oid; with several matches
        // the first one returned is used.
        List<Contact> contacts = SyncObject.findByCriteria(Contact.class, "contactable_table_name = ? AND contactable_oid = ?", new String[]{this.tableName, getOid()});
        return contacts.isEmpty() ? null : contacts.get(0).getOid();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.action_notes)
        {
            // notes need no login, but a logged-out user is offered it once
            if (!AuthenticationHelper.isAuthenticated() && !AppSetting.settingEnabledForKey(NOTES_OPTIONAL_LOGIN_SETTING))
            {
                // onOptionalLoginIgnored opens the notes when the dismissed dialog's arguments
                // carry this dialog type.
                showLoginOptionDialog(NOTES_OPTIONAL_LOGIN_SETTING, NOTES_OPTIONAL_LOGIN_DIALOG);
            }
            else
            {
                showDetailEditNotesFragment();
            }
            return true;
        }
        if (item.getItemId() == R.id.action_photos)
        {
            AccessHandler accessHandler = AccessHandler.get(getActivity());
            if (!actionRedirected(SyncableAction.PHOTO) && accessHandler != null)
            {
                accessHandler.handleAccessToView(new Uri.Builder().scheme("nx").authority("gallery")
                        .appendQueryParameter("tableName", this.tableName).appendQueryParameter("oid", getOid())
                        .appendQueryParameter("galleryMode", "GRID").build().toString(), null);
            }
            return true;
        }
        // Looked up once for both contact actions; when it is null those actions do nothing but
        // are still consumed.
        AccessHandler accessHandler = AccessHandler.get(getActivity());
        if (item.getItemId() == R.id.action_add_contact)
        {
            // The add-contact link carries the table name, the attendee oid and the shown title as
            // the attendee's name.
            if (!actionRedirected(SyncableAction.SHARE_CONTACT) && accessHandler != null)
            {
                accessHandler.handleAccessToView(new Uri.Builder().scheme("nx").authority("addContact")
                        .appendQueryParameter("contactableTableName", this.tableName).appendQueryParameter("attendeeOid", getOid())
                        .appendQueryParameter("attendeeName", getDetailContentTitle()).build().toString(), null);
            }
            return true;
        }
        if (item.getItemId() == R.id.action_export_contact)
        {
            if (!actionRedirected(SyncableAction.EXPORT) && accessHandler != null)
            {
                // Exports by the contact's oid, queried again at tap time, not by the attendee's
                // oid.
                accessHandler.handleAccessToView("nx://exportContact?oid=" + getAttendeeContactOid(), null);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onOptionalLoginIgnored(AlertDialogFragment dialog)
    {
        // Only the notes dialog type opens the notes; other dialogs passed here do nothing.
        if (dialog.getArguments() != null
                && dialog.getArguments().getInt("optionalLoginDialogType") == NOTES_OPTIONAL_LOGIN_DIALOG)
        {
            showDetailEditNotesFragment();
        }
    }
}
