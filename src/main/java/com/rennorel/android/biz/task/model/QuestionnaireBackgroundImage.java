/*
 * Model holding the URL of a questionnaire's background image.
 */
package com.rennorel.android.biz.task.model;

import com.rennorel.android.core.http.BaseModel;

/**
 * 答卷背景图
 */
public class QuestionnaireBackgroundImage extends BaseModel {
    public String url;//答卷背景图
}
