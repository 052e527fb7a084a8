package com.pelnenix.bearing.client.global.service;

/**
 * A request to the hub failed: no answer, or an error status.
 */
public class HubError extends Exception {

    public HubError(String message, Throwable cause) {
        super(message, cause);
    }
}
