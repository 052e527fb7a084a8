/*
 * Asks the user to confirm adding an attendee as a contact and, on confirmation, adds it through
 * ContactSharingHandler. The attendee ID, name and table name come from the fragment arguments in
 * onCreate. The name is formatted into the dialog message in onCreateDialog. The Confirm button
 * runs addToContact, which shows a toast for the outcome and then notifies any target fragment.
 */
package com.pelnenix.bearing.client.eventguide.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.contactsharing.ContactSharingHandler;
import com.pelnenix.bearing.client.model.IContact;
import com.pelnenix.bearing.net.NetworkAvailabilityCheck;

public class ContactShareConfirmDialogFragment extends DialogFragment {
    String contactOid;
    String contactName;
    String contactTableName;
    /**
     * A new handler is created with each fragment instance.
     */
    ContactSharingHandler contactSharingHandler = new ContactSharingHandler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get the stored attendee oid, attendee name, and contactable table name for later use
        if (getArguments() != null) {
            contactOid = getArguments().getString("attendeeOid");
            contactName = getArguments().getString("attendeeName");
            contactTableName = getArguments().getString("contactableTableName");
        }
    }

    @Override
    @NonNull public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The format string takes the attendee name as its argument. If the arguments were
        // missing, the name is null and String.format prints it as "null".
        String message = String.format(getString(R.string.attendee_detail_add_contact_confirm_body), contactName);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.attendee_detail_add_contact_confirm_header)
                .setMessage(message)
                .setPositiveButton(R.string.universal_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        addToContact();
                    }
                })
                .setNegativeButton(R.string.universal_cancel, null)
                .create();
    }

    /**
     * Adds the contact and shows a toast message based on the result.
     */
    private void addToContact() {
        // The contact is added only when the table name is non-empty. Otherwise the method returns
        // before any toast or target callback.
        if (TextUtils.isEmpty(contactTableName)) return; // contactable table name should not be empty, return here if that's the case

        // The add is attempted before the network check, so the toast choice below depends on
        // connectivity and not on this call's result.
        IContact contact = contactSharingHandler.addContact(contactTableName, contactOid);

        // Add message based on the result of user add
        if (NetworkAvailabilityCheck.isNetworkAvailable()) {
            // Only PRIVATE and PUBLIC show a toast. Any other visibility shows nothing but still
            // reaches the target callback.
            if (contact.getProfileVisibility() == IContact.ProfileVisibility.PRIVATE) { // profile is private
                Toast.makeText(getActivity(), R.string.attendee_detail_add_contact_private_confirm_toast, Toast.LENGTH_SHORT).show();
            } else if (contact.getProfileVisibility() == IContact.ProfileVisibility.PUBLIC) { // profile is public
                Toast.makeText(getActivity(), R.string.attendee_detail_add_contact_public_confirm_toast, Toast.LENGTH_SHORT).show();
                // need to refresh menu item
                if (getActivity() != null) {
                    // PUBLIC refreshes the options menu so menu items can reflect the new contact.
                    ActivityCompat.invalidateOptionsMenu(getActivity());
                }
            }
        } else { // show the failed message
            Toast.makeText(getActivity(), R.string.attendee_detail_add_contact_network_failure, Toast.LENGTH_SHORT).show();
        }

        // The target always receives RESULT_OK with the host activity's intent, whatever the
        // network state or visibility.
        if (getTargetFragment() != null) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, getActivity().getIntent());
        }
    }
}
