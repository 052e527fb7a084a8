/*
 * Shows the event's attendees in a multiple-choice list and hands the checked ones back as the
 * activity's result. onCreate builds the list and the view model from the preselected oids, then
 * loads attendees off the main thread. showAttendees fills the rows in the view model's order and
 * checks those already chosen. Done turns the checked positions into the result intent, which
 * relies on row i being the view model's attendee i.
 */
package com.pelnenix.bearing.client.eventguide.attendeepicker;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.attendeepicker.viewmodel.AttendeePickerViewModel;
import com.pelnenix.bearing.client.model.Attendee;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user choose attendees of the event; "Done" hands them back to the caller.
 */
public class AttendeePickerActivity extends AppCompatActivity
{
    private ListView listView;
    private AttendeePickerViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle(R.string.attendee_picker_title);
        this.listView = new ListView(this);
        this.listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        setContentView(this.listView);

        // A missing extra gives null, which the view model turns into an empty list, so nothing
        // starts checked.
        this.viewModel = new AttendeePickerViewModel(getIntent().getStringArrayListExtra(AttendeePickerViewModel.PRESELECTED_OIDS));
        // Attendees are loaded on the thread pool so the database read does not block the main
        // thread; the list stays empty until onPostExecute.
        new AsyncTask<Void, Void, List<Attendee>>()
        {
            @Override
            protected List<Attendee> doInBackground(Void... voids)
            {
                return viewModel.loadAttendees();
            }

            @Override
            protected void onPostExecute(List<Attendee> attendees)
            {
                showAttendees(attendees);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    final void showAttendees(List<Attendee> attendees)
    {
        List<String> names = new ArrayList<>();
        for (Attendee attendee : attendees)
        {
            names.add(attendee.fullNameWithSuffix());
        }
        this.listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        // Row i shows attendees.get(i), the same order that buildResult reads the checked
        // positions in.
        for (int i = 0; i < attendees.size(); i++)
        {
            this.listView.setItemChecked(i, this.viewModel.isPreselected(attendees.get(i)));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Menu.FIRST serves as the item id that onOptionsItemSelected matches.
        menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, R.string.attendee_picker_done).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == Menu.FIRST)
        {
            // Tapping Done before the attendees have loaded returns an empty list, since the view
            // model's list is still empty.
            setResult(RESULT_OK, this.viewModel.buildResult(this.listView.getCheckedItemPositions()));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
