package com.pelnenix.bearing.client.eventguide.search;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The state of a screen's search field (its text and whether it is open), kept across recreation.
 */
public class SearchParcel implements Parcelable
{
    private String ongoingSearch = "";
    private boolean searchExpanded;

    public SearchParcel()
    {
    }

    protected SearchParcel(Parcel in)
    {
        this.ongoingSearch = in.readString();
        this.searchExpanded = in.readByte() != 0;
    }

    public String getOngoingSearch()
    {
        return this.ongoingSearch;
    }

    public void setOngoingSearch(String ongoingSearch)
    {
        this.ongoingSearch = ongoingSearch != null ? ongoingSearch : "";
    }

    public boolean isSearchExpanded()
    {
        return this.searchExpanded;
    }

    public void setSearchExpanded(boolean searchExpanded)
    {
        this.searchExpanded = searchExpanded;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.ongoingSearch);
        dest.writeByte((byte) (this.searchExpanded ? 1 : 0));
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Creator<SearchParcel> CREATOR = new Creator<SearchParcel>()
    {
        @Override
        public SearchParcel createFromParcel(Parcel in)
        {
            return new SearchParcel(in);
        }

        @Override
        public SearchParcel[] newArray(int size)
        {
            return new SearchParcel[size];
        }
    };
}
