/*
 * Describes one dance keyframe by its capture time, a dancer-move flag and limb angles. It also
 * carries local judging state that keeps the best score seen until resetExtra clears it.
 */
package com.rennorel.android.biz.course.model;

import com.rennorel.android.core.http.BaseModel;

import java.util.List;

/**
 * 舞蹈关键帧
 */
public class YSJDGrooveModel extends BaseModel {
    public float captureTime;       // 关键帧时间，秒
    public boolean isDancer;        // 是否舞王动作
    public List<Double> angles;     // 手臂、腿的方向角（弧度），-1 表示忽略

    // 本地判定用
    public boolean extraHasChecked;
    public double extraHighestScore;

    /**
     * 只保留最高分
     */
    public void setExtraHighestScore(double score) {
        // Lower or equal scores are ignored, so after a reset a first score of zero or below
        // leaves it at 0.
        if (score > extraHighestScore) {
            extraHighestScore = score;
        }
    }

    public void resetExtra() {
        extraHasChecked = false;
        extraHighestScore = 0;
    }
}
