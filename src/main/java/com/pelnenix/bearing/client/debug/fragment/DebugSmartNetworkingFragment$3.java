/*
 * Loads the selected event's attendees for the smart networking screen: the attendee list for the
 * oid lookup, and one "oid,hash" scan-data entry per attendee for the spinner.
 */
package com.pelnenix.bearing.client.debug.fragment;

import android.os.AsyncTask;
import android.widget.ArrayAdapter;

import com.pelnenix.bearing.client.model.Attendee;
import com.pelnenix.bearing.client.model.SyncObject;

import java.util.ArrayList;
import java.util.List;

class DebugSmartNetworkingFragment$3 extends AsyncTask<Void, Void, List<Attendee>> {
    final DebugSmartNetworkingFragment fragment;

    DebugSmartNetworkingFragment$3(DebugSmartNetworkingFragment fragment) {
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
        fragment.spinner.setOnItemSelectedListener(new DebugSmartNetworkingFragment$3$1(this));
    }
}
