package com.jalrorel.game.petxonix;

/**
 * Engine codes of the soft keys: the codes that GameSurfaceView gives MENU and BACK.
 */
public final class GameAction {
    public static final int KEY_SOFT_LEFT = 1048561;
    public static final int KEY_SOFT_RIGHT = 1048560;
}
