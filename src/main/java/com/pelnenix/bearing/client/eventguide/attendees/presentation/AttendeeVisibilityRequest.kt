package com.pelnenix.bearing.client.eventguide.attendees.presentation

import com.pelnenix.bearing.client.account.AuthenticationHelper
import com.pelnenix.bearing.client.global.service.HubError
import com.pelnenix.bearing.client.model.User
import com.pelnenix.bearing.net.httpclient.CompassHttpClient
import com.pelnenix.util.CCLogger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

import kotlin.concurrent.thread

/**
 * Shows or hides the user on an event's attendee list: tells the hub
 * (POST events/<eventOid>/attendee_visibility) and, once it has taken it, saves it on the user.
 */
class AttendeeVisibilityRequest(private val eventOid: String, private val callback: IAttendeeVisibilityCallback) {

    interface IAttendeeVisibilityCallback {
        fun onRequestStart()
        fun onRequestSucceeded()
        fun onRequestFailed()
    }

    /**
     * Sends the change in the scope; the callback hears of it on the scope's (main) thread.
     */
    fun toggleShowOnAttendeeList(show: Boolean, scope: CoroutineScope): Job = scope.launch {
        callback.onRequestStart()
        if (withContext(Dispatchers.IO) { send(eventOid, show) }) {
            callback.onRequestSucceeded()
        } else {
            callback.onRequestFailed()
        }
    }

    companion object {
        private const val TAG = "AttendeeVisibilityRequest"

        /**
         * Makes the user visible on the event's attendee list, in the background.
         */
        @JvmStatic
        fun makeAttendeeVisibleInList(eventOid: String) {
            thread(name = TAG) { send(eventOid, true) }
        }

        private fun send(eventOid: String, show: Boolean): Boolean = try {
            val body = JSONObject().put("ident", User.getInstance().ident).put("visible", show).toString()
            CompassHttpClient.getInstance().request("POST", "events/$eventOid/attendee_visibility",
                AuthenticationHelper.authorizationHeaders(), body.toByteArray())
            User.getInstance().setVisibleOnAttendeeList(eventOid, show)
            true
        } catch (error: HubError) {
            CCLogger.error(TAG, "send", "The hub did not take the visibility", error)
            false
        }
    }
}
