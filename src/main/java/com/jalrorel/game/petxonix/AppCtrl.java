package com.jalrorel.game.petxonix;

/**
 * Holds the canvas that receives key and touch events.
 */
public final class AppCtrl {
    private static volatile GameCanvas2 currentCanvas;

    public static GameCanvas2 getCurrentCanvas() {
        return currentCanvas;
    }

    public static void setCurrentCanvas(GameCanvas2 canvas) {
        currentCanvas = canvas;
    }
}
