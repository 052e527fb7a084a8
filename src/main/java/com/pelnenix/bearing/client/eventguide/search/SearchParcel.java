/*
 * Parcelable holder of a screen's search text and open state. writeToParcel writes the string and
 * then a byte, and the Parcel constructor reads them back in that same order.
 */
package com.pelnenix.bearing.client.eventguide.search;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The state of a screen's search: the text being searched and whether the search view is open.
 */
public class SearchParcel implements Parcelable {
    private String ongoingSearch;
    private boolean searchExpanded;

    public SearchParcel() {
    }

    protected SearchParcel(Parcel in) {
        ongoingSearch = in.readString();
        // The flag travels as one byte: anything other than 0 means open.
        searchExpanded = in.readByte() != 0;
    }

    public String getOngoingSearch() {
        // Callers never get null: an unset search reads as "".
        return ongoingSearch != null ? ongoingSearch : "";
    }

    public void setOngoingSearch(String ongoingSearch) {
        this.ongoingSearch = ongoingSearch;
    }

    public boolean isSearchExpanded() {
        return searchExpanded;
    }

    public void setSearchExpanded(boolean searchExpanded) {
        this.searchExpanded = searchExpanded;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ongoingSearch);
        // Must stay in step with the read order in the Parcel constructor.
        dest.writeByte((byte) (searchExpanded ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<SearchParcel> CREATOR = new Creator<SearchParcel>() {
        @Override
        public SearchParcel createFromParcel(Parcel in) {
            return new SearchParcel(in);
        }

        @Override
        public SearchParcel[] newArray(int size) {
            return new SearchParcel[size];
        }
    };
}
