package com.jalrorel.game.petxonix;

/**
 * Callback interface for update-draw procedure.
 */
public interface UpdateDrawCallback extends Updatable, Renderable {
}
