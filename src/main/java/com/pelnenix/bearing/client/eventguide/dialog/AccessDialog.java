/*
 * Adds an access type to the alert dialog and keeps it across state saves by storing the enum's
 * name under accessType and parsing it back in onCreate.
 */
package com.pelnenix.bearing.client.eventguide.dialog;

import android.os.Bundle;

import com.pelnenix.bearing.client.navigation.access.AccessDialogBuilder;

/**
 * An alert dialog of {@link AccessDialogBuilder}, which knows its type.
 */
public class AccessDialog extends AlertDialogFragment {
    private AccessDialogBuilder.Type type;

    public AccessDialogBuilder.Type getType() {
        return type;
    }

    public void setType(AccessDialogBuilder.Type type) {
        this.type = type;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no saved name the type stays as setType left it, possibly null.
        if (savedInstanceState != null && savedInstanceState.getString("accessType") != null) {
            type = AccessDialogBuilder.Type.valueOf(savedInstanceState.getString("accessType"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null type is not saved, which is why onCreate checks for the key.
        if (type != null) {
            outState.putString("accessType", type.name());
        }
    }
}
