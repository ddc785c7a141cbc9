/*
 * Holds one detected joint as coordinates plus a joint code from OriginalSkeletonJointPosition;
 * sorting by compareTo orders joints by that code, ascending.
 */
package com.rennorel.android.skeleton;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * 骨骼点
 */
public class OriginalSkeletonJointModel implements Serializable, Comparable<OriginalSkeletonJointModel> {

    public float    x;      // 横坐标
    public float    y;      // 纵坐标
    public int      type = -1;   // 关键点位置

    @Override
    public int compareTo(@NotNull OriginalSkeletonJointModel o) {
        return type - o.type;
    }

    @Override
    public String toString() {
        return "PointF(" + x + ", " + y + ")";
    }

    /**
     * True for an unset code of -1, or when either coordinate is exactly 0.
     */
    public boolean isIllegal() {
        if (type == -1) {
            return true;
        }
        return x == 0 || y == 0;
    }
}
