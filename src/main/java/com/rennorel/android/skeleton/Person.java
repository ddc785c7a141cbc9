/*
 * Starts with an empty, mutable key point list and zero score.
 */
package com.rennorel.android.skeleton;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个人的全部骨骼点
 */
public class Person {
    public List<KeyPoint> keyPoints = new ArrayList<>();
    public float score = 0.0f;
}
