/*
 * Stand-in for the SenseTime STMobile SDK (com.sensetime.stmobile, a proprietary native SDK that is not served):
 * one detected body, its key points and their scores. Only the members the app reads.
 */
package com.sensetime.stmobile.model;

public class STMobileBodyInfo {
    public int id;
    public STPoint[] keyPoints;
    public float[] keyPointsScore;
    public int keyPointsCount;
}
