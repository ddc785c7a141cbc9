/*
 * Serializable record of one pose rule firing: its id and timestamp.
 */
package com.rennorel.android.components.exercise;

import java.io.Serializable;

public class PoseRuleTrigger implements Serializable {
    public int poseRuleId;
    public long timeStamp;
}
