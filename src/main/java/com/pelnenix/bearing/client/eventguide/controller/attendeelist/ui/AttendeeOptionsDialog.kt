/*
 * Shows a dialog where the user chooses whether they appear on an event's attendee list.
 * onCreateDialog presets a switch from the user's current visibility and tracks whether it was
 * toggled. onStart then takes over the OK button, which has three outcomes: close with no request
 * when nothing changed, show a toast when offline, or send an AttendeeVisibilityRequest. That
 * request's callback shows a progress bar and closes the dialog when it finishes. The event id
 * comes from the arguments or saved state, and a Job ties coroutine work to the dialog's view.
 */
package com.pelnenix.bearing.client.eventguide.controller.attendeelist.ui

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.ApplicationDelegate
import com.pelnenix.bearing.client.eventguide.attendees.presentation.AttendeeVisibilityRequest
import com.pelnenix.bearing.client.model.User
import com.pelnenix.bearing.net.NetworkAvailabilityCheck
import com.pelnenix.util.coroutines.Dispatchers

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class AttendeeOptionsDialog : DialogFragment(), CoroutineScope {
    /**
     * Cancelling job in onDestroyView cancels work started in this scope, including the request
     * that gets this dialog as its scope.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    companion object {}

    //region Private Fields
    private var changed = false
    private lateinit var job: Job
    private var eventOid: String? = null
    //endregion Private Fields

    //region DialogFragment Overrides

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state wins over arguments. If both are missing, eventOid stays null, and OK then
        // sends no request.
        this.eventOid =
            savedInstanceState?.getString("event_oid") ?: arguments?.getString("event_oid")
        this.job = Job()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putString("event_oid", eventOid)
    }

    override fun onStart() {
        super.onStart()

        // In a DialogFragment, the dialog is shown during super.onStart, so getButton no longer
        // returns null here.
        val alertDialog = dialog as AlertDialog
        val toggleSwitch: Switch? = alertDialog.findViewById(R.id.toggle_show_on_attendee_list)
        // Without the switch, the builder's empty OK handler stays in place and OK just closes the
        // dialog.
        if (toggleSwitch != null) {
            // Replacing the button's own listener stops AlertDialog from closing itself on OK, so
            // the dialog stays open while the request runs.
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                when {
                    !changed -> this.dismiss()
                    NetworkAvailabilityCheck.isNetworkAvailable() -> eventOid?.let { eventOid ->
                        AttendeeVisibilityRequest(eventOid, getCallback(alertDialog)).toggleShowOnAttendeeList(toggleSwitch.isChecked, this@AttendeeOptionsDialog)
                    }
                    else -> {
                        Toast.makeText(activity, R.string.universal_connection_failure, Toast.LENGTH_LONG).show()
                        this.dismiss()
                    }
                }
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity!!)
        builder.setTitle(R.string.attendees_attendee_options_title)

        //region Inflate and setup view
        val view: View = View.inflate(activity, R.layout.dialog_attendee_options, null)
        builder.setView(view)

        val toggleSwitch: Switch = view.findViewById(R.id.toggle_show_on_attendee_list)
        // onCreate has already run, so eventOid is set from arguments or saved state by this
        // point.
        val isVisible = User.getInstance().isVisibleOnAttendeeList(eventOid)
        toggleSwitch.isChecked = isVisible
        updateHintText(view, isVisible)
        toggleSwitch.setOnCheckedChangeListener { _, isChecked ->
            updateHintText(view, isChecked)
            // This flips on every toggle, so toggling twice sets it back to false, and OK then
            // closes without a request.
            changed = !changed
        }
        //endregion Inflate and setup view


        builder.setPositiveButton(R.string.universal_ok) { _, _ ->

        }

        // The empty handlers still create both buttons, and Cancel closes the dialog by default.
        builder.setNegativeButton(R.string.universal_cancel) { _, _ ->

        }

        return builder.create()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        job.cancel()
    }

    //endregion DialogFragment Overrides

    //region Helper Methods
    private fun updateHintText(view: View, isVisible: Boolean) {
        val hintTextView: TextView = view.findViewById(R.id.hint_show_on_attendee_list)
        hintTextView.visibility = TextView.VISIBLE
        if (isVisible) {
            hintTextView.setText(R.string.attendees_attendee_options_show_help_text)
        } else {
            hintTextView.setText(R.string.attendees_attendee_options_hide_help_text)
        }
    }

    /**
     * The callback keeps the AlertDialog so it can find the progress bar in the dialog's own view.
     */
    private fun getCallback(dialog: AlertDialog?) = object : AttendeeVisibilityRequest.IAttendeeVisibilityCallback {
        override fun onRequestStart() {
            dialog?.findViewById<View?>(R.id.dialog_progress_bar)?.visibility =
                View.VISIBLE
        }

        override fun onRequestSucceeded() {
            // Allowing state loss lets the dialog close even if the result arrives after the
            // fragment's state was saved.
            dismissAllowingStateLoss()
        }

        override fun onRequestFailed() {
            // The application context does not depend on the fragment still being attached when
            // the failure arrives.
            Toast.makeText(ApplicationDelegate.getContext(), R.string.universal_fail_to_connect_try_again, Toast.LENGTH_LONG).show()
            dismissAllowingStateLoss()
        }
    }
    //endregion Helper Methods
}
