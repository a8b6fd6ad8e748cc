package com.jalrorel.game.petxonix;

/**
 * Frames of one size in an image: columns are the animation frames, rows the variants
 * (palettes). mode is the animation speed: the frame advances every 2^mode draws; 0 holds it.
 */
public final class Sprite {
    private final FontImage image;
    public final int width, height;
    public int mode;
    public int variant;
    private int draws;

    public Sprite(FontImage image, int width, int height) {
        this.image = image;
        this.width = width;
        this.height = height;
    }

    public void draw(Graphics g, int x, int y) {
        int frames = image.getWidth() / width;
        int frame = mode == 0 ? 0 : (draws++ >> mode) % frames;
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.setClip(x, y, width, height);
        g.drawImage(image, x - frame * width, y - variant * height, 0);
        g.setClip(cx, cy, cw, ch);
    }
}
