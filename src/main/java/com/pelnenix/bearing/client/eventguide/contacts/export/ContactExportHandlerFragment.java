/*
 * Exports one contact, named by the "oid" argument, into a device account through a chain of
 * dialogs whose progress is held in contactExportStage. doExport shows the account picker;
 * onSelectAccount stores the account and asks for confirmation. A positive click requests contacts
 * permissions, and on grant exportContacts runs ContactsAPIHandler on a thread pool. A false
 * result moves to FoundDuplicate and shows a second dialog whose positive click exports anyway.
 * The fragment is retained, and after recreation it reattaches listeners to whichever dialog is
 * found under ALERT_DIALOG_TAG.
 */
package com.pelnenix.bearing.client.eventguide.contacts.export;

import android.Manifest;
import android.accounts.Account;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.dialog.AlertDialogFragment;
import com.pelnenix.bearing.client.util.permissions.ManagedPermissionActivity;
import com.pelnenix.bearing.client.util.permissions.PermissionDelegate;

/**
 * Handles Contact Export
 */
public class ContactExportHandlerFragment extends Fragment implements AccountSelectionDialog.AccountSelectionDelegate {

    public final static String TAG = "ContactExportHandlerFragment";
    /**
     * Every dialog here uses this one tag, so onActivityCreated can find whichever is showing.
     */
    private final static String ALERT_DIALOG_TAG = TAG + "AlertDialog";

    public enum ContactExportStage {
        SelectAccount,
        ConfirmAccount,
        Export,
        FoundDuplicate,
        ExportComplete,
        ExportCancelled
    }

    ContactExportStage contactExportStage;
    ContactsAPIHandler contactsAPIHandler;

    //set when the user selects an account which they'd like to backupthe contact to
    Account selectedAccount;

