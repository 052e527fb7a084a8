/*
 * Shows a progress dialog that cannot be cancelled by the user. It is either indeterminate or
 * determinate with a percentage, and is themed for the app or for an event. The instance is
 * retained across configuration changes, and style, type, title and progress are also written to
 * the saved state for full recreation. onCreateDialog picks a layout by type, binds its views,
 * applies the stored title and progress, and themes the bar for the type and style pair. The
 * setters store their value and update live views when these exist.
 */
package com.pelnenix.bearing.client.eventguide.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.pelnenix.bearing.R;
import com.pelnenix.view.util.ProgressUtil;

public class ThemedProgressDialogFragment extends DialogFragment {
    /**
     * Style and type are read only in onCreateDialog, so they must be set before the dialog is
     * created.
     */
    private Style style = Style.EVENT;
    private Type type = Type.INDETERMINATE;
    private String title = null;
    private DialogInterface.OnCancelListener cancelListener;

    private TextView message;
    private ProgressBar progressBar;
    private TextView progressPercent;
    private TextView progressNumber;

    /**
     * Kept separately from the ProgressBar so the value survives view recreation and can be
     * reapplied.
     */
    private int percentage = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining keeps the fields, including cancelListener, which is not saved, across
        // configuration changes. The Bundle restore below covers full recreation.
        setRetainInstance(true);

        if (savedInstanceState != null) {
            // Restore data
            this.style = Style.valueOf(savedInstanceState.getString("style"));
            this.type = Type.valueOf(savedInstanceState.getString("type"));
            this.title = savedInstanceState.getString("title");
            this.percentage = savedInstanceState.getInt("progress");
        }

        setCancelable(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save data for later
        outState.putString("style", style.name());
        outState.putString("type", type.name());
        outState.putString("title", title);
        outState.putInt("progress", percentage);
    }

    @Override
    @NonNull public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The indeterminate type uses one layout and the determinate type uses another.
        int layout = Type.INDETERMINATE.equals(getType()) ? R.layout.themed_progress_dialog : R.layout.themed_progress_dialog_determinate;
        View view = View.inflate(getActivity(), layout, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.ThemedProgressDialogTheme);
        alertDialogBuilder.setView(view);
        alertDialogBuilder.setOnCancelListener(cancelListener);

        alertDialogBuilder.setCancelable(false);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(false);

        message = view.findViewById(R.id.message);
        progressBar = view.findViewById(R.id.progress);
        progressPercent = view.findViewById(R.id.progress_percent);
        progressNumber = view.findViewById(R.id.progress_number);

        // The bar is set up for percentages only when the loaded layout has all three progress
        // views, with max fixed at 100.
        if (progressBar != null && progressPercent != null && progressNumber != null) {
            progressBar.setIndeterminate(false);
            progressBar.setMax(100);

            setProgress(percentage);
        }

        // A null title leaves the message view in the layout's default state.
        if (title != null) {
            message.setText(title);
            message.setVisibility(View.VISIBLE);
        }

        // The four branches cover every pairing of the two enums, so the bar is always themed.
        if (Type.INDETERMINATE.equals(getType()) && Style.APP.equals(getStyle())) {
            ProgressUtil.themeIndeterminateProgressBarWithAppTheme(progressBar);

        } else if (Type.INDETERMINATE.equals(getType()) && Style.EVENT.equals(getStyle())) {
            ProgressUtil.themeIndeterminateProgressBarWithEventTheme(progressBar);

        } else if (Type.DETERMINATE.equals(getType()) && Style.APP.equals(getStyle())) {
            ProgressUtil.themeDeterminateProgressBarWithAppTheme(progressBar);

        } else if (Type.DETERMINATE.equals(getType()) && Style.EVENT.equals(getStyle())) {
            ProgressUtil.themeDeterminateProgressBarWithEventTheme(progressBar);
        }

        return alertDialog;
    }

    @Override
    public void onDestroyView() {
        // For the retained instance, clearing the dismiss message keeps the dialog from being
        // dismissed when its view is destroyed on rotation.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;

        // The listener is stored for the next onCreateDialog, and it is applied now if a dialog
        // already exists.
        if (getDialog() != null) {
            getDialog().setOnCancelListener(this.cancelListener);
        }
    }

    public void setProgress(int percentage) {
        // The value is stored even while no views are bound, so an early call takes effect once
        // the dialog is built.
        this.percentage = percentage;

        if (progressBar != null && progressPercent != null && progressNumber != null) {
            progressBar.setProgress(percentage);
            progressPercent.setText(getString(R.string.progress_percent, percentage));
            // The number text takes the percentage and the bar's max, for example 42 and 100 when
            // the percentage is 42.
            progressNumber.setText(getString(R.string.progress_number, percentage, progressBar.getMax()));
        }
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public Style getStyle() {
        return this.style;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public Type getType() {
        return this.type;
    }

    public void setTitle(String title) {
        this.title = title;

        // A null title is stored but leaves the current text shown.
        if (message != null && title != null) {
            message.setText(title);
            message.setVisibility(View.VISIBLE);
        }
    }

    public enum Style {
        APP,
        EVENT
    }

    public enum Type {
        INDETERMINATE,
        DETERMINATE
    }
}
