/*
 * Builds a list dialog from the Account array in its arguments and hands the tapped account to the
 * delegate. The delegate is a plain field set through the setter, not part of the arguments. When
 * it is null, a tap only closes the dialog.
 */
package com.pelnenix.bearing.client.eventguide.contacts.export;

import android.accounts.Account;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.pelnenix.bearing.R;

/**
 * Lets the user pick the device account (argument "accounts") that a contact is exported to.
 */
public class AccountSelectionDialog extends DialogFragment {

    public interface AccountSelectionDelegate {
        void onSelectAccount(Account account);
    }

    private AccountSelectionDelegate delegate;

    public void setDelegate(AccountSelectionDelegate delegate) {
        this.delegate = delegate;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments must hold the "accounts" array; without it, parcelables is null and
        // building the dialog throws.
        Parcelable[] parcelables = getArguments().getParcelableArray("accounts");
        final Account[] accounts = new Account[parcelables.length];
        String[] names = new String[parcelables.length];
        // names[i] labels accounts[i], so the index the click listener receives maps straight to
        // an account.
        for (int i = 0; i < parcelables.length; i++) {
            accounts[i] = (Account) parcelables[i];
            names[i] = accounts[i].name;
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.contacts_my_contacts_export_select_account_title)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (delegate != null) {
                            delegate.onSelectAccount(accounts[which]);
                        }
                    }
                })
                .setNegativeButton(R.string.universal_cancel, null)
                .create();
    }
}
