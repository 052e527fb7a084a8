/*
 * Diagnostic tools list screen. The list model is built from the user's app-level admin flag and
 * the environment string. A local broadcast receiver refreshes the list on sync start, success and
 * failure, and it is only registered between onStart and onStop. Item clicks either open the
 * item's nx url or run an action chosen by matching the item's title against string resources.
 */
package com.pelnenix.bearing.client.debug.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.debug.list.DiagnosticToolsListAdapter;
import com.pelnenix.bearing.client.debug.list.DiagnosticToolsListModel;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.eventguide.sync.SynchronizationClient;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.util.CrashReporter;
import com.pelnenix.util.ErrorTracker;

/** This fragment controls the Diagnostic Tools page displaying the current diagnostic options list. */
public class DiagnosticFragment extends ListFragment {

	/**
	 * Created anew in every onStart and unregistered in onStop. The field keeps the latest
	 * instance so the two calls refer to the same object.
	 */
	private BroadcastReceiver receiver;
	private DiagnosticToolsListModel diagnosticToolModel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.diagnostic_tool_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		boolean isAppAdmin = User.getInstance().isAdminAtAppLevel();
		// The model receives the admin flag and the environment string; the adapter is built on
		// top of it.
		diagnosticToolModel = new DiagnosticToolsListModel(getActivity(), isAppAdmin, getString(R.string.cc_environment));
		setListAdapter(new DiagnosticToolsListAdapter(getActivity(), diagnosticToolModel));
	}

	@Override
	public void onStart() {
		super.onStart();
		if (getActivity() != null) {
			getActivity().setTitle(R.string.diagnostic_tools_title);
		}
		// Paired with the unregister in onStop, so list refreshes only happen while the fragment
		// is started.
		registerLocalBroadcastListener();
	}

	@Override
	public void onStop() {
		super.onStop();
		unregisterLocalBroadcastListener();
	}

	private void registerLocalBroadcastListener() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Ignores broadcasts unless the adapter is an ArrayAdapter. Otherwise
				// notifyDataSetChanged makes the list re-read and redraw its rows.
				if (!(getListAdapter() instanceof ArrayAdapter)) {
					return;
				}
				((ArrayAdapter<?>) getListAdapter()).notifyDataSetChanged();
			}
		};

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.pelnenix.synchronizationClient.started");
		intentFilter.addAction("com.pelnenix.synchronizationClient.success");
		intentFilter.addAction("com.pelnenix.synchronizationClient.failed");

		LocalBroadcastManager localBroadcastManager =
				LocalBroadcastManager.getInstance(ApplicationDelegate.getContext());
		if (localBroadcastManager != null) {
			localBroadcastManager.registerReceiver(receiver, intentFilter);
		}
	}

	private void unregisterLocalBroadcastListener() {
		// Guards the case where onStop runs before any receiver was created.
		if (receiver != null) {
			LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).unregisterReceiver(receiver);
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		DiagnosticToolsListModel.DiagnosticToolsListItem item = ((DiagnosticToolsListModel.DiagnosticToolsListItem) getListAdapter().getItem(position));

		// Items with an nx url always navigate, forwarding the fragment arguments as extras. All
		// other items are matched by exact title against string resources, so changing a resource
		// string changes which branch runs.
		if (!TextUtils.isEmpty(item.getNxUrl())) {
			Intent intent = (new IntentBuilder()).buildBaseActivityIntentFromNxUrl(getActivity(), item.getNxUrl());
			if (getArguments() != null) {
				intent.putExtras(getArguments());
			}
			startActivity(intent);

		} else if (item.getTitle().equals(getString(R.string.diagnostic_tools_debug_additions_crash_app))) {
			// simulate a crash to test crash reporting
			ErrorTracker.simulateCrash();
		}  else if (item.getTitle().equals(getString(R.string.diagnostic_tools_admin_tools_big_sync))) {
			// The database redownload starts only when the hosting activity supplies an active
			// event with a non-empty database url; otherwise the click does nothing.
			if (getActivity() instanceof ActiveEventHelper.IActiveEventContext) {
				Event event = ((ActiveEventHelper.IActiveEventContext) getActivity()).getActiveEvent();
				if (event != null && !TextUtils.isEmpty(event.getDatabaseUrl())) {
					SynchronizationClient.getInstance().forceRedownloadDatabase(event.getDatabaseUrl());
				}
			}
		} else if (item.getTitle().equals(getString(R.string.diagnostic_tools_app_info_send_crash_report))) {
            CrashReporter.getInstance().sendCrashReportViaEmail();
		} else if (item.getTitle().equals(getString(R.string.diagnostic_tools_debug_other_disable_screenshots))) {
        	// Stores the preference and then retitles the item to the enable label. The next tap
        	// therefore reaches the enable branch, and the adapter refresh redraws the new title.
        	PreferencesHelper.setIsScreenshotEnabledOnSecureWindow(false);
			Toast.makeText(getActivity(), getString(R.string.toast_disable_screenshots), Toast.LENGTH_SHORT).show();
			item.setTitle(getString(R.string.diagnostic_tools_debug_other_enable_screenshots));
			((DiagnosticToolsListAdapter)l.getAdapter()).notifyDataSetChanged();
		} else if (item.getTitle().equals(getString(R.string.diagnostic_tools_debug_other_enable_screenshots))) {
			// Mirror of the disable branch: stores true and retitles the item back to the disable
			// label.
			PreferencesHelper.setIsScreenshotEnabledOnSecureWindow(true);
			Toast.makeText(getActivity(), getString(R.string.toast_enable_screenshots), Toast.LENGTH_SHORT).show();
			item.setTitle(getString(R.string.diagnostic_tools_debug_other_disable_screenshots));
			((DiagnosticToolsListAdapter)l.getAdapter()).notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The model is dropped with the view and rebuilt in the next onViewCreated.
		diagnosticToolModel = null;
	}
}
