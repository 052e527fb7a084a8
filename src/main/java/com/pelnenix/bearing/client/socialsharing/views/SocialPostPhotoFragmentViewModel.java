package com.pelnenix.bearing.client.socialsharing.views;

import android.net.Uri;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

/**
 * The photo of a social post being written: its file uri, or null when it has none.
 */
public class SocialPostPhotoFragmentViewModel extends BaseObservable {

    private Uri uri;

    @Bindable
    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
        notifyChange();
    }
}
