package com.jalrorel.game.petxonix;

/**
 * Segments {x0, y0, x1, y1} in field pixels, in the order they were added.
 */
public final class SegmentList {
    public int[][] segments = new int[0][];

    void add(int x0, int y0, int x1, int y1) {
        int[][] grown = new int[segments.length + 1][];
        System.arraycopy(segments, 0, grown, 0, segments.length);
        grown[segments.length] = new int[] {x0, y0, x1, y1};
        segments = grown;
    }
}
