package com.pelnenix.bearing.client.util;

/**
 * Thrown when there is not enough memory to decode an image.
 */
public class LowMemoryException extends Exception {

    public LowMemoryException(String message, Throwable cause) {
        super(message, cause);
    }
}
