package com.zenlavo.pollingsdk.exception;

/**
 * The answers could not reach the hub.
 */
public class FailedToSave extends Exception {

    public FailedToSave(final Throwable cause) {
        super(cause);
    }
}
