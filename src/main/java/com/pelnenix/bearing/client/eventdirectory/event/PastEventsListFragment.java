package com.pelnenix.bearing.client.eventdirectory.event;

/**
 * The events that have ended.
 */
public class PastEventsListFragment extends BaseEventListFragment {

    @Override
    protected String getDateSelection() {
        return "end_date < ?";
    }
}
