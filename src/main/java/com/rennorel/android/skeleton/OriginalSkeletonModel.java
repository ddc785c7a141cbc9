/*
 * Holds one detected body as joint coordinates plus the body's largest width and height in the
 * captured frame. isIllegal and isCompleteBody gate later use: the first checks the joint count,
 * the second also requires valid shoulders and hips. convertTo1080P rescales the joints in place,
 * and getBodyHeight reads the head and hip joints to give a vertical distance in the same units as
 * the joints.
 */
package com.rennorel.android.skeleton;

import java.io.Serializable;
import java.util.List;

/**
 * 骨骼描述类
 */

public class OriginalSkeletonModel implements Serializable {

    /**
     * Expected to hold 14 joints indexed by the OriginalSkeletonJointPosition constants, so
     * joints.get(position) picks a specific body part.
     */
    public List<OriginalSkeletonJointModel> joints;

    // 人体在采集画面中的最大宽和最大高
    public float maxWidth;
    public float maxHeight;


    // 骨骼点不完整
    public boolean isIllegal() {
        // A null list or any count other than 14 counts as incomplete, so later index lookups by
        // position constant can assume 14 entries.
        if (joints == null || joints.size() != 14) {
            return true;
        }

        return false;
    }

    @Override
    public String toString() {
        return "OriginalSkeletonModel{" +
                "joints=" + joints +
                ", maxWidth=" + maxWidth +
                ", maxHeight=" + maxHeight +
                '}';
    }
    // 完整的身体，以左肩、右肩、两侧胯部骨骼点坐标为判定依据
    public boolean isCompleteBody() {
        if (isIllegal()) {
            return false;
        }

        for (int i = 0; i < joints.size(); i++) {
            OriginalSkeletonJointModel model = joints.get(i);
            // Only the two shoulders and two hips decide the result; any other joint may be
            // illegal and the body still counts as complete.
            if (model.isIllegal() && (i == OriginalSkeletonJointPosition.SkeletonJointPositionLeftShoulder ||
                    i == OriginalSkeletonJointPosition.SkeletonJointPositionRightShoulder ||
                    i == OriginalSkeletonJointPosition.SkeletonJointPositionLeftCrotch ||
                    i == OriginalSkeletonJointPosition.SkeletonJointPositionRightCrotch)) {
                return false;
            }
        }

        return true;
    }

    // 骨骼坐标转换为屏幕坐标
    public void convertTo1080P() {
        // Guards the division below, since 1080 / 0 would give an infinite factor.
        if (maxWidth == 0) {
            return;
        }
        if (joints == null) {
            return;
        }

        // 骨骼坐标乘缩放系数
        float xScaleCoefficient = 1080 / maxWidth;
        for (OriginalSkeletonJointModel jointModel : joints) {
            if (jointModel != null && !jointModel.isIllegal()) {
                jointModel.x *= xScaleCoefficient;
                jointModel.y *= xScaleCoefficient;
            }
        }
    }

    // 获取身高
    public float getBodyHeight() {
        if (joints == null) {
            return 0;
        }

        // 获取头点
        OriginalSkeletonJointModel head = joints.get(OriginalSkeletonJointPosition.SkeletonJointPositionHead);
        // Without a valid head there is no top point, and 0 signals that no height could be
        // measured.
        if (head.isIllegal()) {
            return 0;
        }
        // 获取髋点
        // 获取左髋
        OriginalSkeletonJointModel leftCrotch = joints.get(OriginalSkeletonJointPosition.SkeletonJointPositionLeftCrotch);
        float leftCrotchY = 0;
        if (!leftCrotch.isIllegal()) {
            leftCrotchY = leftCrotch.y;
        }
        // 获取右髋
        OriginalSkeletonJointModel rightCrotch = joints.get(OriginalSkeletonJointPosition.SkeletonJointPositionRightCrotch);
        float rightCrotchY = 0;
        if (!rightCrotch.isIllegal()) {
            rightCrotchY = rightCrotch.y;
        }
        // 取两髋平均值，仅一侧有效时取该侧
        float crotchY = leftCrotch.isIllegal() ? rightCrotchY
                : rightCrotch.isIllegal() ? leftCrotchY
                : (leftCrotchY + rightCrotchY) / 2;
        // A value of 0 also results when the only valid hip lies at y 0; it is treated the same as
        // no hip.
        if (crotchY == 0) {
            return 0;
        }
        return crotchY - head.y;
    }
}
