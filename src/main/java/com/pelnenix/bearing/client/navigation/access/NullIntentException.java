package com.pelnenix.bearing.client.navigation.access;

/**
 * Thrown by {@link IntentBuilder#buildIntentFromUrl} when no intent can be built for a url.
 */
public class NullIntentException extends Exception {

    public NullIntentException(String message) {
        super(message);
    }
}
