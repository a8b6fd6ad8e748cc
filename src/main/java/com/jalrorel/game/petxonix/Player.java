package com.jalrorel.game.petxonix;

/**
 * A spare life, shown as an icon above the field while active.
 */
public final class Player {
    public boolean active;
    public Sprite sprite;
    public int cellX, cellY;
}
