/*
 * Shows one list of travel reservation rows, flights or hotels, under a header line with the last
 * update time. newInstance stores the rows and the timestamp in the fragment arguments under
 * "items" and "lastUpdatedAt". setupDataSource reads those same keys back from its parameters.
 * onViewCreated hands over to the base class's setupDataSourceWithParameters once the view exists.
 */
package com.pelnenix.bearing.client.eventguide.traveldata.view.fragment;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.global.controller.ABaseListViewFragment;

import java.util.ArrayList;

/**
 * One page of the travel data tabs: the list of the user's flights or of the user's hotels, with
 * the time the reservations were last updated above it.
 */
public class TravelDataFragment extends ABaseListViewFragment {

    public static TravelDataFragment newInstance(ArrayList<Bundle> items, long lastUpdatedAt) {
        TravelDataFragment fragment = new TravelDataFragment();
        Bundle args = new Bundle();
        // Bundle is Parcelable, so the whole row list fits in the arguments, which the framework
        // keeps when the fragment is recreated.
        args.putParcelableArrayList("items", items);
        args.putLong("lastUpdatedAt", lastUpdatedAt);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupDataSourceWithParameters();
    }

    @Override
    protected void setupDataSource(Bundle parameters) {
        // The header is built in code rather than inflated. Passing false as the last argument of
        // addHeaderView makes it unselectable, so it does not react like a row.
        TextView updated = new TextView(getContext());
        // The timestamp is treated as epoch milliseconds; a value of 0, as when nothing was
        // loaded, formats as the start of the epoch.
        updated.setText(getString(R.string.travel_data_last_updated, DateUtils.formatDateTime(getContext(),
                parameters.getLong("lastUpdatedAt"), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME)));
        getListView().addHeaderView(updated, null, false);

        ArrayList<Bundle> items = parameters.getParcelableArrayList("items");
        // simple_list_item_2 has text1 and text2. The base getView fills text1 with the item's
        // toString, and the override then replaces both texts.
        setListAdapter(new ArrayAdapter<Bundle>(getContext(), android.R.layout.simple_list_item_2, android.R.id.text1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                Bundle item = getItem(position);
                // A row counts as a flight when the key exists, even with a null value, since the
                // loader puts every column of a row. Any other row is shown as a hotel.
                boolean flight = item.containsKey("flight_number");
                ((TextView) row.findViewById(android.R.id.text1)).setText(flight
                        ? getString(R.string.travel_data_flight_row, item.getString("airline"), item.getString("flight_number"))
                        : item.getString("hotel_name"));
                ((TextView) row.findViewById(android.R.id.text2)).setText(flight
                        ? getString(R.string.travel_data_flight_details, item.getString("departure_airport"), item.getString("arrival_airport"), item.getString("departure_time"))
                        : getString(R.string.travel_data_hotel_details, item.getString("check_in"), item.getString("check_out")));
                return row;
            }
        });
    }
}
