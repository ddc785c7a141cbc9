/*
 * Motion data for one exercise step: timing, scene flags, media, pose rules, floaters, and a mask
 * layer that drives orientation and position checks. Orientation comes from maskLayer when it is
 * present and from screen otherwise, and BaseEngine reads isPortraitMotion and getHeadOrientation
 * when detecting frames. getStandardRect maps latchedType to a fixed rectangle and scales it from
 * reference to camera-preview space. The image URL getters return an empty string instead of null
 * when the mask layer or image is missing. Nested classes describe pose rules, floaters, the mask
 * layer and judging windows.
 */
package com.rennorel.android.biz.course.model;

import android.graphics.RectF;

import com.rennorel.android.biz.coach.model.VideoModel;
import com.rennorel.android.biz.course.discipline.CourseConstants;
import com.rennorel.android.core.http.BaseModel;

import java.util.List;

/**
 * 动作
 * 时间单位：秒；坐标：参考像素空间（纵屏 540 x 960，横屏 960 x 540）
 */
public class MotionModel extends BaseModel {

    /**
     * Ratio from the 960 reference width to a 1920 preview width, which is 2.0.
     */
    private static final float CAMERA_SCALE = 1920 / 960f;

    public int motionId;
    public String motionName;
    public String description;
    public int seq;
    public int motionType;              // 0 静态动作，1 动态动作
    public int motionStyle;             // 2 体测动作
    public int screen;                  // 0 横屏，其它纵屏
    public boolean owned;
    public String latchedType;          // 站位类型 "301" "302" "302-2"

    public float motionCountdown;       // 动作时长
    public double countdownLeft;        // 剩余时长
    public int holdingTime;             // 静态动作保持时长
    public int roundCount;              // 动态动作次数
    public float oneRoundDuration;      // 每次时长
    public float motionStartTime;       // 伴随课：动作在视频中的开始时间
    public float exerciseStartTime;     // 伴随课：开始练习时间
    public float motionFinishTime;      // 伴随课：动作结束时间
    public float tooFastInterval;
    public float tooSlowInterval;
    public float trainingIntensity;     // 训练强度（卡路里计算系数）

    public boolean skipPuttingPatternScene;
    public boolean skipAnimationScene;
    public boolean skipPositionLockScene;
    public boolean skipMotionScene;
    public boolean showInCourse;
    public boolean isFinished;

    public VideoModel video;
    public ImageModel image;
    public List<String> resourceUrlList;
    public AudioModel startAudio;
    public AudioModel tooFastAudio;
    public AudioModel tooSlowAudio;
    public AudioModel motionBgm;

    public List<PoseRuleModel> ruleList;
    public List<PoseRuleModel> grooveRuleList;
    public List<GrooveModel> grooveList;
    public List<FloaterModel> floaterList;
    public List<FloaterModel> originFloaterList;
    public MaskLayerModel maskLayer;

    /**
     * 头部朝向 0-3，2、3 为横向
     */
    public int getHeadOrientation() {
        // Without a mask layer the result is 0, the same default BaseEngine uses when it has no
        // motion.
        if (maskLayer == null) {
            return 0;
        }
        return maskLayer.headTowards;
    }

    /**
     * 屏幕方向：1 纵屏，0 横屏
     */
    public int getScreenOrientation() {
        // The mask layer takes priority over screen: screenTowards 1 means portrait and any other
        // value means landscape, even when screen is nonzero. Only without a mask layer does a
        // nonzero screen mean portrait.
        if (maskLayer != null) {
            return maskLayer.screenTowards == 1 ? 1 : 0;
        }
        return screen != 0 ? 1 : 0;
    }

    public boolean isPortraitMotion() {
        return getScreenOrientation() == 1;
    }

    public boolean isEnableDynamicLock() {
        return maskLayer != null && maskLayer.enableDynamicLock;
    }

