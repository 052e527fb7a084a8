package com.pelnenix.bearing.client.model;

import android.content.ContentValues;

/**
 * A contact of the user's in the selected event (event table "contacts"): a copy of the person's
 * row (an attendee, a speaker...) with the visibility of their profile.
 */
public class Contact extends SyncObject implements IContact {

    public static final Creator<Contact> CREATOR = creator(Contact.class);

    private static final String[] COPIED_COLUMNS = {"first_name", "last_name", "email", "phone", "organization_name", "job_title",
            "profile_visibility"};

    @Override
    protected String getTableName() {
        return "contacts";
    }

    /**
     * A new contact (new oid) for the given row of a table.
     */
    public static Contact fromContactable(String contactableTableName, ContentValues contactable) {
        Contact contact = new Contact();
        contact.values.put("oid", java.util.UUID.randomUUID().toString());
        contact.values.put("contactable_table_name", contactableTableName);
        contact.values.put("contactable_oid", contactable.getAsString("oid"));
        for (String column : COPIED_COLUMNS) {
            if (contactable.containsKey(column)) {
                contact.values.put(column, contactable.getAsString(column));
            }
        }
        return contact;
    }

    public String getFirstName() {
        return getString("first_name");
    }

    public String getLastName() {
        return getString("last_name");
    }

    public String getEmail() {
        return getString("email");
    }

    public String getPhone() {
        return getString("phone");
    }

    public String getOrganizationName() {
        return getString("organization_name");
    }

    public String getJobTitle() {
        return getString("job_title");
    }

    /**
     * PRIVATE when the person's profile is marked "private", else PUBLIC.
     */
    @Override
    public ProfileVisibility getProfileVisibility() {
        return "private".equalsIgnoreCase(getString("profile_visibility")) ? ProfileVisibility.PRIVATE : ProfileVisibility.PUBLIC;
    }

    /**
     * The row as JSON, as the hub keeps it.
     */
    public org.json.JSONObject toJson() {
        org.json.JSONObject json = new org.json.JSONObject();
        try {
            for (String column : values.keySet()) {
                json.put(column, values.get(column));
            }
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
