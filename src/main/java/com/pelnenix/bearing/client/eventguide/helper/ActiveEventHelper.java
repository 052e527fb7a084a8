/*
 * Resolves the event a screen works on and carries it between screens under one key. For a
 * fragment, its arguments come first, then its activity. For an activity, an IActiveEventContext's
 * own value comes first, else the intent extra. Event.getSelectedEvent fills any gap.
 * initActiveEvent seeds a context at creation, preferring saved state over the intent, and
 * saveActiveEvent and bundleActiveEvent write the event out for restoring or for the next screen.
 */
package com.pelnenix.bearing.client.eventguide.helper;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelnenix.bearing.client.model.Event;

/**
 * The event a screen works on: the one handed to it under "com.pelnenix.activeEvent" (intent extra,
 * fragment argument or saved state), else the selected event.
 */
public class ActiveEventHelper {

    public static final String ACTIVE_EVENT = "com.pelnenix.activeEvent";

    public interface IActiveEventContext {
        Event getActiveEvent();

        void setActiveEvent(Event event);
    }

    public static Event getActiveEvent(FragmentActivity activity) {
        Event event = null;
        // For a context activity the intent is not read, even when the context returns null; that
        // case falls to the selected event.
        if (activity instanceof IActiveEventContext) {
            event = ((IActiveEventContext) activity).getActiveEvent();
        } else if (activity != null && activity.getIntent() != null) {
            event = activity.getIntent().getParcelableExtra(ACTIVE_EVENT);
        }
        return event != null ? event : Event.getSelectedEvent();
    }

    public static Event getActiveEvent(Fragment fragment) {
        Event event = fragment.getArguments() != null ? fragment.getArguments().getParcelable(ACTIVE_EVENT) : null;
        return event != null ? event : getActiveEvent(fragment.getActivity());
    }

    public static void initActiveEvent(Bundle savedInstanceState, Intent intent, IActiveEventContext context) {
        Event event = null;
        // With saved state present, the intent is skipped even if the saved event is null.
        if (savedInstanceState != null) {
            event = savedInstanceState.getParcelable(ACTIVE_EVENT);
        } else if (intent != null) {
            event = intent.getParcelableExtra(ACTIVE_EVENT);
        }
        context.setActiveEvent(event != null ? event : Event.getSelectedEvent());
    }

    public static void saveActiveEvent(Bundle outState, IActiveEventContext context) {
        // Writes null too when the context has no event.
        outState.putParcelable(ACTIVE_EVENT, context.getActiveEvent());
    }

    public static Bundle bundleActiveEvent(IActiveEventContext context, Bundle extras) {
        // Copies extras so the caller's bundle is left unchanged; the key then overwrites any
        // event already in the copy.
        Bundle bundle = extras != null ? new Bundle(extras) : new Bundle();
        bundle.putParcelable(ACTIVE_EVENT, context.getActiveEvent());
        return bundle;
    }
}
