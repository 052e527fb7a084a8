package com.pelnenix.bearing.client.eventguide.activityfeed.presentation.models;

import androidx.lifecycle.ViewModel;

/**
 * Keeps the feed model across configuration changes; the first page loads when it is created.
 */
public class ActivityFeedViewModel extends ViewModel {

    private final ActivityFeedModel model;

    public ActivityFeedViewModel(ActivityFeedModel model) {
        this.model = model;
        model.loadWithMore(false);
    }

    public ActivityFeedModel getModel() {
        return model;
    }

    @Override
    protected void onCleared() {
        model.cancel();
    }
}
