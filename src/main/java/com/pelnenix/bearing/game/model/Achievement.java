/*
 * Holds an awarded achievement's oid, name and display type as an immutable Parcelable. This lets
 * it travel as the "achievements" extra of the award Intent that PlayerActionHandler queues. The
 * parcel constructor and writeToParcel read and write the same three fields in the same order.
 */
package com.pelnenix.bearing.game.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An achievement the player was awarded; display type 0 shows it as a toast, any other as a snackbar.
 */
public class Achievement implements Parcelable {

    private final String oid;
    private final String name;
    private final int displayType;

    public Achievement(String oid, String name, int displayType) {
        this.oid = oid;
        this.name = name;
        this.displayType = displayType;
    }

    /**
     * Reads in the order writeToParcel wrote: oid, name, then displayType. Reordering either side
     * shifts every field.
     */
    protected Achievement(Parcel in) {
        oid = in.readString();
        name = in.readString();
        displayType = in.readInt();
    }

    public String getOid() {
        return oid;
    }

    public String getName() {
        return name;
    }

    public int getDisplayType() {
        return displayType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(oid);
        dest.writeString(name);
        dest.writeInt(displayType);
    }

    @Override
    public int describeContents() {
        // No file descriptors are parcelled, so there are no special contents.
        return 0;
    }

    public static final Creator<Achievement> CREATOR = new Creator<Achievement>() {
        @Override
        public Achievement createFromParcel(Parcel in) {
            return new Achievement(in);
        }

        @Override
        public Achievement[] newArray(int size) {
            return new Achievement[size];
        }
    };
}
