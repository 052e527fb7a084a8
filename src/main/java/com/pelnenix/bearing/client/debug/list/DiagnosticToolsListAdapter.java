package com.pelnenix.bearing.client.debug.list;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.pelnenix.bearing.R;

/**
 * Shows the model's rows by title; a retitled row shows its new title on the next redraw.
 */
public class DiagnosticToolsListAdapter extends ArrayAdapter<DiagnosticToolsListModel.DiagnosticToolsListItem> {

    public DiagnosticToolsListAdapter(Context context, DiagnosticToolsListModel model) {
        super(context, R.layout.simple_list_item, model.getItems());
    }
}
