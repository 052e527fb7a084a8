package com.pelnenix.bearing.game.model;

/**
 * An action of the player that the game rules count.
 */
public class PlayerAction {

    /** What the player did; stored by name as the player action's type. */
    public enum TriggerName {
        VIEW_EVENT_GUIDE,
        TAP_BANNER
    }
}
