/*
 * Wraps an Android Bitmap that load decodes from a resource stream or that create makes blank in
 * ARGB_8888. getGraphics hands out a Graphics over a Canvas that draws into that same bitmap.
 */
package com.jalrorel.game.petxonix;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.io.InputStream;

/**
 * An image: a bitmap that can be drawn, or drawn into through getGraphics.
 */
public final class FontImage {
    final Bitmap bitmap;

    private FontImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static FontImage load(String name) throws ResourceException {
        InputStream in = SexXonix.getResourceStream(name);
        Bitmap bmp = in == null ? null : BitmapFactory.decodeStream(in);
        // A missing stream and a stream BitmapFactory cannot decode both end in ResourceException.
        if (bmp == null) {
            throw new ResourceException();
        }
        return new FontImage(bmp);
    }

    public static FontImage create(int width, int height) {
        // Sizes are raised to at least 1, since Bitmap.createBitmap rejects a width or height of
        // 0.
        return new FontImage(Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1),
                Bitmap.Config.ARGB_8888));
    }

    public Graphics getGraphics() {
        return new Graphics(new Canvas(bitmap));
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }
}
