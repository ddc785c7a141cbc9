/*
 * Plain data holder for a line segment: a start and end PointF plus one float per endpoint, all
 * assigned in the constructor.
 */
package com.rennorel.android.skeleton.sensetime;

import android.graphics.PointF;

public class STLine {
    PointF startPoint;
    PointF endPoint;
    float startPointVisiable;
    float endPointVisiable;

    public STLine(PointF startPoint, PointF endPoint, float startPointVisiable, float endPointVisiable) {
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        this.startPointVisiable = startPointVisiable;
        this.endPointVisiable = endPointVisiable;
    }
}
