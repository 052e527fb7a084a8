/*
 * Backs an expandable list with one group per section model and one child per row of that model.
 * Group views show the section titles, and child views come from the row binder. The constructor
 * drops null models and subscribes each kept one so a change it reports refreshes the list.
 * reloadModel and onStop reach every kept model, and getLaunchItem asks them in order.
 */
package com.pelnenix.bearing.client.eventguide.eventextras;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.model.LaunchItem;
import com.pelnenix.bearing.client.view.util.ColorSetter;

import java.util.ArrayList;
import java.util.List;

/**
 * The side menu's sections (the models given, in their order, without the missing ones) and their
 * rows.
 */
public class NavigationItemExpandableAdapter extends BaseExpandableListAdapter {
    private final NavigationItemViewBinder binder;
    private final List<NavigationItemsModel> models = new ArrayList<>();
    /**
     * Optional; when unset, group titles keep the layout's text color.
     */
    private ColorSetter colorSetter;

    public NavigationItemExpandableAdapter(NavigationItemViewBinder binder, NavigationItemsModel... models) {
        this.binder = binder;
        for (NavigationItemsModel model : models) {
            if (model != null) {
                // Because null entries are skipped, group positions count only kept models: given
                // home, null, guide, the guide section is group one.
                model.setOnChange(this::notifyDataSetChanged);
                this.models.add(model);
            }
        }
    }

    public void setColorSetter(ColorSetter colorSetter) {
        this.colorSetter = colorSetter;
    }

    public void reloadModel() {
        for (NavigationItemsModel model : models) {
            model.reload();
        }
        notifyDataSetChanged();
    }

    public void onStop() {
        for (NavigationItemsModel model : models) {
            model.onStop();
        }
    }

    /**
     * @return whether the group starts expanded
     */
    public boolean isGroupExpanded(int group) {
        return models.get(group).isExpandedByDefault();
    }

    public LaunchItem getLaunchItem(String oid) {
        for (NavigationItemsModel model : models) {
            // The first model that knows the oid wins; the result is null if none does.
            LaunchItem item = model.getLaunchItem(oid);
            if (item != null) {
                return item;
            }
        }
        return null;
    }

    @Override
    public int getGroupCount() {
        return models.size();
    }

    @Override
    public int getChildrenCount(int group) {
        return models.get(group).getCount();
    }

    @Override
    public Object getGroup(int group) {
        return models.get(group);
    }

    @Override
    public Object getChild(int group, int child) {
        return models.get(group).get(child);
    }

    @Override
    public long getGroupId(int group) {
        // Ids are plain positions and not stable, as hasStableIds reports, so they shift when
        // sections or rows move.
        return group;
    }

    @Override
    public long getChildId(int group, int child) {
        return child;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int group, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled view is reused as it is, so the root of the group layout must be a TextView.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.list_group_event_extras, parent, false));
        view.setText(models.get(group).getTitle());
        // Each bind reapplies the setter's color; without a setter the view's current color is
        // left alone.
        if (colorSetter != null) {
            view.setTextColor(colorSetter.getIconLabelColor());
        }
        return view;
    }

    @Override
    public View getChildView(int group, int child, boolean isLastChild, View convertView, ViewGroup parent) {
        // Whether convertView is reused is left to the binder.
        return binder.bind(convertView, parent, models.get(group).get(child));
    }

    @Override
    public boolean isChildSelectable(int group, int child) {
        return true;
    }
}
