/*
 * Copies one of the app's contacts into a new raw contact of a chosen device account, as one batch
 * of ContactsContract inserts. Before writing, it looks for a raw contact with the same display
 * name in that account. The first time one is found, it remembers the contact's oid and returns
 * false; a repeat call for the same oid writes anyway. getAccounts supplies the accounts to choose
 * from.
 */
package com.pelnenix.bearing.client.eventguide.contacts.export;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.model.Contact;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.util.CCLogger;

import java.util.ArrayList;

/**
 * Writes the user's contacts into the device's contacts (ContactsContract), in an account of the
 * device.
 */
public class ContactsAPIHandler {

    private static final String TAG = "ContactsAPIHandler";

    /** The export runs in the background and reports when done. */
    public static final int EXPORT_TYPE_ASYNC = 1;

    /** The contact whose duplicate the user was told of: its next export goes ahead. */
    private String confirmedDuplicateOid;

    /**
     * Returns every account the AccountManager reports, of any type.
     */
    public Account[] getAccounts() {
        return AccountManager.get(ApplicationDelegate.getContext()).getAccounts();
    }

    /**
     * Exports a contact of the event into the account. Returns false, writing nothing, when the account
     * already holds a contact of that name, unless the user has been told of that duplicate before.
     */
    public boolean buildExportContactJobsJson(String accountName, String accountType, String contactOid, int exportType, Object unused) {
        // An oid with no stored contact counts as done: true is returned and nothing is written.
        Contact contact = SyncObject.findFirstByOid(Contact.class, contactOid);
        if (contact == null) {
            return true;
        }
        // The name is first and last joined by a space and trimmed, so "Ada" with no last name
        // gives "Ada". This is the string compared with DISPLAY_NAME_PRIMARY.
        String displayName = ((contact.getFirstName() != null ? contact.getFirstName() : "") + " "
                + (contact.getLastName() != null ? contact.getLastName() : "")).trim();
        ContentResolver resolver = ApplicationDelegate.getContext().getContentResolver();
        // A first call for contact X with a same-named contact present stores X and returns false.
        // The next call for X skips the check and writes. A call for any other contact replaces or
        // clears the stored oid.
        if (!contactOid.equals(confirmedDuplicateOid) && hasContact(resolver, accountName, accountType, displayName)) {
            confirmedDuplicateOid = contactOid;
            return false;
        }

        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // The raw contact insert must be operation 0, because every data row refers back to it by
        // that index.
        operations.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, accountName)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, accountType)
                .build());
        // addData skips rows whose values are all missing, so a contact with only a name gets the
        // raw contact and one name row.
        addData(operations, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, CommonDataKinds.StructuredName.GIVEN_NAME, contact.getFirstName(),
                CommonDataKinds.StructuredName.FAMILY_NAME, contact.getLastName());
        addData(operations, CommonDataKinds.Email.CONTENT_ITEM_TYPE, CommonDataKinds.Email.ADDRESS, contact.getEmail(), null, null);
        addData(operations, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, CommonDataKinds.Phone.NUMBER, contact.getPhone(), null, null);
        addData(operations, CommonDataKinds.Organization.CONTENT_ITEM_TYPE, CommonDataKinds.Organization.COMPANY, contact.getOrganizationName(),
                CommonDataKinds.Organization.TITLE, contact.getJobTitle());
        try {
            // A failed batch is only logged; the method still returns true and clears the
            // duplicate mark.
            resolver.applyBatch(ContactsContract.AUTHORITY, operations);
        } catch (Exception e) {
            CCLogger.error(TAG, "buildExportContactJobsJson", "The contact could not be written", e);
        }
        confirmedDuplicateOid = null;
        return true;
    }

    private static void addData(ArrayList<ContentProviderOperation> operations, String mimeType, String column, String value,
                                String secondColumn, String secondValue) {
        // A row is written when either value is present, so a company-less contact with a job
        // title still gets an organization row with COMPANY null.
        if (value == null && secondValue == null) {
            return;
        }
        // Back reference 0 fills RAW_CONTACT_ID with the id that the batch's first insert
        // produced.
        ContentProviderOperation.Builder insert = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, mimeType)
                .withValue(column, value);
        if (secondColumn != null) {
            insert.withValue(secondColumn, secondValue);
        }
        operations.add(insert.build());
    }

    private static boolean hasContact(ContentResolver resolver, String accountName, String accountType, String displayName) {
        try (Cursor cursor = resolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[]{ContactsContract.RawContacts._ID},
                ContactsContract.RawContacts.ACCOUNT_NAME + " = ? AND " + ContactsContract.RawContacts.ACCOUNT_TYPE + " = ? AND "
                        + ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY + " = ?",
                new String[]{accountName, accountType, displayName}, null)) {
            // Any single row with the same account and display name counts as a duplicate.
            return cursor != null && cursor.moveToFirst();
        }
    }
}
