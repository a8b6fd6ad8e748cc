package com.jalrorel.game.petxonix;

/**
 * Loads the PNG images that ship with the game.
 */
public final class ResourceLoader {
    /**
     * Returns null when the image is missing or can't be read.
     */
    public static FontImage loadImage(String name) {
        try {
            return FontImage.load(name + ".png");
        } catch (ResourceException e) {
            return null;
        }
    }
}
