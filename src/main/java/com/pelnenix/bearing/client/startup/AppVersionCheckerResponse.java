/*
 * Holds the hub's verdict on the app version together with its title, message and download url. It
 * is built from the hub's JSON by fromJson and passed between components as a Parcelable.
 * writeToParcel and CREATOR must keep the same order of four strings: status name, title, message,
 * download url.
 */
package com.pelnenix.bearing.client.startup;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The hub's verdict on the app's version: current, a NOTICE that a newer version exists, or
 * UNSUPPORTED, with the text to show and where to download the update.
 */
public class AppVersionCheckerResponse implements Parcelable {

    /**
     * The names must match the hub's status strings exactly, case included, because fromJson maps
     * them with valueOf.
     */
    public enum Status {
        CURRENT,
        NOTICE,
        UNSUPPORTED
    }

    private final Status status;
    private final String title;
    private final String message;
    private final String downloadUrl;

    public AppVersionCheckerResponse(Status status, String title, String message, String downloadUrl) {
        this.status = status;
        this.title = title;
        this.message = message;
        this.downloadUrl = downloadUrl;
    }

    /**
     * Reads the hub's answer {"status", "title", "message", "download_url"}; an unknown status is
     * taken as current.
     */
    public static AppVersionCheckerResponse fromJson(JSONObject json) {
        Status status;
        try {
            // optString gives "" for a missing key, and valueOf throws on "", on unknown names and
            // on other casing such as "notice", all of which fall back to CURRENT.
            status = Status.valueOf(json.optString("status"));
        } catch (IllegalArgumentException e) {
            status = Status.CURRENT;
        }
        // Missing text fields become empty strings, not null.
        return new AppVersionCheckerResponse(status, json.optString("title"), json.optString("message"), json.optString("download_url"));
    }

    public Status getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Stored by name, so the parcel does not depend on the order of the enum constants.
        dest.writeString(status.name());
        dest.writeString(title);
        dest.writeString(message);
        dest.writeString(downloadUrl);
    }

    public static final Creator<AppVersionCheckerResponse> CREATOR = new Creator<AppVersionCheckerResponse>() {
        @Override
        public AppVersionCheckerResponse createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the strings are read in the order
            // writeToParcel wrote them.
            return new AppVersionCheckerResponse(Status.valueOf(source.readString()), source.readString(), source.readString(), source.readString());
        }

        @Override
        public AppVersionCheckerResponse[] newArray(int size) {
            return new AppVersionCheckerResponse[size];
        }
    };
}
