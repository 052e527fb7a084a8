package com.pelnenix.bearing.client.model;

/**
 * A person the user has added as a contact.
 */
public interface IContact {

    enum ProfileVisibility {
        PRIVATE,
        PUBLIC
    }

    ProfileVisibility getProfileVisibility();
}
