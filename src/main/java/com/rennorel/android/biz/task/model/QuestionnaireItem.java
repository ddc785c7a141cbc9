/*
 * Model for one questionnaire entry: its state, H5 page link, image, task title and background
 * image object.
 */
package com.rennorel.android.biz.task.model;

import com.rennorel.android.core.http.BaseModel;

public class QuestionnaireItem extends BaseModel {
    public int questionnaireState;
    public String questionnaireUrl;//h5答卷链接
    public String questionnaireImage;//图片
    public String questionnaireTitle;//任务标题
    public QuestionnaireBackgroundImage questionnaireBackgroundImage;//底图
}
