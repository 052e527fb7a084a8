/*
 * Click handler for the trigger-sync button. It maps the spinner's selected position to one of
 * three sync types and runs DebugSyncFragment$4$1 with that type on the thread pool.
 */
package com.pelnenix.bearing.client.debug.fragment;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.Spinner;

import com.pelnenix.bearing.R;
import com.pelnenix.util.testing.CalabashHelper;

class DebugSyncFragment$4 implements View.OnClickListener {
    final DebugSyncFragment fragment;

    DebugSyncFragment$4(DebugSyncFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        Spinner spinner = (Spinner) this.fragment.getView().findViewById(R.id.sync_type_spinner);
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

        new DebugSyncFragment$4$1(this, chosenSyncType).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
