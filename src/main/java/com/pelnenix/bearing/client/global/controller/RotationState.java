package com.pelnenix.bearing.client.global.controller;

import android.content.res.Configuration;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The orientation a screen was shown in, kept across its recreation, so that a screen knows when
 * it was recreated for a rotation.
 */
public class RotationState implements Parcelable {
    private int orientation;

    public RotationState(Configuration configuration) {
        orientation = configuration.orientation;
    }

    /**
     * Called with the configuration of the recreated screen.
     */
    public void onCreateFromParcel(Configuration configuration) {
        orientation = configuration.orientation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(orientation);
    }

    public static final Creator<RotationState> CREATOR = new Creator<RotationState>() {
        @Override
        public RotationState createFromParcel(Parcel source) {
            Configuration configuration = new Configuration();
            configuration.orientation = source.readInt();
            return new RotationState(configuration);
        }

        @Override
        public RotationState[] newArray(int size) {
            return new RotationState[size];
        }
    };
}
