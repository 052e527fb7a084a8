/*
 * Creates the feed view model with a new model whatever class is asked for; the provider keeps it,
 * so the first page loads once per owner.
 */
package com.pelnenix.bearing.client.eventguide.activityfeed.presentation.models;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class ActivityFeedViewModelFactory implements ViewModelProvider.Factory {

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return (T) new ActivityFeedViewModel(new ActivityFeedModel());
    }
}
