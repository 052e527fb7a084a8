package com.pelnenix.bearing.client.eventguide.detail.adapter;

import com.pelnenix.bearing.client.eventguide.dialog.AlertDialogFragment;

/**
 * A detail screen that carries on when the user chooses to continue without logging in.
 */
public interface DetailOptionallyLoginCallback
{
    void onOptionalLoginIgnored(AlertDialogFragment dialog);
}
