/*
 * Body height in centimetres and weight in kilograms for a fitness test.
 */
package com.rennorel.android.biz.course.model;

import com.rennorel.android.core.http.BaseModel;

/**
 * 体测身体数据
 */
public class PhysicalInfoModel extends BaseModel {
    public float height;    // cm
    public float weight;    // kg
}
