package com.rennorel.android.biz.course.model;

import com.rennorel.android.core.http.BaseModel;

/**
 * 判定区域 / 浮标区域，坐标为参考像素空间（960 x 540 或 540 x 960）
 */
public class RangeModel<T> extends BaseModel {
    public int rangeId;
    public int rangeType;   // 0 矩形，1 圆形
    public int originX;
    public int originY;
    public int radius;
    public int width;
    public int height;
}
