package com.pelnenix.bearing.client.navigation.access;

import androidx.fragment.app.DialogFragment;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.dialog.AccessDialog;
import com.pelnenix.bearing.client.eventguide.dialog.AlertDialogFragment;

/**
 * Builds the dialogs that stand between the user and content they may not open yet: log in, log in
 * to keep an action, access removed, become visible on the attendee list.
 */
public abstract class AccessDialogBuilder {

    public enum Type {
        LOGIN(R.string.access_login_title, R.string.access_login_message, R.string.access_login_button, R.string.universal_cancel),
        LOGIN_TO_SYNC(R.string.access_login_to_sync_title, R.string.access_login_to_sync_message, R.string.access_login_button, R.string.access_not_now),
        ACCESS_REVOKED(R.string.access_revoked_title, R.string.access_revoked_message, R.string.universal_ok, -1),
        ACCESS_REVOKED_RESTRICTED_ACCESS(R.string.access_revoked_title, R.string.access_restricted_message, R.string.universal_ok, -1),
        ACCESS_REQUIRE_VISIBLE_ATTENDEE(R.string.access_visible_title, R.string.access_visible_message, R.string.access_visible_button, R.string.universal_cancel);

        final int title;
        final int message;
        final int positive;
        final int negative;

        Type(int title, int message, int positive, int negative) {
            this.title = title;
            this.message = message;
            this.positive = positive;
            this.negative = negative;
        }
    }

    /**
     * Handles the positive button of a login-to-sync dialog.
     */
    public interface SyncableActionHandler {
        /**
         * @return true when handled; false sends the user to the login page
         */
        boolean onPositiveButtonClick();
    }

    private final Type type;
    private AlertDialogFragment.DialogOnClickListener onClickDelegate;

    protected AccessDialogBuilder(Type type) {
        this.type = type;
    }

    public static DialogFragment buildDialog(Type type, AlertDialogFragment.DialogOnClickListener listener) {
        AccessDialogBuilder builder = new Simple(type);
        builder.setOnClickDelegate(listener);
        return builder.build();
    }

    public DialogFragment build() {
        AccessDialog dialog = new AccessDialog();
        dialog.setType(type);
        dialog.setDelegate(onClickDelegate);
        dialog.setArguments(type.title, type.message, type.positive, type.negative);
        return dialog;
    }

    public void setOnClickDelegate(AlertDialogFragment.DialogOnClickListener listener) {
        this.onClickDelegate = listener;
    }

    public AlertDialogFragment.DialogOnClickListener getOnClickDelegate() {
        return onClickDelegate;
    }

    public static class Login extends AccessDialogBuilder {
        public Login() {
            super(Type.LOGIN);
        }
    }

    public static class Simple extends AccessDialogBuilder {
        public Simple(Type type) {
            super(type);
        }
    }

    /**
     * Asks to log in so that the action of the sync key is kept. The title callers pass is often a
     * raw url, so the dialog keeps its own title.
     */
    public static class LoginToSync extends AccessDialogBuilder {
        public LoginToSync(String syncKey, String title, AlertDialogFragment.DialogOnClickListener listener) {
            super(Type.LOGIN_TO_SYNC);
            setOnClickDelegate(listener);
        }
    }
}
