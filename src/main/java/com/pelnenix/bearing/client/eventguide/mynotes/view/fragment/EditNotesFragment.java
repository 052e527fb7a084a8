/*
 * Finds the note for the row named by the arguments, or makes a new unsaved one, and shows its
 * text in an EditText. Save writes the typed text to that note and pops the back stack. The note
 * is found in onViewCreated, after onCreateView has set noteText, so both must run before save can
 * be tapped.
 */
package com.pelnenix.bearing.client.eventguide.mynotes.view.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.model.CompassItem;

/**
 * Edits the user's note on one row: arguments "tableName" and "oid" (the row's oid). Save writes
 * the note (a new one when the row had none) and goes back.
 */
public class EditNotesFragment extends Fragment {

    private EditText noteText;
    private CompassItem note;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.edit_notes, container, false);
        noteText = view.findViewById(R.id.edit_notes_text);
        view.findViewById(R.id.edit_notes_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The arguments must be set, or this throws.
        String tableName = getArguments().getString("tableName");
        String oid = getArguments().getString("oid");
        note = CompassItem.findForEntity(tableName, oid);
        if (note == null) {
            note = CompassItem.newForEntity(tableName, oid);
        }
        else if (savedInstanceState == null) {
            noteText.setText(note.getMessage());
        }
    }

    private void save() {
        String message = noteText.getText().toString();
        // Empty text is not saved, so an existing note keeps its old message; for example,
        // clearing the field and tapping save leaves the note unchanged. Either way the screen
        // closes.
        if (!TextUtils.isEmpty(message)) {
            note.setMessage(message);
            note.save();
        }
        getParentFragmentManager().popBackStack();
    }
}
