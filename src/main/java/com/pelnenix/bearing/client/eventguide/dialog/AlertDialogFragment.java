/*
 * Builds a configurable alert dialog from a title, message, up to three button labels, an optional
 * body layout, icon and custom title layout, and reports button presses to a
 * DialogOnClickListener. Callers fill the fields through the setArguments overloads or the static
 * buildDialog helpers, and then show the fragment. onCreateDialog turns whatever fields are set
 * into an AlertDialog. The fields are kept across recreation by writing them in
 * onSaveInstanceState and reading them back in onCreate. Every button shares one click listener,
 * which sends the press to the delegate's matching method.
 */
package com.pelnenix.bearing.client.eventguide.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;

/**
 * A base alert dialog.  Any consumers should subclass this dialog and implement default behavior for it.
 *
 * At minimum, the consumer should:
 * - define and utilize the factory method buildDialog(...) and instead of calling the constructor directly.
 * - override the onCreate() method.  Call the base class's first, and then do initialization of variables, default values, attachment of listeners, etc
 * - override the doPositiveClick() and doNeutralClick() and doNegativeClick methods of the DialogOnClickListener to implement their behavior
 *
 */
public class AlertDialogFragment extends DialogFragment {
    /**
     * The text fields stay null until they are set, and a null field means that part of the
     * dialog, or that button, is left out.
     */
    private String title;
    private String msg;
    private String positiveText;
    private String negativeText;
    private String neutralText;
    /**
     * These resource ids use 0 to mean "not set", which matches what Bundle.getInt returns for a
     * missing key on restore.
     */
    private int    customTitleView;
    private int    layoutResID;
    protected int    iconResID;

    /**
     * Holds the view inflated from layoutResID. It is set only when a layout was given and
     * onCreateDialog has run.
     */
    protected View                  rootView;
    /**
     * The delegate is not written to the saved state, so a recreated fragment has a null delegate
     * until setDelegate is called again. Until then a button press only closes the dialog.
     */
    protected DialogOnClickListener onClickDelegate;

    public static AlertDialogFragment newInstance() {
        return new AlertDialogFragment();
    }

    public AlertDialogFragment() {
        super();
        iconResID = 0;
        customTitleView = 0;
    }

    /**
     * The layout is inflated in onCreateDialog, so this must be called before the dialog is
     * created for it to have any effect.
     */
    public void setView(int layoutResID) {
        this.layoutResID = layoutResID;
    }

    public void setDelegate(DialogOnClickListener delegate) {
        this.onClickDelegate = delegate;
    }

    public DialogOnClickListener getDelegate() {
        return onClickDelegate;
    }

    /**
     * These String overloads fill fields, not the Fragment argument Bundle, and they reach the
     * saved state only through onSaveInstanceState. A null label leaves that button out.
     */
    public void setArguments(String title, String msg, String positiveText) {
        setArguments(title, msg, positiveText, null, null);
    }

    public void setArguments(String title, String msg, String positiveText, String negativeText) {
        setArguments(title, msg, positiveText, negativeText, null);
    }

    public void setArguments(String title, String msg, String positiveText, String negativeText, String neutralText) {
        this.title = title;
        this.msg = msg;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        this.neutralText = neutralText;
    }

    /**
     * Uses the shared OK and Cancel strings as the positive and negative labels.
     */
    public void setArgumentsWithDefaultButtons(int title, int message) {
        setArguments(title, message, R.string.universal_ok, R.string.universal_cancel);
    }

    public void setArguments(int title, int message, int pos) {
        // Passing -1 as the negative id means no negative button, so this form gives a dialog with
        // one button.
        setArguments(title, message, pos, -1);
    }

    public void setArguments(int title, int message, int pos, int neg) {
        setArguments(title, message, pos, neg, -1);
    }

