package com.pelnenix.bearing.client.eventguide.traveldata.model;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * The user's travel reservations for an event: the flights and the hotels, one Bundle of columns
 * per row, and when they were last updated.
 */
public class TravelDataSet {
    private final ArrayList<Bundle> flights;
    private final ArrayList<Bundle> hotels;
    private final long lastUpdatedAt;

    public TravelDataSet(ArrayList<Bundle> flights, ArrayList<Bundle> hotels, long lastUpdatedAt) {
        this.flights = flights;
        this.hotels = hotels;
        this.lastUpdatedAt = lastUpdatedAt;
    }

    public ArrayList<Bundle> getFlights() {
        return flights;
    }

    public ArrayList<Bundle> getHotels() {
        return hotels;
    }

    public long getLastUpdatedAt() {
        return lastUpdatedAt;
    }

    /**
     * The number of kinds of reservation present: one page each for flights and hotels.
     */
    public int getNumOfKind() {
        return (flights.isEmpty() ? 0 : 1) + (hotels.isEmpty() ? 0 : 1);
    }
}
