/*
 * Keeps the oid of the appointment on screen across state saves and publishes the loaded
 * appointment through an observable field. Loading and deleting each run the data model on the
 * thread pool and then finish on the main thread: a load sets the field, a delete finishes the
 * given activity. restoreState must run before loadData for a saved oid to be used.
 */
package com.pelnenix.bearing.client.eventguide.detail.appointment;

import android.os.AsyncTask;
import android.os.Bundle;

import androidx.databinding.ObservableField;
import androidx.fragment.app.FragmentActivity;

import com.pelnenix.bearing.client.eventguide.detail.model.Appointment;

/**
 * Holds the appointment of the detail screen; loads and deletes it off the main thread.
 */
class AppointmentViewModel
{
    final ObservableField<Appointment> appointment = new ObservableField<>();

    private String oid;
    private final AppointmentDataModel dataModel;

    AppointmentViewModel(String oid, AppointmentDataModel dataModel)
    {
        this.oid = oid;
        this.dataModel = dataModel;
    }

    Appointment getData()
    {
        return this.appointment.get();
    }

    void restoreState(Bundle savedInstanceState)
    {
        // A saved oid replaces the one given to the constructor; a missing bundle or key keeps the
        // constructor's oid.
        if (savedInstanceState != null && savedInstanceState.getString("appointmentOid") != null)
        {
            this.oid = savedInstanceState.getString("appointmentOid");
        }
    }

    void saveInstanceState(Bundle outState)
    {
        outState.putString("appointmentOid", this.oid);
    }

    void loadData(boolean forceReload)
    {
        // Without forceReload an appointment already loaded is kept and no task starts; a null
        // result from an earlier load still lets a new load run.
        if (!forceReload && getData() != null)
        {
            return;
        }
        new AsyncTask<String, Void, Appointment>()
        {
            @Override
            protected Appointment doInBackground(String... oids)
            {
                return dataModel.loadAppointment(oids[0]);
            }

            @Override
            protected void onPostExecute(Appointment result)
            {
                appointment.set(result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this.oid);
    }

    void deleteAppointment(final FragmentActivity activity)
    {
        new AsyncTask<String, Void, Void>()
        {
            @Override
            protected Void doInBackground(String... oids)
            {
                dataModel.deleteAppointment(oids[0]);
                return null;
            }

            @Override
            protected void onPostExecute(Void result)
            {
                activity.finish();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this.oid);
    }
}
