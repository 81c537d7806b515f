package com.samsung.radio.view.widget;

/**
 * Hit test for a shaped region. The measure specs let the implementer size its geometry before
 * testing the point.
 */
public interface RegionTest {

    /**
     * Tests implementer, and a specified coordinate, to determine if they represent a shared,
     * contiguous, point within a plane.
     * 
     * @param x the x coordinate to test
     * @param y the y coordinate to test
     * @param widthSpec the widthSpec used to measure the geometry
     * @param heightSpec the heightSpec used to measure the geometry
     * @return true if the region contains the coordinate, false otherwise
     */
    public boolean isInside(int x, int y, int widthSpec, int heightSpec);
}
