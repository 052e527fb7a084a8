/*
 * Shows a titleless dialog whose layout is data-bound to a LoginPromptViewModel built from the
 * fragment arguments. When the view is torn down because the dialog is really going away, not for
 * a configuration change, the view model's onDestroy receives the activity's event guide
 * controller.
 */
package com.pelnenix.bearing.client.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.databinding.LoginPromptBinding;

public class LoginPromptFragment extends DialogFragment {

    public static final String TAG = LoginPromptFragment.class.getSimpleName();

    private LoginPromptViewModel viewModel;
    private LoginPromptBinding binding;

    public LoginPromptFragment() {
        setStyle(STYLE_NO_TITLE, R.style.cc_Bearing);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments viewModel stays null, so the binding gets null and onDestroyView
            // skips cleanup.
            viewModel = new LoginPromptViewModel(getArguments());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        binding = LoginPromptBinding.inflate(inflater, container, /* attachToRoot= */ false);
        binding.setViewModel(viewModel);
        binding.getRoot().setFocusableInTouchMode(true);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // Skipped while the activity is changing configuration, so cleanup happens only when the
        // view is going away for good.
        if (getActivity() != null && !getActivity().isChangingConfigurations()) {
            if (viewModel != null) {
                viewModel.onDestroy(viewModel.getEventGuideController(getActivity()));
            }
        }
        super.onDestroyView();
    }
}
