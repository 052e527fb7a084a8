package com.pelnenix.bearing.client.contactsharing;

import android.content.ContentValues;

import com.pelnenix.bearing.client.eventguide.mynotes.view.fragment.LegacyDatabaseHelper;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.client.model.Contact;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.IContact;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.util.CCLogger;

import java.nio.charset.StandardCharsets;

/**
 * Adds people of the selected event to the user's contacts: in the event database, and on the hub
 * (events/&lt;eventOid&gt;/contacts.json), which shares the contact with the person.
 */
public class ContactSharingHandler {

    private static final String TAG = "ContactSharingHandler";

    /**
     * Adds the row of a table (e.g. an attendee) as a contact, with what the event's database holds
     * of it, and returns the contact.
     */
    public IContact addContact(String contactableTableName, String contactOid) {
        ContentValues contactable = (ContentValues) LegacyDatabaseHelper.getDatabaseObject(null, contactableTableName, contactOid);
        if (contactable == null) {
            contactable = new ContentValues();
            contactable.put("oid", contactOid);
        }
        final Contact contact = Contact.fromContactable(contactableTableName, contactable);
        contact.save();
        final String path = "events/" + Event.getSelectedEventOid() + "/contacts.json";
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    CompassHttpClient.getInstance().request("POST", path, null, contact.toJson().toString().getBytes(StandardCharsets.UTF_8));
                } catch (HubError error) {
                    CCLogger.error(TAG, "addContact", "The hub did not take the contact", error);
                }
            }
        }, TAG).start();
        return contact;
    }
}
