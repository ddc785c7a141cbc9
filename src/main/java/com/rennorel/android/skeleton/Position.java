/*
 * A mutable pair of public float coordinates, x and y, for a single point.
 */
package com.rennorel.android.skeleton;

/**
 * 骨骼点在图像中的坐标
 */
public class Position {
    public float x;
    public float y;
}
