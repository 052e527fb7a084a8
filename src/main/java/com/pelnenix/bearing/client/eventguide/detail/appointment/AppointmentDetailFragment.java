/*
 * Shows one appointment's details as a sectioned list, looked up by the "oid" argument. onCreate
 * builds an AppointmentViewModel around this fragment's data model and re-renders through
 * showAppointment each time its appointment property changes. onViewCreated draws any data already
 * held, restores saved state and asks the view model to load. showAppointment sets the activity
 * title, hides the progress bar, fills a new adapter with section binders and logs a page view.
 * Edit and delete menu items appear only for editable appointments; edit opens the schedule-item
 * editor for a result, and delete confirms through a dialog before calling the view model.
 */
package com.pelnenix.bearing.client.eventguide.detail.appointment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.databinding.Observable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.eventguide.detail.adapter.AppointmentMainSectionDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.SectionHeaderDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.SimpleTextDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.model.Appointment;
import com.pelnenix.bearing.client.eventguide.dialog.AlertDialogFragment;
import com.pelnenix.bearing.client.eventguide.myschedule.EditScheduleItemIntentBuilder;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewListBindAdapter;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.widget.BaseDrawerOrBottomNavActivity;
import com.pelnenix.util.analytics.TrackedActionType;
import com.pelnenix.util.analytics.TrackedParameterMap;
import com.pelnenix.util.analytics.TrackedParameterType;
import com.pelnenix.view.util.ProgressUtil;

import java.util.ArrayList;
import java.util.List;

public class AppointmentDetailFragment extends Fragment
{
    /**
     * Handed to the view model in onCreate; the fragment reads appointment data only through the
     * view model.
     */
    AppointmentDataModel dataModel = new AppointmentDataModel();

    private String oid;
    AppointmentViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (getArguments() != null)
        {
            // Without arguments oid stays null, and the view model is built with a null oid.
            this.oid = getArguments().getString("oid");
        }

