package com.pelnenix.bearing.analytics.facts;

/**
 * A navigation action: the tapped item's type and oid, where it was tapped, and the optional
 * destination and position.
 */
public class CCNavigationActionFact {
    private final String type;
    private final String oid;
    private final String source;
    private final Object destination;
    private final Object position;

    public CCNavigationActionFact(String type, String oid, String source, Object destination, Object position) {
        this.type = type;
        this.oid = oid;
        this.source = source;
        this.destination = destination;
        this.position = position;
    }

    @Override
    public String toString() {
        return "navigation " + type + " " + oid + " from " + source + (destination == null ? "" : " to " + destination) + (position == null ? "" : " at " + position);
    }
}