    /**
     * 站位校验的标准框（按站位类型，同 CommonFactory.getPositionRect），换算到相机预览坐标
     */
    public RectF getStandardRect() {
        RectF rectF;
        // Calling equals on the literal sends a null latchedType down the else path, which returns
        // null instead of a rectangle.
        if ("301".equals(latchedType)) {
            rectF = CourseConstants.RECT_F;
        } else if ("302".equals(latchedType)) {
            rectF = CourseConstants.RECT_F_2;
        } else if ("302-2".equals(latchedType)) {
            rectF = CourseConstants.RECT_F_3;
        } else {
            return null;
        }
        // 参考坐标宽 960 -> 相机预览宽 1920（CommonFactory.getCameraScale()）
        float scale = CAMERA_SCALE;
        // Each edge is multiplied by 2, so a reference left of 100 becomes 200 in preview space. A
        // new RectF is built, so the shared constants are only read.
        return new RectF(rectF.left * scale, rectF.top * scale, rectF.right * scale, rectF.bottom * scale);
    }

    /**
     * 站位未锁定时的蒙层图
     */
    public String getUnlockedImgUrl() {
        // Returns an empty string instead of null when the mask layer or image is missing. A null
        // url inside an existing image is still returned as it is.
        if (maskLayer == null || maskLayer.unlockedImage == null) {
            return "";
        }
        return maskLayer.unlockedImage.url;
    }

    /**
     * 站位锁定后的蒙层图
     */
    public String getLockedImgUrl() {
        // Uses the same fallback as getUnlockedImgUrl, applied to the locked image.
        if (maskLayer == null || maskLayer.lockedImage == null) {
            return "";
        }
        return maskLayer.lockedImage.url;
    }

    /**
     * 姿势规则
     */
    public static class PoseRuleModel extends BaseModel {
        public int poseRuleId;
        public int poseRuleType;        // 0 保持，1 触发
        public int ruleType;            // 0 两线夹角，1 两点x差，2 两点y差，3 点在范围内，4 线与x轴夹角，5 线与y轴夹角
        public String ruleSerialNumber;
        public int index1;
        public int index2;
        public int index3;
        public int index4;
        public int operator;            // 0 大于，1 小于，其它等于
        public double threshold;
        public RangeModel ruleRange;
        public FloaterModel floater;
        public AudioModel ruleAudio;

        public String getRuleDescription() {
            String op;
            // Any operator other than 0 or 1 reads as equal.
            if (operator == 0) {
                op = "大于";
            } else if (operator == 1) {
                op = "小于";
            } else {
                op = "等于";
            }
            // Types 0 to 5 name the indices involved, type 3 leaves out the operator, and any
            // other type falls back to the rule id. For example, ruleType 1 with index1 5, index2
            // 8 and operator 0 gives the text for "x difference of point 5 and point 8 greater
            // than". The threshold appears in no text.
            switch (ruleType) {
                case 0:
                    return "线" + index1 + "-" + index2 + "与线" + index3 + "-" + index4 + "的夹角" + op;
                case 1:
                    return "点" + index1 + "与点" + index2 + "的x差值" + op;
                case 2:
                    return "点" + index1 + "与点" + index2 + "的y差值" + op;
                case 3:
                    return "点" + index1 + "在范围内";
                case 4:
                    return "线" + index1 + "-" + index2 + "与x轴夹角" + op;
                case 5:
                    return "线" + index1 + "-" + index2 + "与y轴夹角" + op;
            }
            return "规则" + poseRuleId;
        }
    }

    /**
     * 浮标
     */
    public static class FloaterModel extends BaseModel {
        public int floaterType;             // 0 反套浮标（计数），1 辅助浮标
        public boolean floatSelfAdaption;   // 是否按用户身形自适应位置
        public RangeModel<Double> positionRange;
    }

    /**
     * 站位蒙层
     */
    public static class MaskLayerModel extends BaseModel {
        public boolean enableDynamicLock;
        public int headTowards;
        public int screenTowards;           // 1 纵屏
        public ImageModel unlockedImage;
        public ImageModel lockedImage;
        public float standardFrame6x;
        public float standardFrame6y;
        public float standardFrame9x;
        public float standardFrame9y;
        public float standardFrame12x;
        public float standardFrame12y;
        public float standardFrame13x;
        public float standardFrame13y;
    }

    /**
     * 体测判定区间
     */
    public static class GrooveModel extends BaseModel {
        public int grooveId;
        /**
         * startTime and endTime are in seconds, the time unit stated for this file's models.
         */
        public float startTime;
        public float endTime;
        public String tip;
        public List<String> ruleSerialNumberList;
    }
}
