/*
 * Adapts MIDP-style drawing calls onto an Android Canvas and keeps the current clip in fields so
 * callers can read it back and restore it. The constructor saves the canvas state once. Each
 * setClip restores that saved state and saves again before clipping, so a new clip replaces the
 * previous one instead of narrowing it. Fills and lines share one Paint whose colour setColor
 * sets, and drawString copies that colour into the font's own Paint before drawing.
 */
package com.jalrorel.game.petxonix;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Draws into an android.graphics.Canvas with MIDP rules: a clip that replaces the last one,
 * 0xRRGGBB colours, lines that include both end points and anchors (HCENTER 1, VCENTER 2, LEFT 4,
 * RIGHT 8, TOP 16, BOTTOM 32, BASELINE 64; 0 is TOP | LEFT).
 */
public final class Graphics {
    private final Canvas canvas;
    private final Paint paint = new Paint();
    private FontRenderer font = FontRenderer.getDefaultFont();
    private int clipX, clipY, clipWidth, clipHeight;

    public Graphics(Canvas canvas) {
        this.canvas = canvas;
        paint.setStyle(Paint.Style.FILL);
        // This save gives the first restore in setClip a saved state to return to, so restore and
        // save stay paired.
        canvas.save();
        setClip(0, 0, canvas.getWidth(), canvas.getHeight());
    }

    public void setClip(int x, int y, int width, int height) {
        clipX = x;
        clipY = y;
        clipWidth = width;
        clipHeight = height;
        canvas.restore();
        canvas.save();
        // Negative sizes are clamped to zero, which gives an empty clip rather than a flipped one.
        // For example, setClip(10, 10, -3, 5) clips to x 10..10 and y 10..15.
        canvas.clipRect(x, y, x + Math.max(width, 0), y + Math.max(height, 0));
    }

    public int getClipX() {
        return clipX;
    }

    public int getClipY() {
        return clipY;
    }

    public int getClipWidth() {
        return clipWidth;
    }

    public int getClipHeight() {
        return clipHeight;
    }

    public void setColor(int rgb) {
        // Forces the alpha to opaque so that 0xRRGGBB values draw fully visible, for example
        // 0x336699 becomes 0xFF336699.
        paint.setColor(0xFF000000 | rgb);
    }

    public void setFont(FontRenderer font) {
        this.font = font;
    }

    public void fillRect(int x, int y, int width, int height) {
        canvas.drawRect(x, y, x + width, y + height, paint);
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        if (x1 == x2 || y1 == y2) {
            // A horizontal or vertical line becomes a rectangle one pixel thick that covers both
            // ends, so (2,3)-(5,3) fills x 2..5 with width 4.
            fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1) + 1, Math.abs(y2 - y1) + 1);
        } else {
            // The half-pixel offset puts the stroke on pixel centres. The 1x1 fill that follows
            // draws the end pixel, since the rule includes both end points.
            canvas.drawLine(x1 + 0.5f, y1 + 0.5f, x2 + 0.5f, y2 + 0.5f, paint);
            fillRect(x2, y2, 1, 1);
        }
    }

    public void drawImage(FontImage img, int x, int y, int anchor) {
        if ((anchor & 1) != 0) {
            x -= img.getWidth() / 2;
        } else if ((anchor & 8) != 0) {
            x -= img.getWidth();
        }
        if ((anchor & 2) != 0) {
            y -= img.getHeight() / 2;
        } else if ((anchor & 32) != 0) {
            y -= img.getHeight();
        }
        canvas.drawBitmap(img.bitmap, x, y, null);
    }

    public void drawString(String s, int x, int y, int anchor) {
        Paint p = font.paint;
        p.setColor(paint.getColor());
        if ((anchor & 1) != 0) {
            x -= font.stringWidth(s) / 2;
        } else if ((anchor & 8) != 0) {
            x -= font.stringWidth(s);
        }
        Paint.FontMetricsInt m = p.getFontMetricsInt();
        if ((anchor & 32) != 0) {
            y -= m.descent;
        } else if ((anchor & 64) == 0) {
            // Ascent is negative, so TOP moves y down and the text's top sits at y. BASELINE
            // leaves y as it is. Only BOTTOM and BASELINE are tested here, so any other vertical
            // flag is treated as TOP.
            y -= m.ascent;
        }
        canvas.drawText(s, x, y, p);
    }
}
