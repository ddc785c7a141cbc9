/*
 * Stand-in for the SenseTime STMobile SDK (com.sensetime.stmobile, a proprietary native SDK that is not served):
 * a key point of a detected body. Only the members the app reads.
 */
package com.sensetime.stmobile.model;

public class STPoint {
    public float x;
    public float y;

    public STPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
