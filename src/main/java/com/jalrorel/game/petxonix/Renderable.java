package com.jalrorel.game.petxonix;

/**
 * Draws itself into the given graphics.
 */
public interface Renderable {
    void render(Graphics g);
}
