package com.jalrorel.game.petxonix;

/**
 * A canvas that takes engine key codes and touch points from its GameSurfaceView.
 */
public abstract class GameCanvas2 extends GameCanvas {
    public GameSurfaceView view;

    public abstract void keyPressed(int code);

    protected void pointerPressed(int x, int y) {
    }

    protected void pointerDragged(int y) {
    }

    protected void pointerReleased(int x, int y) {
    }
}
