package com.pelnenix.bearing.client.eventdirectory.event;

/**
 * The events that have not ended yet.
 */
public class CurrentAndFutureEventsListFragment extends BaseEventListFragment {

    @Override
    protected String getDateSelection() {
        return "end_date IS NULL OR end_date >= ?";
    }
}
