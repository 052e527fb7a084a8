/*
 * Debug screen for push notifications. Buttons enable or disable push through
 * NotificationSyncHelper, reset or delete the push registration through a
 * PushNotificationRecoveryManager, and print the device token. Each action appends a line to a log
 * TextView, and the whole log can be copied to the clipboard.
 */
package com.pelnenix.bearing.client.debug.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.notifications.NotificationSyncHelper;
import com.pelnenix.bearing.client.notifications.push.PushNotificationRecoveryManager;

public class DebugPushNotificationsFragment extends ListFragment {
    private TextView textView;
    private PushNotificationRecoveryManager recoveryManager = new PushNotificationRecoveryManager();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The ListFragment's own view is added as the last child of the inflated layout, after
        // that layout's buttons and log.
        LinearLayout linearLayout = (LinearLayout)inflater.inflate(R.layout.view_debug_push_notifications, container, false);
        linearLayout.addView(view);
        return linearLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The log view is shared by appendText and copy, and it is assigned here, so neither of
        // them may run before onViewCreated.
        textView = view.findViewById(R.id.push_text);
        Button enableButton = view.findViewById(R.id.enable_push);
        enableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NotificationSyncHelper.enablePushNotifications(true);
                appendText("enabled");
            }
        });
        Button disableButton = view.findViewById(R.id.disable_push);
        disableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NotificationSyncHelper.enablePushNotifications(false);
                appendText("disabled");
            }
        });

        Button resetButton = view.findViewById(R.id.force_refresh);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recoveryManager.resetPushRegistration(getContext());
                // The log line records only that a reset was requested; the new token arrives
                // later and is read with the get-token button.
                appendText("Resetting...give it a second before expecting a new FCM Token");
            }
        });

        Button copyButton = view.findViewById(R.id.copy);
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copy();
            }
        });
        Button deleteButton = view.findViewById(R.id.delete_instance);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The log line is written as soon as the call returns, without waiting for any
                // result from the deletion.
                recoveryManager.deleteInstanceIdNotOnMainThread();
                appendText("InstanceId deleted...give it a second...");
            }
        });

        Button getTokenButton = view.findViewById(R.id.get_token);
        getTokenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getToken();
            }
        });
    }

    /**
     * Copies the whole log, not just its last line, and returns silently if the clipboard service
     * is unavailable.
     */
    private void copy() {
        ClipboardManager clipboard = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        if(null == clipboard){
            return;
        }
        ClipData clip = ClipData.newPlainText("text", textView.getText());
        clipboard.setPrimaryClip(clip);
    }

    private void appendText(String text){
        // Each entry ends with a newline, so the log reads one action per line.
        textView.append(text + "\n");
    }
    @Override
    public void onStart() {
        super.onStart();
        // getActivity returns null when the fragment is not attached, and the title is then left
        // unchanged.
        if(null != getActivity()) {
            getActivity().setTitle(R.string.debug_push_title);
        }

    }

    public void getToken(){
        // The token for the ANDROID platform is read again on every press rather than cached.
        appendText("Token: " + NotificationSyncHelper.getDeviceToken(NotificationSyncHelper.NotificationPlatform.ANDROID));
    }
}
