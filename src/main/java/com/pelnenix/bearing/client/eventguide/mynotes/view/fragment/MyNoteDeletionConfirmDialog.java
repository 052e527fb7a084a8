/*
 * Confirm dialog for deleting one note. newInstance stores the note in the arguments so it
 * survives recreation. Confirming deletes by oid through the content resolver on the compass-items
 * entity uri, then calls the listener. The listener is a plain field, so after recreation it stays
 * null until set again; cancel only dismisses.
 */
package com.pelnenix.bearing.client.eventguide.mynotes.view.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.model.CompassItem;
import com.pelnenix.bearing.client.util.db.EventContentProvider;

/**
 * Asks before a note is deleted; on confirm deletes it and tells the listener.
 */
public class MyNoteDeletionConfirmDialog extends DialogFragment {

    public static final String TAG = "my_note_deletion_confirm_dialog";

    public interface OnDeletedListener {
        void onMyNoteDeleted();
    }

    private OnDeletedListener onDeletedListener;

    public static MyNoteDeletionConfirmDialog newInstance(CompassItem item) {
        MyNoteDeletionConfirmDialog dialog = new MyNoteDeletionConfirmDialog();
        Bundle args = new Bundle();
        // The note must be Parcelable; deleteNote reads it back under this same key.
        args.putParcelable("compass_item_tag", item);
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnDeletedListener(OnDeletedListener listener) {
        onDeletedListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.my_notes_delete_confirm_title)
                .setMessage(R.string.my_notes_delete_confirm_message)
                .setPositiveButton(R.string.universal_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteNote();
                    }
                })
                .setNegativeButton(R.string.universal_cancel, null)
                .create();
    }

    private void deleteNote() {
        CompassItem item = getArguments().getParcelable("compass_item_tag");
        // The delete runs synchronously in the click, on the main thread, and matches by oid
        // alone, so every row with this oid is removed.
        ApplicationDelegate.getContext().getContentResolver().delete(
                EventContentProvider.buildEntityUri(null, "compass-items").build(), "oid = ?", new String[]{item.getOid()});
        // Called after the delete returns, whether or not any row matched.
        if (onDeletedListener != null) {
            onDeletedListener.onMyNoteDeleted();
        }
    }
}