    public ContactExportHandlerFragment() {
        this.contactExportStage = ContactExportStage.SelectAccount;
        this.contactsAPIHandler = new ContactsAPIHandler();
        this.selectedAccount = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining keeps the stage, account and handler across rotation, while the recreated
        // dialogs lose their listeners and are rewired in onActivityCreated.
        setRetainInstance(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A dialog under the tag means a flow is in progress; with no dialog and no saved state,
        // the fragment has just been opened, so the export starts.
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(ALERT_DIALOG_TAG);

        if (fragment instanceof AlertDialogFragment) {
            // reassign the listener created by the rotation
            ((AlertDialogFragment) fragment).setDelegate(new ContactExportDialogOnClickListener());
        }
        else if (fragment instanceof AccountSelectionDialog) {
            // reassign the listener created by the rotation
            ((AccountSelectionDialog) fragment).setDelegate(this);
        }
        else if (savedInstanceState == null) {
            // opened as a screen (nx://exportContact?oid=..): start at once
            doExport();
        }
    }

    /**
     * Intiate Export
     */
    public void doExport() {
        // The accounts travel in the dialog's arguments so the picker can be rebuilt after
        // rotation; the stage is reset to SelectAccount on every call.
        Account[] accounts = contactsAPIHandler.getAccounts();

        AccountSelectionDialog accountSelectionDialog = new AccountSelectionDialog();
        accountSelectionDialog.setDelegate(this);

        Bundle accountSelectionBundle = new Bundle();
        accountSelectionBundle.putParcelableArray("accounts", accounts);
        accountSelectionDialog.setArguments(accountSelectionBundle);

        accountSelectionDialog.show(getFragmentManager(), ALERT_DIALOG_TAG);
        this.contactExportStage = ContactExportStage.SelectAccount;
    }

    /**
     * @return true while the chosen account's export runs (it may still ask about a duplicate)
     */
    public boolean isExporting() {
        // Also false during FoundDuplicate, even though the duplicate prompt belongs to the same
        // export.
        return contactExportStage == ContactExportStage.Export;
    }

    /**
     * Displays the alert dialog when a duplicate has been found
     */
    final void showDuplicateContactDialog() {
        AlertDialogFragment dupeDialog = AlertDialogFragment
                                                 .buildDialog(R.string.contacts_my_contacts_export_duplicate_contact_dialog_title,
                                                              R.string.contacts_my_contacts_export_duplicate_contact_dialog_message,
                                                              R.string.contacts_my_contacts_export_duplicate_contact_dialog_button,
                                                              R.string.universal_cancel, new ContactExportDialogOnClickListener());

        // Called from onPostExecute, which may run after state is saved; commitAllowingStateLoss
        // avoids the exception at the cost of possibly losing the dialog.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(dupeDialog, ALERT_DIALOG_TAG);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Save the selected account then shows the confirm selection dialog
     *
     * @param account - selected by the user
     */
    @Override
    public void onSelectAccount(Account account) {
        selectedAccount = account;
        showConfirmSelectionDialog();

        // exportContacts acts only when the stage is ConfirmAccount, so this marks the
        // confirmation dialog as the pending one.
        contactExportStage = ContactExportStage.ConfirmAccount;
    }

    /**
     * Shows the confirm selection dialog
     */
    private void showConfirmSelectionDialog() {
        AlertDialogFragment confirmSelectionDialog = AlertDialogFragment
                                                              .buildDialog(R.string.contacts_my_contacts_export_confirm_title,
                                                                           R.string.contacts_my_contacts_export_confirm_message,
                                                                           R.string.universal_confirm, R.string.universal_cancel,
                                                                           new ContactExportDialogOnClickListener());
        confirmSelectionDialog.show(getFragmentManager(), ALERT_DIALOG_TAG);
    }

    /**
     * Returns null when the fragment has no arguments or no "oid" key.
     */
    final String getSelectedContactOid() {
        if (getArguments() == null) {
            return null;
        }
        return getArguments().getString("oid");
    }

    /**
     * Listener for the different alerts which may be displayed by this class which handles the exporting of a contact
     */
    class ContactExportDialogOnClickListener extends AlertDialogFragment.DialogOnClickListener {

        private ContactExportDialogOnClickListener() {
        }

        @Override
        public void doPositiveClick(AlertDialogFragment dialog) {

            Context context = getContext();
            String[] permissions = new String[]{
                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.WRITE_CONTACTS,
            };

            // Nothing happens if the host isn't a ManagedPermissionActivity; otherwise the export
            // starts only in onPermissionGranted, under request code 32.
            if (getActivity() instanceof ManagedPermissionActivity) {
                PermissionDelegate contactsPermissionDelegate = new PermissionDelegate(context, permissions) {
                    @Override
                    public void onPermissionGranted() {
                        ContactExportDialogOnClickListener.this.exportContacts();
                    }
                };

                ((ManagedPermissionActivity) getActivity()).getPermissionManager().requestPermissions(32,
                                                                                                      permissions, contactsPermissionDelegate, null);
            }
        }

        /**
         * Both the confirmation and duplicate dialogs use this listener, so cancelling either sets
         * ExportCancelled, after which exportContacts does nothing.
         */
        @Override
        public void doNegativeClick(AlertDialogFragment dialog) {

            //User canceled the export
            contactExportStage = ContactExportStage.ExportCancelled;
        }

        /**
         * Exports the contacts according to the state of the previous and current alert dialog
         */
        private void exportContacts() {
            // The stage tells which dialog was confirmed: ConfirmAccount starts the first export,
            // FoundDuplicate forces a second one.
            if (contactExportStage == ContactExportStage.ConfirmAccount) {
                //user has decided to export the contact now
                contactExportStage = ContactExportStage.Export;
                AsyncTask<Void, Void, Boolean> exportAsyncTask = new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... voids) {
                        // Uses the account stored by onSelectAccount. TRUE finishes the export;
                        // FALSE or null is treated as a duplicate.
                        return contactsAPIHandler
                                       .buildExportContactJobsJson(selectedAccount.name, selectedAccount.type, getSelectedContactOid(),
                                                                   ContactsAPIHandler.EXPORT_TYPE_ASYNC, null);
                    }

                    @Override
                    protected void onPostExecute(Boolean shouldComplete) {
                        if (Boolean.TRUE.equals(shouldComplete)) {
                            contactExportStage = ContactExportStage.ExportComplete;
                        }
                        else {
                            // a matching contact already exists, ask the user what to do
                            contactExportStage = ContactExportStage.FoundDuplicate;
                            showDuplicateContactDialog();
                        }
                    }
                };
                exportAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            else if (contactExportStage == ContactExportStage.FoundDuplicate) {
                // export the selected guest as a new contact anyway
                AsyncTask<Void, Void, Void> exportAsyncTask = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        // Same arguments as the first export; its result is ignored, and the stage
                        // becomes ExportComplete regardless.
                        contactsAPIHandler
                                .buildExportContactJobsJson(selectedAccount.name, selectedAccount.type, getSelectedContactOid(),
                                                            ContactsAPIHandler.EXPORT_TYPE_ASYNC, null);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        contactExportStage = ContactExportStage.ExportComplete;
                    }
                };
                exportAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }
}
