/*
 * Spinner selection listener holding a reference to the scan-options task. Each selection turns
 * the text of the spinner's first child black, and clearing the selection does nothing.
 */
package com.pelnenix.bearing.client.debug.fragment;

import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

class DebugSmartNetworkingFragment$3$1 implements AdapterView.OnItemSelectedListener {
    final DebugSmartNetworkingFragment$3 scanOptionsTask;

    DebugSmartNetworkingFragment$3$1(DebugSmartNetworkingFragment$3 scanOptionsTask) {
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
