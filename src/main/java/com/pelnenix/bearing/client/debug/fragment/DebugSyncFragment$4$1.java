/*
 * Runs the sync type chosen on the debug sync screen for the selected event against the hub. The
 * event's debug switches apply to it: logging keeps every run in the sync log, error logging the
 * failed ones, and notifications toast the outcome.
 */
package com.pelnenix.bearing.client.debug.fragment;

import android.os.AsyncTask;
import android.widget.Toast;

import com.pelnenix.bearing.client.debug.util.SyncLogger;
import com.pelnenix.bearing.client.eventguide.sync.SynchronizationClient;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.model.Event;

import java.util.Date;

class DebugSyncFragment$4$1 extends AsyncTask<Void, Void, Boolean> {
    final DebugSyncFragment$4 clickHandler;
    final String chosenSyncType;
    private final String eventOid = Event.getSelectedEventOid();

    DebugSyncFragment$4$1(DebugSyncFragment$4 clickHandler, String chosenSyncType) {
        this.clickHandler = clickHandler;
        this.chosenSyncType = chosenSyncType;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return SynchronizationClient.getInstance().sync(chosenSyncType, eventOid);
    }

    @Override
    protected void onPostExecute(Boolean success) {
        String outcome = chosenSyncType + " sync " + (success ? "succeeded" : "failed") + " for event " + eventOid + " at " + new Date();
        if (PreferencesHelper.isSyncLoggingEnabled(eventOid) || (!success && PreferencesHelper.isSyncErrorLoggingEnabled(eventOid))) {
            SyncLogger.getSyncLogger().log(outcome);
        }
        if (PreferencesHelper.areSyncNotificationsEnabled(eventOid) && clickHandler.fragment.getContext() != null) {
            Toast.makeText(clickHandler.fragment.getContext(), outcome, Toast.LENGTH_SHORT).show();
        }
    }
}
