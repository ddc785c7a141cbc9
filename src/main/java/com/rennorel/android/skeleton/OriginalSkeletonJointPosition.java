/*
 * Defines int codes for skeleton joints: 0 to 13 name single joints, grouped as left arm, right
 * arm, left leg and right leg, then head and neck, while 100 and 101 name the pelvis and the feet
 * as combined points outside that range.
 */
package com.rennorel.android.skeleton;

/**
 * 骨骼点定义
 */

public class OriginalSkeletonJointPosition {
        /**
         * Matches the default type of -1 in OriginalSkeletonJointModel, which isIllegal treats as
         * invalid.
         */
        public static final int SkeletonJointPositionInvalid = -1;

        public static final int SkeletonJointPositionLeftShoulder = 0;  // 左肩
        public static final int SkeletonJointPositionLeftElbow = 1;     // 左肘
        public static final int SkeletonJointPositionLeftHand = 2;      // 左手

        public static final int SkeletonJointPositionRightShoulder = 3; // 右肩
        public static final int SkeletonJointPositionRightElbow = 4;    // 右肘
        public static final int SkeletonJointPositionRightHand = 5;     // 右手

        public static final int SkeletonJointPositionLeftCrotch = 6;    // 左胯部
        public static final int SkeletonJointPositionLeftKnee = 7;      // 左膝
        public static final int SkeletonJointPositionLeftFoot = 8;      // 左脚

        public static final int SkeletonJointPositionRightCrotch = 9;       // 右胯部
        public static final int SkeletonJointPositionRightKnee = 10;        // 右膝
        public static final int SkeletonJointPositionRightFoot = 11;        // 右脚

        public static final int SkeletonJointPositionHead = 12;         // 头部

        public static final int SkeletonJointPositionNeck = 13;         // 颈部

        /**
         * Lies outside 0 to 13, so it never collides with a single-joint code.
         */
        public static final int SkeletonJointPositionCrotch = 100;      // 胯部（骨盆）

        public static final int SkeletonJointPositionFoot = 101;        // 脚

}
