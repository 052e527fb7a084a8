/*
 * Base activity that keeps the screen's active event, a search view flag, and an indeterminate
 * spinner shown as the action bar's custom view. ActiveEventHelper fills in the active event
 * through setActiveEvent from the saved state or the intent, and writes it back into the saved
 * state on save.
 */
package com.pelnenix.bearing.client.global.controller;

import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.model.Event;

/**
 * Base of the app's screen activities: keeps the active event of the screen, the state of the
 * action bar's search view and a progress indicator on the action bar.
 */
public abstract class AViewController extends BaseGameActivity implements ActiveEventHelper.IActiveEventContext {

    /**
     * Not set in this class; isSearchViewExpanded only reports it.
     */
    protected boolean searchViewExpanded;

    private Event activeEvent;
    /**
     * Created on the first show and reused afterwards.
     */
    private ProgressBar actionBarProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // before super.onCreate, which recreates the fragments that read the active event
        ActiveEventHelper.initActiveEvent(savedInstanceState, getIntent(), this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Adds the active event to the same bundle that initActiveEvent receives when the screen
        // is recreated.
        ActiveEventHelper.saveActiveEvent(outState, this);
    }

    @Override
    public Event getActiveEvent() {
        return activeEvent;
    }

    @Override
    public void setActiveEvent(Event event) {
        activeEvent = event;
    }

    public boolean isSearchViewExpanded() {
        return searchViewExpanded;
    }

    public void showProgressBarIndeterminateOnActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // Without an action bar, no spinner is shown.
        if (actionBar == null) {
            return;
        }
        if (actionBarProgress == null) {
            actionBarProgress = new ProgressBar(this);
            actionBarProgress.setIndeterminate(true);
        }
        // The spinner sits at the end edge, vertically centred, at its natural size.
        actionBar.setCustomView(actionBarProgress, new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
        actionBar.setDisplayShowCustomEnabled(true);
    }

    public void hideProgressBarIndeterminateOnActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Only hides the custom view; the spinner stays set, so the next show reuses it.
            actionBar.setDisplayShowCustomEnabled(false);
        }
    }

    public int getActionBarTitleColor() {
        return ContextCompat.getColor(this, R.color.action_bar_title);
    }

    public int getActionBarBackgroundColor() {
        return ContextCompat.getColor(this, R.color.primary);
    }
}
