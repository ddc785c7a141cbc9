/*
 * Serializable wrapper that pairs a ScheduleModel with a flag, false by default, marking whether
 * that schedule is selected.
 */
package com.rennorel.android.biz.task.view;

import com.rennorel.android.biz.plan.model.ScheduleModel;

import java.io.Serializable;

/**
 * 课表封装类
 */
public class UnLockCourseInfo implements Serializable {
    public ScheduleModel scheduleModel;
    public boolean isSelected = false;     //当前课表是否选中状态
}
