package com.jalrorel.game.petxonix;

/**
 * An enemy: a sea enemy moves by cells in the open field, a land enemy (marker) by pixels on
 * claimed land. dx and dy are its diagonal step.
 */
public final class Entity {
    public Sprite sprite;
    public int cellX, cellY;
    public int offsetX, offsetY;
    int dx, dy;
}
