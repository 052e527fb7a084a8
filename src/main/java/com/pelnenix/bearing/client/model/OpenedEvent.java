package com.pelnenix.bearing.client.model;

/**
 * The event that is open now, i.e. the selected event, with its per-event switches.
 */
public class OpenedEvent extends Event {

    public OpenedEvent() {
        Event selected = getSelectedEvent();
        if (selected != null) {
            values = selected.values;
        }
    }

    public boolean isLoginEnabled() {
        return getBoolean("login_enabled");
    }

    public boolean isMyStuffEnabled() {
        return getBoolean("my_stuff_enabled");
    }
}
