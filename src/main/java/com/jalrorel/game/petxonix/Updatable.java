package com.jalrorel.game.petxonix;

/**
 * Advanced once per tick of the update-draw loop.
 */
public interface Updatable {
    void update();
}
