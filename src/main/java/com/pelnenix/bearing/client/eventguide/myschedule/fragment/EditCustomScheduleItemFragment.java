/*
 * Hosts the form for creating or editing a custom schedule item and binds it to an
 * EditCustomScheduleItemViewModel. onCreate reads the item oid from the arguments. onCreateView
 * then takes the item from saved state, creates a fresh ScheduleItem when no oid is given, or
 * loads it from the database in the background, and it builds the view model only once the item is
 * known. Attendees come from a prepopulated invitee argument, from saved state, or from an
 * activity result, and are passed into the view model. The view model writes its state in
 * onSaveInstanceState and is detached and dropped in onDestroyView.
 */
package com.pelnenix.bearing.client.eventguide.myschedule.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.attendeepicker.viewmodel.AttendeePickerViewModel;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.model.Attendee;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.databinding.DialogEditCustomScheduleEventBinding;
import com.pelnenix.util.CCLogger;

import java.util.ArrayList;

public class EditCustomScheduleItemFragment extends Fragment
{
    private static final String TAG = EditCustomScheduleItemFragment.class.getSimpleName();

    /**
     * Set in onCreate, which runs before onCreateView. Null or empty means a new item is being
     * created.
     */
    private String scheduleItemOid;

    //VIEW MODEL DATA
    EditCustomScheduleItemViewModel viewModel = null;

    DialogEditCustomScheduleEventBinding dataBinding;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        dataBinding = DialogEditCustomScheduleEventBinding.inflate(inflater, container, false);
        if(dataBinding == null){
            return null;
        }

        View view = dataBinding.getRoot();

        Event activeEvent = ActiveEventHelper.getActiveEvent(this);
        // Without an active event the bare layout is returned and no view model is built.
        if (activeEvent == null){
            CCLogger.error(TAG, "onCreateView: ", "active event was null while creating view!");
            return view;
        }

        //already selected or prepopulated
        Attendee[] immutableAttendees = new Attendee[0];
        ArrayList<Attendee> attendees = new ArrayList<>();

        //populates this fragment with the prepopulated invitee if it was sent
        if(getArguments() != null){
            // A prepopulated invitee becomes the first selected attendee, unless saved state below
            // replaces the list.
            Attendee prepopulatedAttendee = getArguments().getParcelable("prepopulate_invitee");
            if (prepopulatedAttendee != null){
                attendees.add(prepopulatedAttendee);
            }
        }


        ScheduleItem scheduleItem = null;

        //restore from the saved state if there is one
        if(savedInstanceState != null){
            scheduleItem = savedInstanceState.getParcelable("schedule_item");

            Parcelable[] restoredParcelableArray = savedInstanceState.getParcelableArray("immutableAttendees");
            if (restoredParcelableArray != null)
            {
                immutableAttendees = SyncObject.restoreObjectFromParcelableArray(restoredParcelableArray, Attendee.class).toArray(new Attendee[0]);
            }
            attendees = savedInstanceState.getParcelableArrayList("selectedAttendees");
        }
        else if(TextUtils.isEmpty(scheduleItemOid)){
            scheduleItem = new ScheduleItem();
        }


        //create view model with the schedule item we found or determined from saved state
        if (scheduleItem != null){
            createViewModel(scheduleItem, activeEvent, attendees, immutableAttendees);
        }
        else{
            //fetch it from the db and then make the viewmodel
            new AsyncTask<String, Void, ScheduleItem>(){


                @Override
                protected ScheduleItem doInBackground(String... strings)
                {
                    return EventHelper.getScheduleItem(activeEvent.getDatabase(), strings[0]);
                }

                @Override
                protected void onPostExecute(ScheduleItem scheduleItem)
                {
                    // If the view was destroyed before the load finished, the binding belongs to a
                    // dead view, so the result is dropped.
                    if (getView() == null) return;
                    // A loaded item starts with an empty attendee list, and the prepopulated
                    // invitee collected above is not passed on.
                    createViewModel(scheduleItem, activeEvent, new ArrayList<Attendee>(), null);
                }
            }.execute(scheduleItemOid);
        }

        return view;
    }

    final void createViewModel(ScheduleItem scheduleItem, Event event, ArrayList<Attendee> attendees, Attendee[] immutableAttendees)
    {
        viewModel = new EditCustomScheduleItemViewModel(this, getArguments(), event, scheduleItem);

        //if restored or prepopulated set those
        viewModel.setImmutableAttendees(immutableAttendees);
        viewModel.setSelectedAttendees(attendees);

        // The view model is bound last, so the layout sees the attendees that were set just
        // before.
        dataBinding.setViewModel(viewModel);

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // With no arguments, or no oid, the form is titled as a new item. When an oid is present,
        // the title is left unchanged here.
        if (args == null)
        {
            getActivity().setTitle(R.string.schedule_item_form_title);
            return;
        }


        scheduleItemOid = args.getString("oid",null);
        if (TextUtils.isEmpty(scheduleItemOid))
        {
            getActivity().setTitle(R.string.schedule_item_form_title);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Skipped while the database load is still pending. In that case nothing is saved, and the
        // next onCreateView loads the item again.
        if (viewModel != null)
        {
            viewModel.saveData(outState);
        }
    }

    @Override
    public void onDestroyView()
    {
        if (viewModel != null)
        {
            // The view model is detached and cleared together with the view, so a rebuilt view
            // gets a new one from onCreateView.
            viewModel.onDetach();
            viewModel = null;
        }
        super.onDestroyView();
    }

    public EditCustomScheduleItemViewModel getViewModel()
    {
        return viewModel;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for request code 2017 is handled. The attendees are read with
        // the picker's SELECTED_ATTENDEES key.
        if (resultCode == Activity.RESULT_OK && requestCode == 2017)
        {
            if (data == null) return;

            //If invitees were selected, pass them to the view model
            ArrayList<Attendee> selectedAttendees = data.getParcelableArrayListExtra(AttendeePickerViewModel.SELECTED_ATTENDEES);

            // The view model can be missing if the result arrives while the load is pending or
            // after the view is gone. In that case the selection is dropped.
            if(getViewModel() != null){
                getViewModel().setSelectedAttendees(selectedAttendees);
            }

        }
    }

}
