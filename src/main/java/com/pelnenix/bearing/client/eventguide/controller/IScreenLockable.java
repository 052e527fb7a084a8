package com.pelnenix.bearing.client.eventguide.controller;

/**
 * A screen whose orientation is locked by {@link ScreenLocker}.
 */
public interface IScreenLockable {

    void updateLockState();
}
