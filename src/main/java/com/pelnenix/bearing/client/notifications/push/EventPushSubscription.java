package com.pelnenix.bearing.client.notifications.push;

import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.SyncObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The events push is registered for: the user's events, those in the app database.
 */
public class EventPushSubscription {

    public List<String> getEventOids() {
        List<String> oids = new ArrayList<>();
        for (Event event : SyncObject.findByCriteria(Event.class, null, null)) {
            oids.add(event.getOid());
        }
        return oids;
    }
}
