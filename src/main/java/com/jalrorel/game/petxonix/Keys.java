package com.jalrorel.game.petxonix;

/**
 * The direction the cursor is steered in, and the cursor sprite with its half size.
 */
public final class Keys {
    public static boolean left, right, up, down;
    public static Sprite playerSprite;
    public static int borderX, borderY;

    static void set(int dx, int dy) {
        left = dx < 0;
        right = dx > 0;
        up = dy < 0;
        down = dy > 0;
    }

    static int dx() {
        return left ? -1 : right ? 1 : 0;
    }

    static int dy() {
        return up ? -1 : down ? 1 : 0;
    }
}
