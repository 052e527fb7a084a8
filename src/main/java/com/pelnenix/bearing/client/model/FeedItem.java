/*
 * Holds one activity-feed post as an immutable value, built either from the hub's JSON or read
 * back from a Parcel. Identity is the oid alone, so two posts with the same oid but different text
 * are equal. The parcel carries the six strings in one fixed order, which writeToParcel and
 * createFromParcel must both follow.
 */
package com.pelnenix.bearing.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A post of an event's activity feed, as the hub serves it; equal by oid.
 */
public class FeedItem implements Parcelable {

    public static final Creator<FeedItem> CREATOR = new Creator<FeedItem>() {
        @Override
        public FeedItem createFromParcel(Parcel source) {
            // The read order must match writeToParcel: oid, author, message, photo, table, record.
            // Swapping two reads silently swaps those fields.
            return new FeedItem(source.readString(), source.readString(), source.readString(), source.readString(),
                    source.readString(), source.readString());
        }

        @Override
        public FeedItem[] newArray(int size) {
            return new FeedItem[size];
        }
    };

    private final String oid;
    private final String authorName;
    private final String message;
    private final String photoUrl;
    // the event's item the post is about (its table and oid), if any
    private final String tableName;
    private final String recordOid;

    public FeedItem(String oid, String authorName, String message, String photoUrl, String tableName, String recordOid) {
        this.oid = oid;
        this.authorName = authorName;
        this.message = message;
        this.photoUrl = photoUrl;
        this.tableName = tableName;
        this.recordOid = recordOid;
    }

    public static FeedItem fromJson(JSONObject json) {
        // optString without a fallback gives "" for a missing key. The three optional fields pass
        // null, so a missing photo or linked record stays null rather than "".
        return new FeedItem(json.optString("oid"), json.optString("author_name"), json.optString("message"),
                json.optString("photo_url", null), json.optString("table_name", null), json.optString("record_oid", null));
    }

    public String getOid() {
        return oid;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getMessage() {
        return message;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getTableName() {
        return tableName;
    }

    public String getRecordOid() {
        return recordOid;
    }

    @Override
    public boolean equals(Object other) {
        // String.valueOf turns a null oid into "null", so two posts without an oid are equal. This
        // stays consistent with hashCode.
        return other instanceof FeedItem && String.valueOf(oid).equals(((FeedItem) other).oid);
    }

    @Override
    public int hashCode() {
        return String.valueOf(oid).hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(oid);
        dest.writeString(authorName);
        dest.writeString(message);
        dest.writeString(photoUrl);
        dest.writeString(tableName);
        dest.writeString(recordOid);
    }
}