    public void setArguments(int title, int message, int pos, int neg, int neut) {
        // An id of -1 skips its field and leaves the earlier value, which is null if nothing set
        // it. For example, (t, m, ok, -1, -1) sets the title, message and positive label only.
        Context context = ApplicationDelegate.getContext();
        if (title != -1)
            this.title = context.getString(title);
        if (message != -1)
            this.msg = context.getString(message);
        if (pos != -1)
            this.positiveText = context.getString(pos);
        if (neg != -1)
            this.negativeText = context.getString(neg);
        if (neut != -1)
            this.neutralText = context.getString(neut);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The state is null on first creation, when the fields come from the setters. After
        // recreation each ID field not saved comes back as 0 and each missing string as null.
        if (savedInstanceState != null) {
            // Restore data
            this.title = savedInstanceState.getString("title");
            this.msg = savedInstanceState.getString("message");
            this.positiveText = savedInstanceState.getString("positiveButtonText");
            this.negativeText = savedInstanceState.getString("negativeButtonText");
            this.neutralText = savedInstanceState.getString("neutralButtonText");
            this.layoutResID = savedInstanceState.getInt("layoutResID");
            this.iconResID = savedInstanceState.getInt("iconResID");
            this.customTitleView = savedInstanceState.getInt("customTitleView");
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // onCreate has already restored the fields by the time this runs, so a recreated dialog
        // gets the same content.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        if (title != null)
            alertDialogBuilder.setTitle(title);
        if (msg != null)
            alertDialogBuilder.setMessage(msg);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        if (layoutResID != 0) {
            // The layout is inflated with no parent because AlertDialog attaches it to its own
            // content area.
            rootView = inflater.inflate(layoutResID, null);
            alertDialogBuilder.setView(rootView);
        }

        if (iconResID != 0)
            alertDialogBuilder.setIcon(iconResID);


        // All three buttons share this listener, and the which value sends the press to the
        // matching delegate method. With no delegate a press only closes the dialog.
        DialogInterface.OnClickListener buttonClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        if (getDelegate() != null) {
                            getDelegate().doPositiveClick(AlertDialogFragment.this);
                        }
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        if (getDelegate() != null) {
                            getDelegate().doNegativeClick(AlertDialogFragment.this);
                        }
                        break;
                    case DialogInterface.BUTTON_NEUTRAL:
                        if (getDelegate() != null) {
                            getDelegate().doNeutralClick(AlertDialogFragment.this);
                        }
                        break;
                }
            }
        };

        if (positiveText != null)
            alertDialogBuilder.setPositiveButton(positiveText, buttonClickListener);
        if (negativeText != null)
            alertDialogBuilder.setNegativeButton(negativeText, buttonClickListener);
        if (neutralText != null)
            alertDialogBuilder.setNeutralButton(neutralText, buttonClickListener);

        // The inflated layout must have a TextView as its root, because the cast fails otherwise.
        // Its text is set to the title, so it replaces the default title text.
        if (customTitleView != 0) {
            // Set style on title text view
            TextView customTitle = (TextView) inflater.inflate(customTitleView, null);
            alertDialogBuilder.setCustomTitle(customTitle);
            customTitle.setText(title);
        }

        return alertDialogBuilder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The ids are written only when nonzero, and onCreate's getInt falls back to 0 for a
        // missing key, so "not set" survives a save and restore.
        if (layoutResID != 0)
            outState.putInt("layoutResID", layoutResID);
        if (iconResID != 0)
            outState.putInt("iconResID", iconResID);
        if (customTitleView != 0)
            outState.putInt("customTitleView", customTitleView);
        outState.putString("title", title);
        outState.putString("message", msg);
        outState.putString("positiveButtonText", positiveText);
        outState.putString("negativeButtonText", negativeText);
        outState.putString("neutralButtonText", neutralText);

    }

    @Override
    public void onDestroyView() {
        // When the instance is retained, clearing the dismiss message stops the dialog from being
        // dismissed as its view is torn down.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    /**
     * Only the positive press must be handled. The negative and neutral presses do nothing unless
     * they are overridden.
     */
    public static abstract class DialogOnClickListener {
        public abstract void doPositiveClick(AlertDialogFragment dialog);

        public void doNegativeClick(AlertDialogFragment dialog) {
        }

        public void doNeutralClick(AlertDialogFragment dialog) {
        }
    }

    /**
     * The negative and neutral ids fall back to -1, so this dialog shows only the positive button.
     */
    public static AlertDialogFragment buildDialog(@StringRes int title, @StringRes int msg, @StringRes int positiveText,
                                                  DialogOnClickListener onClickListener)
    {
        AlertDialogFragment fragment = new AlertDialogFragment();
        fragment.setDelegate(onClickListener);
        fragment.setArguments(title, msg, positiveText);
        return fragment;
    }

    public static AlertDialogFragment buildDialog(String title, String msg, String positiveText, String negativeText,
                                                  DialogOnClickListener onClickListener)
    {
        AlertDialogFragment fragment = new AlertDialogFragment();
        fragment.setDelegate(onClickListener);
        fragment.setArguments(title, msg, positiveText, negativeText);
        return fragment;
    }

    public static AlertDialogFragment buildDialog(@StringRes int title, @StringRes int msg,
                                                  @StringRes int positiveText, @StringRes int negativeText,
                                                  DialogOnClickListener onClickListener,
                                                  boolean cancelableByClickingOutside)
    {
        AlertDialogFragment fragment = new AlertDialogFragment();
        fragment.setDelegate(onClickListener);
        fragment.setArguments(title, msg, positiveText, negativeText);
        // Passing false also blocks dismissal by the back button, not only by touching outside.
        fragment.setCancelable(cancelableByClickingOutside);
        return fragment;
    }

    public static AlertDialogFragment buildDialog(@StringRes int title, @StringRes int msg,
                                                  @StringRes int positiveText, @StringRes int negativeText,
                                                  DialogOnClickListener onClickListener)
    {
        // Defaults to a dialog the user can cancel.
        return buildDialog(title, msg, positiveText, negativeText, onClickListener, true);
    }

    public static void buildAndShowDialog(@StringRes int title, @StringRes int msg, @StringRes int positiveText,
                                          FragmentActivity activity, DialogOnClickListener onClickListener)
    {
        // With a null activity nothing is built or shown.
        if (activity == null) {
            return;
        }
        AlertDialogFragment fragment = buildDialog(title, msg, positiveText, onClickListener);
        // This uses DialogFragment's show(FragmentManager, String) directly, so unlike
        // show(FragmentManager) it does not look first for a fragment that already has the
        // "alertDialog" tag.
        fragment.show(activity.getSupportFragmentManager(), "alertDialog");
    }

    public static void buildAndShowDialog(@StringRes int title, @StringRes int msg,
                                          @StringRes int positiveText, @StringRes int negativeText,
                                          FragmentActivity activity, DialogOnClickListener onClickListener)
    {
        if (activity == null) {
            return;
        }
        AlertDialogFragment fragment = buildDialog(title, msg, positiveText, negativeText, onClickListener);
        fragment.show(activity.getSupportFragmentManager(), "alertDialog");
    }

    /**
     * Shows the dialog only if no fragment tagged "alertDialog" is present, so repeated calls do
     * not stack copies.
     */
    public void show(FragmentManager fragMgr) {
        FragmentTransaction ft = fragMgr.beginTransaction();
        if (fragMgr.findFragmentByTag("alertDialog") == null)
            show(ft, "alertDialog");
    }

    /**
     * Takes a layout resource whose root is a TextView. It is used in onCreateDialog only when
     * nonzero.
     */
    public void setCustomTitleView(int customTitleResID) {
        this.customTitleView = customTitleResID;
    }
}
