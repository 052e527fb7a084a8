/*
 * Binds the login prompt layout. The constructor finds the title, message and two buttons, and
 * setViewModel stores the view model and applies its title and message at once. The buttons look
 * up the view model when clicked, so clicks made before a view model is set do nothing. No
 * observable fields are tracked, so the text changes only on setViewModel or invalidateAll.
 */
package com.pelnenix.bearing.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.account.LoginPromptViewModel;

/**
 * Binding of the layout login_prompt: the title and message of the view model; the buttons call
 * its actions.
 */
public class LoginPromptBinding extends ViewDataBinding {

    public final TextView title;
    public final TextView message;
    public final Button logInButton;
    public final Button notNowButton;

    private LoginPromptViewModel viewModel;
    private boolean dirty;

    private LoginPromptBinding(View root) {
        // Zero local field ids, matching onFieldChange, which never asks for a rebind.
        super((DataBindingComponent) null, root, 0);
        title = root.findViewById(R.id.login_prompt_title);
        message = root.findViewById(R.id.login_prompt_message);
        logInButton = root.findViewById(R.id.login_prompt_log_in);
        notNowButton = root.findViewById(R.id.login_prompt_not_now);
        logInButton.setOnClickListener(view -> {
            if (viewModel != null) {
                viewModel.onLogInClicked(view);
            }
        });
        notNowButton.setOnClickListener(view -> {
            if (viewModel != null) {
                viewModel.onNotNowClicked(view);
            }
        });
        setRootTag(root);
    }

    public static LoginPromptBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new LoginPromptBinding(inflater.inflate(R.layout.login_prompt, parent, attachToParent));
    }

    public void setViewModel(LoginPromptViewModel viewModel) {
        this.viewModel = viewModel;
        dirty = true;
        // Runs the bindings now instead of on the next frame, so the text is right as soon as this
        // returns.
        executePendingBindings();
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // No variables are accepted by id; setViewModel is the only way to supply the view model.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        dirty = false;
        // A null view model clears both texts.
        title.setText(viewModel != null ? viewModel.getTitle() : null);
        message.setText(viewModel != null ? viewModel.getMessage() : null);
    }

    @Override
    public void invalidateAll() {
        dirty = true;
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return dirty;
    }
}
