/*
 * Stand-in for the SenseTime STMobile SDK (com.sensetime.stmobile, a proprietary native SDK that is not served):
 * the result of one detection, the bodies found in the frame. Only the members the app reads.
 */
package com.sensetime.stmobile.model;

public class STHumanAction {
    public STMobileBodyInfo[] bodys;
    public int bodyCount;

    public STHumanAction(STMobileBodyInfo[] bodys) {
        this.bodys = bodys;
        this.bodyCount = bodys == null ? 0 : bodys.length;
    }
}
