package com.pelnenix.bearing.client.global.controller;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import com.pelnenix.util.CCLogger;

/**
 * The chrome client of the app's web views: logs the page's console through CCLogger.
 *
 * @param <T> the screen that owns the web view
 */
public class CompassWebChromeClient<T> extends WebChromeClient {

    private final T owner;

    public CompassWebChromeClient(T owner) {
        this.owner = owner;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        CCLogger.d(owner.getClass().getSimpleName(), consoleMessage.message());
        return true;
    }
}
