/*
 * Payload and signal classes for the accompany flow's event bus; the three empty classes carry no
 * data and only signal a stage change, while the others carry a motion model, a remaining time or
 * bubble text.
 */
package com.rennorel.android.biz.course.accompany.constant;

import com.rennorel.android.biz.course.model.MotionModel;

public class AccompanyEvents {

    // 动作加载完成信息
    public static class MotionDidLoad {
        public MotionModel motionModel;
        // 下一个动作的名字
        public String nextMotionName = "";
    }

    // 动作剩余时间
    public static class MotionDuration {
        public int remainingTime;
    }

    // 动作开始讲解事件
    public static class MotionGuideDidStartEvent {
    }

    // 动作开始位置锁定事件
    public static class MotionExerciseStateLocateEvent {
    }

    // 动作位置锁定成功事件
    public static class MotionExerciseStateLocateSuccessEvent {
    }


    // 展示语音气泡
    public static class ShowTtsBubble {
        public String bubbleText;
    }
}
