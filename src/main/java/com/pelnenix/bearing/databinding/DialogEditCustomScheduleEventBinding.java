/*
 * Connects the edit-schedule-item dialog layout to its view model by hand. setViewModel fills the
 * name, start, end and location fields from the view model's schedule item and writes each edit
 * straight back to that item. It keeps the invitees line in step with the view model through a
 * property callback and wires the pick-invitees and save buttons to it. The callback reads the
 * viewModel field, so that field must be set before the callback fires.
 */
package com.pelnenix.bearing.databinding;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.databinding.Observable;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.myschedule.fragment.EditCustomScheduleItemViewModel;
import com.pelnenix.bearing.client.model.ScheduleItem;

/**
 * The binding of the layout dialog_edit_custom_schedule_event to its view model (written by hand,
 * in place of the data-binding compiler's class): the fields edit the schedule item, the invitees
 * line follows the view model, the buttons call it.
 */
public class DialogEditCustomScheduleEventBinding
{
    private final View root;
    private EditCustomScheduleItemViewModel viewModel;

    /**
     * Any property change refreshes the invitees line, whatever the property id; a single instance
     * is kept so it can be removed from a previous view model.
     */
    private final Observable.OnPropertyChangedCallback inviteesCallback = new Observable.OnPropertyChangedCallback()
    {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId)
        {
            ((TextView) root.findViewById(R.id.edit_schedule_item_invitees)).setText(viewModel.getInviteesText());
        }
    };

    private DialogEditCustomScheduleEventBinding(View root)
    {
        this.root = root;
    }

    public static DialogEditCustomScheduleEventBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent)
    {
        return new DialogEditCustomScheduleEventBinding(inflater.inflate(R.layout.dialog_edit_custom_schedule_event, parent, attachToParent));
    }

    public View getRoot()
    {
        return this.root;
    }

    public void setViewModel(final EditCustomScheduleItemViewModel viewModel)
    {
        if (this.viewModel != null)
        {
            // Detaches from the old view model so its changes stop updating this dialog.
            this.viewModel.removeOnPropertyChangedCallback(this.inviteesCallback);
        }
        this.viewModel = viewModel;
        final ScheduleItem item = viewModel.getScheduleItem();
        bindText(R.id.edit_schedule_item_name, item.getName(), item::setName);
        bindText(R.id.edit_schedule_item_start, item.getStartTime(), item::setStartTime);
        bindText(R.id.edit_schedule_item_end, item.getEndTime(), item::setEndTime);
        bindText(R.id.edit_schedule_item_location, item.getLocation(), item::setLocation);
        viewModel.addOnPropertyChangedCallback(this.inviteesCallback);
        // Fired once by hand so the line shows the current invitees before any change arrives; the
        // property id 0 is not read.
        this.inviteesCallback.onPropertyChanged(viewModel, 0);
        this.root.findViewById(R.id.edit_schedule_item_pick_invitees).setOnClickListener(v -> viewModel.pickInvitees());
        this.root.findViewById(R.id.edit_schedule_item_save).setOnClickListener(v -> {
            // When save returns false, the name-required error is shown on the name field.
            if (!viewModel.save())
            {
                ((EditText) this.root.findViewById(R.id.edit_schedule_item_name)).setError(v.getContext().getString(R.string.schedule_item_form_name_required));
            }
        });
    }

    private interface Setter
    {
        void set(String value);
    }

    private void bindText(int viewId, String value, final Setter setter)
    {
        EditText editText = this.root.findViewById(viewId);
        // The text is set before the watcher is added, so filling the field does not call the
        // setter with the old value.
        editText.setText(value);
        editText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Every change writes the whole text to the item at once, empty text included, so
                // the item holds the edits before save is pressed.
                setter.set(s.toString());
            }
        });
    }
}
