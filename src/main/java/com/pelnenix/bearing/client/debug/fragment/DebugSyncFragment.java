/*
 * Debug screen for sync. Three switches store per-event sync preferences: notifications, logging
 * and error logging. Other buttons trigger a sync of a chosen type, show the last sync timestamps
 * in a dialog, reload the sync log list, and email the latest log. onViewCreated wires every
 * control from the inflated view in one pass. The log list is loaded on a thread pool and bound to
 * the view on the main thread when the load finishes.
 */
package com.pelnenix.bearing.client.debug.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.debug.util.Emailer;
import com.pelnenix.bearing.client.debug.util.SyncLogger;
import com.pelnenix.bearing.client.eventguide.sync.SynchronizationClient;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.OpenedEvent;
import com.pelnenix.util.testing.CCSyncTimeStampStore;
import com.pelnenix.util.testing.CalabashHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

public class DebugSyncFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_debug_sync, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each toggle setup reads its stored preference for the currently opened event before
        // attaching its listener.
        setupNotificationsToggle(view);
        setupLoggingToggle(view);
        setupErrorLoggingToggle(view);
        setupTriggerSyncButton(view);
        setupDisplayTimestampsButton(view);
        setupContentList();
        setupRefreshButton(view);
        setupEmailButton(view);
    }

    private void setupNotificationsToggle(View view) {
        // The oid is captured once here, so later switch changes are written under this oid even
        // if another event is opened afterwards.
        final String openEventOid = new OpenedEvent().getOid();
        boolean enabled = PreferencesHelper.areSyncNotificationsEnabled(openEventOid);
        final TextView text = view.findViewById(R.id.notifications_toggle_text);
        setupNotificationsToggleText(text, enabled);

        Switch notificationsToggle = view.findViewById(R.id.notifications_toggle);
        // Setting the checked state before the listener is attached means this initial call does
        // not write the preference back.
        notificationsToggle.setChecked(enabled);

        notificationsToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                PreferencesHelper.enableSyncNotifications(openEventOid, isChecked);
                setupNotificationsToggleText(text, isChecked);
            }
        });
    }

    /**
     * Picks the on or off label so the text always matches the switch state passed in.
     */
    private void setupNotificationsToggleText(TextView textView, boolean isChecked) {
        textView.setText(getString(
                isChecked ? R.string.debug_sync_notifications_toggle_on : R.string.debug_sync_notifications_toggle_off));
    }

    /**
     * Same pattern as the notifications toggle, backed by the sync logging preference.
     */
    private void setupLoggingToggle(View view) {
        final String openEventOid = new OpenedEvent().getOid();
        boolean enabled = PreferencesHelper.isSyncLoggingEnabled(openEventOid);
        final TextView text = view.findViewById(R.id.logging_toggle_text);
        setupLoggingToggleText(text, enabled);

        Switch loggingToggle = view.findViewById(R.id.logging_toggle);
        loggingToggle.setChecked(enabled);

        loggingToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                PreferencesHelper.enableSyncLogging(openEventOid, isChecked);
                setupLoggingToggleText(text, isChecked);
            }
        });
    }

    private void setupLoggingToggleText(TextView textView, boolean isChecked) {
        textView.setText(getString(
                isChecked ? R.string.debug_sync_logging_toggle_on : R.string.debug_sync_logging_toggle_off));
    }

    /**
     * Same pattern again, backed by the sync error logging preference.
     */
    private void setupErrorLoggingToggle(View view) {
        final String openEventOid = new OpenedEvent().getOid();
        boolean enabled = PreferencesHelper.isSyncErrorLoggingEnabled(openEventOid);
        final TextView text = view.findViewById(R.id.error_logging_toggle_text);
        setupErrorLoggingToggleText(text, enabled);

        Switch errorLoggingToggle = view.findViewById(R.id.error_logging_toggle);
        errorLoggingToggle.setChecked(enabled);

        errorLoggingToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                PreferencesHelper.enableSyncErrorLogging(openEventOid, isChecked);
                setupErrorLoggingToggleText(text, isChecked);
            }
        });
    }

    private void setupErrorLoggingToggleText(TextView textView, boolean isChecked) {
        textView.setText(getString(
                isChecked ? R.string.debug_sync_error_logging_toggle_on : R.string.debug_sync_error_logging_toggle_off));
    }

    private void setupTriggerSyncButton(View view) {
        Button triggerSyncButton = view.findViewById(R.id.trigger_sync_button);
        // The click handler reads the sync type spinner through this fragment's view.
        triggerSyncButton.setOnClickListener(new TriggerSyncClickListener(this));
    }

    /**
     * Adds a blank-line separator only when the message already has text, always appends the
     * label, and appends the value only if the key exists. With an empty message and a missing key
     * the result is just the label. getString is the only call that can throw.
     */
    private void buildMessageEntry(JSONObject json, StringBuilder message, String key, int messageId) throws JSONException {
        if (message.length() > 0) {
            message.append("\n\n");
        }
        message.append(getResources().getString(messageId));
        if (json.has(key)) {
            message.append(" ").append(json.getString(key));
        }
    }

    private void setupDisplayTimestampsButton(View view) {
        Button displayTimestampsButton = view.findViewById(R.id.display_timestamps_button);
        displayTimestampsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalabashHelper calabashHelper = CalabashHelper.getInstance(CCSyncTimeStampStore.getInstance());
                final JSONObject calabashTimestamps = calabashHelper.getSyncTimestamps();
                StringBuilder message = new StringBuilder();
                // The header makes the message non-empty, so every later entry is preceded by a
                // blank line.
                message.append("*** Note: All times are UTC ***");

                message.append("\n\n");

                try {
                    if (calabashTimestamps.has(CalabashHelper.CURRENT_TIMESTAMP)) {
                        message.append(getResources().getString(R.string.debug_sync_current_timestamp))
                                .append(" ").append(calabashTimestamps.getString(CalabashHelper.CURRENT_TIMESTAMP));
                    }

                    // Throws JSONException when the last-sync object is absent or not an object,
                    // which skips every entry below and jumps to the catch.
                    JSONObject lastSyncTimestamps = calabashTimestamps.getJSONObject(CalabashHelper.LAST_SYNC_TIMESTAMPS);
                    buildMessageEntry(lastSyncTimestamps, message, CalabashHelper.SYNC_AGGREGATE_INCREMENTAL, R.string.debug_sync_aggregate_timestamp);
                    buildMessageEntry(lastSyncTimestamps, message, CalabashHelper.SYNC_AGGREGATE_BIG, R.string.debug_sync_big_sync_timestamp);
                    buildMessageEntry(lastSyncTimestamps, message, CalabashHelper.SYNC_USER_AGGREGATE, R.string.debug_sync_user_aggregate_sync_timestamp);
                    buildMessageEntry(lastSyncTimestamps, message, CalabashHelper.SYNC_ATTENDEE, R.string.debug_sync_attendee_sync_timestamp);
                } catch (JSONException e) {
                    // On a parse failure, whatever was built is replaced with the full raw
                    // timestamp JSON text, so the dialog below still opens and shows that text.
                    message.replace(0, message.length(), calabashTimestamps.toString());
                    Toast.makeText(getContext(), "Failed to parse json - " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }

                // The dialog has a single neutral OK button that only dismisses it.
                final AlertDialog alert = new AlertDialog.Builder(getContext()).create();
                alert.setTitle(getResources().getString(R.string.debug_sync_display_timestamps_title));
                alert.setMessage(message.toString());
                alert.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alert.show();
            }
        });
    }

    /**
     * Fetches all log content off the main thread, then binds a fresh adapter in onPostExecute.
     * The refresh button calls this again to rebuild the list.
     */
    private void setupContentList() {
        (new AsyncTask<Void, Void, String[]>() {
            @Override
            protected String[] doInBackground(Void... params) {
                return SyncLogger.getSyncLogger().getAllContent();
            }

            @Override
            protected void onPostExecute(String[] content) {
                // A null result leaves whatever adapter the list already has untouched, and a view
                // destroyed while loading has no list to bind.
                if (content == null || DebugSyncFragment.this.getView() == null) return;

                final ListView list = DebugSyncFragment.this.getView().findViewById(R.id.list_logs);
                list.setAdapter(new ContentListAdapter(DebugSyncFragment.this.getContext(), content));
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Tapping a row shows that row's full text in a long toast.
                        Toast.makeText(DebugSyncFragment.this.getContext(), adapterView.getAdapter().getItem(i).toString(), Toast.LENGTH_LONG).show();
                    }
                });
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void setupRefreshButton(View view) {
        Button refresh = view.findViewById(R.id.refresh_logs_button);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the log content and replaces the list adapter.
                setupContentList();
            }
        });
    }

    private void setupEmailButton(View view) {
        Button email = view.findViewById(R.id.email_logs_button);
        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SyncLogger instance = SyncLogger.getSyncLogger();
                // Without a logger instance the click does nothing.
                if (instance == null) return;
                // Only the latest content is emailed, not every entry shown in the list.
                Emailer emailer = new Emailer("Debug Sync Logs", instance.getLastContent());
                try {
                    // The chooser lets the user pick a sending app. If none can handle the intent,
                    // ActivityNotFoundException is caught and a toast is shown.
                    startActivity(Intent.createChooser(emailer.getIntent(), "Send Debug Sync Logs..."));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getContext(), "No email clients installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Shows each log string in a one-line simple list row and makes the row's text selectable so
     * it can be copied.
     */
    class ContentListAdapter extends ArrayAdapter{
        public ContentListAdapter(Context context, String[] logs) {
            super(context, android.R.layout.simple_list_item_1, logs);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            // Only a TextView row is made selectable; any other view returned by the superclass is
            // passed through unchanged.
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                textView.setTextIsSelectable(true);
            }
            return view;
        }
    }

    /**
     * Click handler for the trigger-sync button. It maps the spinner's selected position to one of
     * three sync types and runs SyncTask with that type on the thread pool.
     */
    static class TriggerSyncClickListener implements View.OnClickListener {
        final DebugSyncFragment fragment;

        TriggerSyncClickListener(DebugSyncFragment fragment) {
            this.fragment = fragment;
        }

        public void onClick(View v) {
            Spinner spinner = this.fragment.getView().findViewById(R.id.sync_type_spinner);
            // The spinner's item order must match this array, since the selected position is used
            // directly as an index.
            CharSequence[] syncTypes = new CharSequence[] {
                    CalabashHelper.SYNC_AGGREGATE,
                    CalabashHelper.SYNC_ATTENDEE,
                    CalabashHelper.SYNC_USER_AGGREGATE
            };
            int choice = spinner.getSelectedItemPosition();
            final String chosenSyncType = syncTypes.length > choice ? syncTypes[choice].toString() : null;
            // Stops when no type was chosen, so no task is started.
            if (chosenSyncType == null || TextUtils.isEmpty(chosenSyncType)) return;

            new SyncTask(this, chosenSyncType).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Runs the sync type chosen on the debug sync screen for the selected event against the hub. The
     * event's debug switches apply to it: logging keeps every run in the sync log, error logging the
     * failed ones, and notifications toast the outcome.
     */
    static class SyncTask extends AsyncTask<Void, Void, Boolean> {
        final TriggerSyncClickListener clickHandler;
        final String chosenSyncType;
        private final String eventOid = Event.getSelectedEventOid();

        SyncTask(TriggerSyncClickListener clickHandler, String chosenSyncType) {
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
}
