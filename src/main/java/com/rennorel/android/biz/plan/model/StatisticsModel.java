/*
 * Card statistics: consecutive and total training days, total time and calories, and a long field.
 */
package com.rennorel.android.biz.plan.model;

import com.rennorel.android.core.http.BaseModel;

/**
 * 卡片数据统计 Model
 */

public class StatisticsModel extends BaseModel {

    public int consecutiveDay; // 连续训练天数
    public int totalDay; // 总训练天数
    public int totalTime; // 总训练时长
    public int totalCalories; // 总消耗热量
    public long dt;

}
