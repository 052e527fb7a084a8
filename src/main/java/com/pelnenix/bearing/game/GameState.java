package com.pelnenix.bearing.game;

import android.content.Intent;

import java.util.LinkedList;
import java.util.Queue;

/**
 * The game state of a screen: the game actions (achievement awards) still to be shown.
 */
public class GameState {

    private final Queue<Intent> gameActions = new LinkedList<>();

    public Queue<Intent> getGameActions() {
        return gameActions;
    }
}
