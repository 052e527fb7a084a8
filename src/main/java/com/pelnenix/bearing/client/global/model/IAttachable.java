package com.pelnenix.bearing.client.global.model;

/**
 * A list adapter that holds on to something while it is the list's adapter: it is attached when
 * it is set on a list and detached when it is replaced or the list's screen goes away.
 */
public interface IAttachable {
    void onAttach();

    void onDetach();
}
