/*
 * Adapts a SideNavSettingsModel to a list. Each row is one TextView showing the setting's title
 * string, and the row id is the setting's action id, so a click listener receiving the id gets the
 * action.
 */
package com.pelnenix.bearing.client.eventguide.eventextras;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelnenix.bearing.R;

/**
 * Shows the settings rows of the side menu.
 */
public class SideNavSettingsAdapter extends BaseAdapter {
    private final Context context;
    private final SideNavSettingsModel model;

    public SideNavSettingsAdapter(Context context, SideNavSettingsModel model) {
        this.context = context;
        this.model = model;
    }

    @Override
    public int getCount() {
        // The model is read live, so after model.reload the owner must call notifyDataSetChanged
        // for the list to pick up the new rows.
        return model.size();
    }

    @Override
    public Object getItem(int position) {
        return model.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The action is an R.id value, widened to long.
        return model.get(position).getAction();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflated layout's root must be a TextView, or this cast fails.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.list_item_side_nav_setting, parent, false));
        view.setText(model.get(position).getTitle());
        // The colour is set on every bind, so recycled rows all look alike.
        view.setTextColor(ContextCompat.getColor(context, R.color.nav_bar_text));
        return view;
    }
}
