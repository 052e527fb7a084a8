/*
 * Runs a name search over LaunchItem rows on every edit of the search field and rebuilds the list.
 * The results field and the list's names share positions, so a tapped row's position picks its
 * item.
 */
package com.pelnenix.bearing.client.eventguide.search;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.model.LaunchItem;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.navigation.access.AccessHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The event's search (nx://fullTextSearch): the event guide's items whose name holds the typed
 * text; a tap opens the item.
 */
public class FullTextSearchFragment extends Fragment {
    /**
     * Indexed the same as the names given to the adapter.
     */
    private final List<LaunchItem> results = new ArrayList<>();
    private ListView list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_full_text_search, container, false);
        list = view.findViewById(R.id.search_results);
        list.setOnItemClickListener((parent, row, position, id) -> {
            LaunchItem item = results.get(position);
            AccessHandler accessHandler = AccessHandler.get(getActivity());
            if (accessHandler != null) {
                // The app url is opened when set, else the dynamic url. The item is passed along,
                // and a tap does nothing without an access handler.
                accessHandler.handleAccessToView(TextUtils.isEmpty(item.getAppUrl()) ? item.getDynamicUrl() : item.getAppUrl(), item);
            }
        });
        ((EditText) view.findViewById(R.id.search_field)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                // The text is trimmed, so whitespace alone counts as empty.
                search(text.toString().trim());
            }
        });
        return view;
    }

    private void search(String terms) {
        results.clear();
        // Empty terms leave the results cleared and show an empty list.
        if (!terms.isEmpty()) {
            // Matches anywhere in the name: "key" becomes "%key%". The search's own launch item is
            // left out.
            results.addAll(SyncObject.findByCriteria(LaunchItem.class, "display_name LIKE ? AND app_url IS NOT 'nx://fullTextSearch'",
                    new String[]{"%" + terms + "%"}));
        }
        List<String> names = new ArrayList<>();
        for (LaunchItem item : results) {
            names.add(item.getDisplayName());
        }
        // Each search installs a new adapter built from the current names.
        list.setAdapter(new ArrayAdapter<>(requireContext(), R.layout.list_item_event, names));
    }
}
