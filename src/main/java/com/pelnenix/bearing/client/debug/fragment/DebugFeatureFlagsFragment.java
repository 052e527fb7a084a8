/*
 * A debug screen for overriding feature flags. A master switch turns DebugApplicationSettings'
 * override mode on or off. Below it, one checkbox per name in debugFeatureNames shows and sets
 * that feature's override value. Each toggle goes straight to the DebugApplicationSettings
 * setters, and the Save button calls save() and confirms with a toast.
 */
package com.pelnenix.bearing.client.debug.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.DebugApplicationSettings;

public class DebugFeatureFlagsFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_debug_feature_flags, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Switch featureFlagsSwitch = view.findViewById(R.id.switch_feature_flags);
        // The initial state is set before the listener is attached, so showing the current value
        // writes nothing back.
        featureFlagsSwitch.setChecked(DebugApplicationSettings.getOverrideFlags());
        featureFlagsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                DebugApplicationSettings.setOverrideFlags(isChecked);
            }
        });

        LinearLayout container = view.findViewById(R.id.container_feature_flags);
        // Checkboxes are built in code, one per name in debugFeatureNames order, and each listener
        // captures its own featureName.
        for (String featureName : DebugApplicationSettings.debugFeatureNames) {
            CheckBox checkBox = new CheckBox(getActivity());
            checkBox.setText(featureName);
            // As with the switch, the checked state is set before the listener, so building the
            // list triggers no overrides.
            checkBox.setChecked(DebugApplicationSettings.isOverriddenFeatureEnabled(featureName));
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    DebugApplicationSettings.overrideFeatureFlag(featureName, isChecked);
                }
            });
            container.addView(checkBox);
        }

        Button save = view.findViewById(R.id.button_feature_flags);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggles above only call the setters; this click is where save is called,
                // followed by the confirmation toast.
                DebugApplicationSettings.save();
                Toast.makeText(getActivity(), getResources().getString(R.string.toast_feature_flags),Toast.LENGTH_SHORT).show();
            }
        });
    }
}
