package com.zenlavo.pollingsdk.view;

/**
 * Implemented by the activity that hosts a survey screen.
 */
public interface PollingHostActivityCallbacks {

    void pollingSectionNameUpdate(String sectionName);

    void pollingExit();
}
