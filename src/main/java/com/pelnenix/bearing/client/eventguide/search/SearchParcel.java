package com.pelnenix.bearing.client.eventguide.search;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The state of a screen's search view: the text being typed and whether the view is expanded.
 */
public class SearchParcel implements Parcelable {
    private String ongoingSearch;
    private boolean searchExpanded;

    public SearchParcel() {
    }

    public String getOngoingSearch() {
        return ongoingSearch == null ? "" : ongoingSearch;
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
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ongoingSearch);
        dest.writeInt(searchExpanded ? 1 : 0);
    }

    public static final Creator<SearchParcel> CREATOR = new Creator<SearchParcel>() {
        @Override
        public SearchParcel createFromParcel(Parcel source) {
            SearchParcel parcel = new SearchParcel();
            parcel.ongoingSearch = source.readString();
            parcel.searchExpanded = source.readInt() == 1;
            return parcel;
        }

        @Override
        public SearchParcel[] newArray(int size) {
            return new SearchParcel[size];
        }
    };
}
