/*
 * Nineteen constants: face, arms and legs in left/right pairs, then HEAD and NECK last.
 */
package com.rennorel.android.skeleton;

/**
 * 骨骼点部位（PoseNet 的部位加上头、颈）
 */
public enum BodyPart {
    NOSE,
    LEFT_EYE,
    RIGHT_EYE,
    LEFT_EAR,
    RIGHT_EAR,
    LEFT_SHOULDER,
    RIGHT_SHOULDER,
    LEFT_ELBOW,
    RIGHT_ELBOW,
    LEFT_WRIST,
    RIGHT_WRIST,
    LEFT_HIP,
    RIGHT_HIP,
    LEFT_KNEE,
    RIGHT_KNEE,
    LEFT_ANKLE,
    RIGHT_ANKLE,
    HEAD,
    NECK
}