        viewModel = new AppointmentViewModel(this.oid, this.dataModel);
        // Fires on every change of the appointment property; showAppointment returns early while
        // no view exists, so onViewCreated also renders data that arrived before the view.
        viewModel.appointment.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback()
        {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId)
            {
                showAppointment(viewModel.getData());
            }
        });

        setHasOptionsMenu(true);

        // After recreation a delete confirmation dialog may still be showing; giving it a fresh
        // delegate makes its OK click reach this instance's view model.
        Fragment alertDialogFragment = getFragmentManager().findFragmentByTag("alertDialog");
        if (alertDialogFragment instanceof AlertDialogFragment)
        {
            ((AlertDialogFragment)alertDialogFragment).setDelegate(getAppointmentOnDeleteListener());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.view_detail_main_list, container, false);
    }

    private void editScheduleItem()
    {
        Event currentEvent = Event.getSelectedEvent();

        if (currentEvent != null)
        {
            // Reads appointment.get() without a null check; the edit item is only inflated when
            // onCreateOptionsMenu found a non-null, editable appointment.
            Intent intent = EditScheduleItemIntentBuilder.newInstance(
                    currentEvent,
                    this.viewModel.appointment.get().getAppointmentType())
                    .scheduleItem(this.oid)
                    .title(this.viewModel.appointment.get().getName())
                    .build(getContext());

            // The builder may return null, in which case nothing is launched.
            if (intent != null)
            {
                // Request code 121 is matched in onActivityResult to decide whether to reload.
                startActivityForResult(intent, 121);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Until the appointment has loaded and is editable no items are inflated; showAppointment
        // calls invalidateOptionsMenu so this runs again once data is shown.
        if (this.viewModel != null && this.viewModel.appointment != null && this.viewModel.appointment.get() != null && this.viewModel.appointment.get().isEditable())
        {
            inflater.inflate(R.menu.appointment_detail_fragment_menu, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Returns true for the two handled items and defers anything else to the superclass.
        switch (item.getItemId())
        {
            case R.id.action_delete:
                onDelete();
                break;
            case R.id.action_edit:
                editScheduleItem();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        ProgressBar progressBar = view.findViewById(R.id.view_detail_main_progressbar);
        ProgressUtil.themeIndeterminateProgressBarWithAppTheme(progressBar);

        // Renders data the view model already holds straight away, rather than leaving the spinner
        // up until the load finishes.
        if (this.viewModel.getData() != null)
        {
            showAppointment(this.viewModel.getData());
        }

        // Restoring comes before loadData(false), so state kept in the bundle is back in the view
        // model when loading starts.
        viewModel.restoreState(savedInstanceState);
        viewModel.loadData(false);
    }


    @Override
    public void onStart()
    {
        super.onStart();
        // The up button is shown only on phones inside a drawer or bottom-nav activity.
        if (this.getActivity() instanceof BaseDrawerOrBottomNavActivity && !ApplicationDelegate.isTablet())
        {
            ((BaseDrawerOrBottomNavActivity) getActivity()).showUpButton();
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        viewModel.saveInstanceState(outState);
    }

    /**
     * Sets the activity title, and returns the text.
     *
     * @param appointment The appointment object
     * @return The title text, or null if there is no activity
     */
    protected String setupTitleBarText(Appointment appointment)
    {
        // A null appointment gives an empty title; with no activity nothing is set and null is
        // returned, and that null then goes into the analytics VIEW_TITLE.
        if (getActivity() != null)
        {
            String text = "";
            if (appointment != null)
            {
                text = appointment.getName();
            }

            getActivity().setTitle(text);

            return text;
        }

        return null;
    }

    public void showAppointment(Appointment appointment)
    {
        // The title is set before the view check, so the activity title updates even when there is
        // no view yet.
        String title = setupTitleBarText(appointment);
        View view = getView();

        if (view == null)
        {
            return;
        }

        ProgressBar progressBar = view.findViewById(R.id.view_detail_main_progressbar);
        progressBar.setVisibility(View.GONE);

        // A new adapter is built on every call; for a null appointment it stays empty, yet the
        // list is still shown and the page view still logged.
        RecyclerViewListBindAdapter bindAdapter = new RecyclerViewListBindAdapter();
        if (appointment != null)
        {
            List<RecyclerViewDataBinder> binders = new ArrayList<>();

            //Add "Main" section.
            binders.add(new AppointmentMainSectionDataBinder(bindAdapter, appointment));

            //Add Description section if there is description content to show
            String description = appointment.getDescription();
            // TextUtils.isEmpty treats both null and "" as empty, so neither adds a Description
            // section.
            if (!TextUtils.isEmpty(description))
            {
                binders.add(new SectionHeaderDataBinder(bindAdapter, getString(R.string.appointment_detail_description_title)));
                binders.add(new SimpleTextDataBinder(bindAdapter, R.layout.session_detail_description_simple, R.id.session_detail_description_simple, description));
            }

            //Add Requested By section
            if (appointment.getRequesters().size() > 0 && appointment.getAttendees().size() > 0)
            {
                // Requested By appears only when both lists are non-empty; for example 1 requester
                // and 0 attendees skips it.
                binders.add(new SectionHeaderDataBinder(bindAdapter, getString(R.string.appointment_detail_requested_by_title)));
                binders.add(new AppointmentAttendeesDataBinder(bindAdapter, appointment.getRequesters()));
            }

            //Add Attendees section if there are attendees to show, and the other feature is off
            Event currentEvent = Event.getSelectedEvent();
            // True only when all four hold: an event is selected, "ext_appts_option" is enabled,
            // the event's mode is "other", and the user is not the requester. A self-requested
            // appointment in "other" mode still shows attendees. Calling equals on the literal
            // avoids a NullPointerException on a null mode.
            boolean attendees_disabled = currentEvent != null
                    && ApplicationSettings.isFeatureEnabled
                    ("ext_appts_option")
                    && "other".equals
                    (currentEvent.getAppointmentMode())
                    && !appointment.isSelfRequester();

            if (!attendees_disabled && appointment.getAttendees().size() > 0)
            {
                binders.add(new SectionHeaderDataBinder(bindAdapter, getString(R.string.appointment_detail_attendees_title)));
                binders.add(new AppointmentAttendeesDataBinder(bindAdapter, appointment.getAttendees()));
            }

            //Add all the binders to the bindAdapter
            bindAdapter.addAllBinder(binders);

            if (getActivity() != null)
            {
                // Rebuilds the options menu so edit and delete reflect the appointment just shown.
                getActivity().invalidateOptionsMenu();
            }
        }

        RecyclerView recyclerview = view.findViewById(R.id.view_detail_main_recyclerview);
        // A fresh layout manager and adapter replace the previous ones on each render.
        recyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerview.setAdapter(bindAdapter);
        recyclerview.setVisibility(View.VISIBLE);

        TrackedParameterMap params = new TrackedParameterMap();
        params.put(TrackedParameterType.VIEW_TITLE, title);

        AnalyticsEngine.pageViewed(TrackedActionType.EVENT_PAGE_VIEWED, TrackedParameterType.VIEW_TYPE_DETAIL, null, getArguments(), params);
    }

    private void onDelete()
    {
        // Uses the same listener factory that onCreate reattaches after recreation, so
        // confirmation behaves the same either way.
        AlertDialogFragment.buildAndShowDialog(
                R.string.universal_delete,
                R.string.schedule_new_schedule_item_delete_item_dialog_message,
                R.string.universal_ok,
                R.string.universal_cancel,
                getActivity(),
                getAppointmentOnDeleteListener());
    }

    private AlertDialogFragment.DialogOnClickListener getAppointmentOnDeleteListener()
    {
        return new AlertDialogFragment.DialogOnClickListener()
        {
            @Override
            public void doPositiveClick(AlertDialogFragment alertDialogFragment)
            {
                // Passes the activity current at click time to the delete call.
                if (AppointmentDetailFragment.this.viewModel != null)
                {
                    AppointmentDetailFragment.this.viewModel.deleteAppointment(getActivity());
                }
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result never triggers a reload.
        if (resultCode != Activity.RESULT_OK)
        {
            return;
        }

        switch (requestCode)
        {
            case 121:
                // A missing intent or extra yields -1, so only an explicit status of 2 forces
                // loadData(true).
                int itemStatus = data != null ? data.getIntExtra("itemStatusKey", -1) : -1;
                if (this.viewModel != null
                        && itemStatus == 2)
                {
                    this.viewModel.loadData(true);
                }
                break;
        }
    }
}
