package com.jalrorel.game.petxonix;

/**
 * One capture: the rectangles of its area and the runs of its outline. A horizontal run from left
 * to right has the area below it, from right to left above it; a vertical run from top to bottom
 * has the area on its left, from bottom to top on its right.
 */
public final class Track {
    public final SegmentList horizontal = new SegmentList();
    public final SegmentList vertical = new SegmentList();
    public final SegmentList area = new SegmentList();
}
