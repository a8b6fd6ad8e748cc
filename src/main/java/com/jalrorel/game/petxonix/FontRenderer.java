/*
 * Backs a font with an anti-aliased Paint: the constructor sets its typeface and pixel size, and
 * the measuring methods read that Paint.
 */
package com.jalrorel.game.petxonix;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * A system font, measured and drawn through a Paint. Size 8 is small, 0 medium, 16 large.
 */
public final class FontRenderer {
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private FontRenderer(int style, int size) {
        // Bit 0 of style selects bold.
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, (style & 1) != 0 ? Typeface.BOLD : Typeface.NORMAL));
        // Size 8 gives 12 pixels and 16 gives 20; any other value, 0 included, gives 16.
        paint.setTextSize(size == 8 ? 12 : size == 16 ? 20 : 16);
    }

    /**
     * face is not used.
     */
    public static FontRenderer getFont(int face, int style, int size) {
        return new FontRenderer(style, size);
    }

    public static FontRenderer getDefaultFont() {
        return getFont(0, 0, 0);
    }

    public int getHeight() {
        Paint.FontMetricsInt m = paint.getFontMetricsInt();
        return m.descent - m.ascent;
    }

    public int charWidth(char ch) {
        return stringWidth(String.valueOf(ch));
    }

    public int stringWidth(String s) {
        // Rounded up, so a measured width is never short.
        return (int) Math.ceil(paint.measureText(s));
    }
}
