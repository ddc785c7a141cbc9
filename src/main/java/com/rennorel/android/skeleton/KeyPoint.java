/*
 * Defaults are NOSE at a fresh Position with zero score.
 */
package com.rennorel.android.skeleton;

/**
 * 一个骨骼点：部位、坐标、置信度
 */
public class KeyPoint {
    public BodyPart bodyPart = BodyPart.NOSE;
    public Position position = new Position();
    public float score = 0.0f;
}
