package com.jalrorel.game.petxonix;

/**
 * The screen size in pixels and the persistent screen buffer that every frame is drawn into.
 */
public abstract class GameCanvas {
    public static int screenWidth;
    public static int screenHeight;
    public static Graphics canvasGraphics;
}
