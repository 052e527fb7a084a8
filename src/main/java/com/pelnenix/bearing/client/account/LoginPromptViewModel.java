/*
 * Backs the login prompt dialog. Title and message are read once from the fragment arguments. Both
 * click handlers find the host activity from the clicked view and dismiss the prompt found under
 * LoginPromptFragment.TAG. Log In then opens the sign-in page without finishing the host or
 * clearing its task. onDestroy tells an EventGuideController host that the prompt has closed.
 */
package com.pelnenix.bearing.client.account;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.View;

import androidx.databinding.BaseObservable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.pelnenix.bearing.client.eventguide.controller.EventGuideController;

/**
 * The content and actions of the login prompt (layout login_prompt): arguments "title" and
 * "message"; Log In opens the sign-in page, Not Now closes the prompt.
 */
public class LoginPromptViewModel extends BaseObservable {

    public static final String ARG_TITLE = "title";
    public static final String ARG_MESSAGE = "message";

    private final String title;
    private final String message;

    public LoginPromptViewModel(Bundle arguments) {
        // The arguments must not be null; a missing key leaves the field null.
        title = arguments.getString(ARG_TITLE);
        message = arguments.getString(ARG_MESSAGE);
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public void onLogInClicked(View view) {
        FragmentActivity activity = activityOf(view);
        dismiss(activity);
        AuthenticationHelper.redirectActivityToLoginPage(activity, false, false);
    }

    public void onNotNowClicked(View view) {
        dismiss(activityOf(view));
    }

    public EventGuideController getEventGuideController(FragmentActivity activity) {
        return activity instanceof EventGuideController ? (EventGuideController) activity : null;
    }

    public void onDestroy(EventGuideController controller) {
        if (controller != null) {
            controller.onLoginPromptClosed();
        }
    }

    private static void dismiss(FragmentActivity activity) {
        // A prompt that is already gone from the fragment manager is skipped.
        DialogFragment prompt = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(LoginPromptFragment.TAG);
        if (prompt != null) {
            prompt.dismiss();
        }
    }

    private static FragmentActivity activityOf(View view) {
        Context context = view.getContext();
        // A view's context may be a wrapper, such as a themed one, around the activity. This
        // unwraps until it reaches an Activity or a context that wraps nothing.
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        // The host must be a FragmentActivity for this cast to succeed.
        return (FragmentActivity) context;
    }
}
