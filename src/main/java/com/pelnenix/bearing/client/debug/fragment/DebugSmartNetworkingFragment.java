/*
 * Debug screen for smart networking scans. One click listener, switching on the clicked view's id,
 * handles six buttons, and a keyboard search action on the oid field looks up an attendee. View
 * references are stored in fields during onViewCreated, so the button handlers null-check them
 * before use. A task receiving this fragment is started right after the scan-data spinner is
 * found. The attendee lookup reads a list kept in a field.
 */
package com.pelnenix.bearing.client.debug.fragment;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.model.Attendee;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.SyncObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class DebugSmartNetworkingFragment extends Fragment {

    /**
     * Entries are read back as strings of the form oid,hash. loadScanData stops unless the
     * selected entry splits into exactly two parts.
     */
    Spinner spinner;
    /**
     * Signal strength input; loadScanData accepts only whole numbers from -100 to 0 inclusive.
     */
    EditText scanStrengthEditText;
    TextView scanDataTextView;
    TextView matchedAttendeeTextView;
    /**
     * Searched by reverseLookupAttendeeByOid, which iterates it directly, so it must be non-null
     * before the search action fires.
     */
    List<Attendee> attendees;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_debug_menu, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // One listener serves every button and picks the action by view id. Ids whose case only
        // breaks, and unknown ids, do nothing.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.debug_bluetooth_settings:
                        break;
                    case R.id.debug_toggle_smart_networking:
                        toggleSmartNetworking();
                        break;
                    case R.id.debug_update_scan_interval:
                        break;
                    case R.id.debug_send_scan_data:
                        sendScanData();
                        break;
                    case R.id.debug_load_scan_data:
                        loadScanData(v);
                        break;
                    case R.id.debug_clear_scan_data:
                        clearScanData();
                        break;
                    default:
                        break;
                }
            }
        };
        view.findViewById(R.id.debug_bluetooth_settings).setOnClickListener(onClickListener);
        view.findViewById(R.id.debug_toggle_smart_networking).setOnClickListener(onClickListener);
        view.findViewById(R.id.debug_update_scan_interval).setOnClickListener(onClickListener);
        view.findViewById(R.id.debug_send_scan_data).setOnClickListener(onClickListener);
        view.findViewById(R.id.debug_load_scan_data).setOnClickListener(onClickListener);
        view.findViewById(R.id.debug_clear_scan_data).setOnClickListener(onClickListener);

        spinner = view.findViewById(R.id.debug_scan_data_chooser);
        // Runs after spinner is assigned, passing this fragment to LoadScanOptionsTask.
        initScanOptions();

        scanStrengthEditText = view.findViewById(R.id.debug_scan_strength);
        scanDataTextView = view.findViewById(R.id.debug_scan_data);
        matchedAttendeeTextView = view.findViewById(R.id.debug_attendee_found_name);
        EditText attendeeOidEditText = view.findViewById(R.id.debug_attendee_oid);
        attendeeOidEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action triggers the lookup. Returning true consumes it, while
                // false leaves other editor actions to their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    reverseLookupAttendeeByOid(v);
                    return true;
                }
                return false;
            }
        });
    }

    private void initScanOptions() {
        new LoadScanOptionsTask(this).execute();
    }

    public void toggleSmartNetworking() {
        Event selectedEvent = Event.getSelectedEvent();
        // Without a selected event the user only gets a toast; nothing is saved or reselected.
        if (selectedEvent == null) {
            Toast.makeText(getActivity(), "no selected event!", Toast.LENGTH_SHORT).show();
            return;
        }

        // Adds smart networking to the event's features, or removes it when it is there.
        String smartNetworking = Event.Feature.SMART_NETWORKING.name().toLowerCase(Locale.US);
        String features = selectedEvent.getFeatures() != null ? selectedEvent.getFeatures() : "";
        List<String> enabled = new ArrayList<>(Arrays.asList(TextUtils.split(features, ",")));
        if (!enabled.remove(smartNetworking)) {
            enabled.add(smartNetworking);
        }
        selectedEvent.setFeatures(TextUtils.join(",", enabled));
        // A failed save drops the unsaved change and leaves the selection as it was.
        try {
            selectedEvent.save();
        } catch (Exception e) {
            Toast.makeText(getActivity(), "event not saved!", Toast.LENGTH_SHORT).show();
            Event.refresh();
            return;
        }

        Event.setSelectedEvent(selectedEvent);
    }

    /**
     * Sending only empties the scan data text, through clearScanData.
     */
    public void sendScanData() {
        clearScanData();
    }

    public void loadScanData(View view) {
        if (spinner == null || scanStrengthEditText == null || scanDataTextView == null) return;

        String oidAndHash = (String) spinner.getSelectedItem();
        if (oidAndHash == null) return;
        // For example "1234,abcd" gives two parts and continues, while "1234" or "a,b,c" returns.
        // "1234," also returns, because split drops the trailing empty string.
        String[] oidAndHashParts = oidAndHash.split(",");
        if (oidAndHashParts.length != 2) return;

        Editable strength = scanStrengthEditText.getText();
        if (strength == null || strength.toString().isEmpty()) {
            Toast.makeText(view.getContext(), "Scan strength is required!", Toast.LENGTH_SHORT).show();
            return;
        }
        int strengthNum;
        try {
            strengthNum = Integer.parseInt(strength.toString());
        } catch (NumberFormatException e) {
            // A value that is no whole number, such as a lone "-", is out of range as well.
            strengthNum = Integer.MIN_VALUE;
        }
        // Only values from -100 to 0 pass: -65 continues, while 5 or -120 shows a toast and
        // returns.
        if (strengthNum > 0 || strengthNum < -100) {
            Toast.makeText(view.getContext(), "Scan strength must be between 0 and -100", Toast.LENGTH_SHORT).show();
            return;
        }
    }

    public void clearScanData() {
        if (scanDataTextView == null) return;
        scanDataTextView.setText("");
    }

    /**
     * Receives the oid text field from the editor listener and compares its text with each
     * attendee's oid.
     */
    public void reverseLookupAttendeeByOid(View attendeeOidView) {
        boolean found = false;
        String attendeeOid = ((TextView) attendeeOidView).getText().toString();

        // The loop does not stop at a match, so with duplicate oids the last matching attendee's
        // name is the one shown.
        for (Attendee attendee : attendees) {
            if (attendee.getOid().equals(attendeeOid)) {
                found = true;
                matchedAttendeeTextView.setText(attendee.fullNameWithSuffix());
            }
        }

        // When nothing matches, the previously shown name stays in place and only a toast reports
        // the oid.
        if (!found) {
            Toast.makeText(getActivity(), String.format("attendee not found for oid %s", attendeeOid), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads the selected event's attendees for the smart networking screen: the attendee list for the
     * oid lookup, and one "oid,hash" scan-data entry per attendee for the spinner.
     */
    static class LoadScanOptionsTask extends AsyncTask<Void, Void, List<Attendee>> {
        final DebugSmartNetworkingFragment fragment;

        LoadScanOptionsTask(DebugSmartNetworkingFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        protected List<Attendee> doInBackground(Void... params) {
            return SyncObject.findByCriteria(Attendee.class, null, null);
        }

        @Override
        protected void onPostExecute(List<Attendee> attendees) {
            fragment.attendees = attendees;
            if (fragment.getActivity() == null || fragment.spinner == null) {
                return;
            }
            List<String> scanData = new ArrayList<>();
            for (Attendee attendee : attendees) {
                scanData.add(attendee.getOid() + "," + Integer.toHexString(attendee.getOid().hashCode()));
            }
            fragment.spinner.setAdapter(new ArrayAdapter<>(fragment.getActivity(), android.R.layout.simple_spinner_item, scanData));
            fragment.spinner.setOnItemSelectedListener(new ScanDataSelectedListener(this));
        }
    }

    /**
     * Spinner selection listener holding a reference to the scan-options task. Each selection turns
     * the text of the spinner's first child black, and clearing the selection does nothing.
     */
    static class ScanDataSelectedListener implements AdapterView.OnItemSelectedListener {
        final LoadScanOptionsTask scanOptionsTask;

        ScanDataSelectedListener(LoadScanOptionsTask scanOptionsTask) {
            this.scanOptionsTask = scanOptionsTask;
        }

        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Skips recoloring when the spinner has no child views, so a missing child is never cast.
            if (parent.getChildCount() != 0) {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
            }
        }

        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

}
