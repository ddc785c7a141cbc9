package com.rennorel.android.biz.task.model;

import com.rennorel.android.biz.coach.model.ExperienceCourseModel;
import com.rennorel.android.biz.coach.model.LeadModel;
import com.rennorel.android.core.http.BaseModel;

import java.util.List;

/**
 * 课程答卷
 */
public class CurrentTaskModel extends BaseModel {
    public LeadModel lead;
    public List<QuestionnaireItem> questionnaireList;
    public int state;
    public String tip;//温馨提示
    public List<ExperienceCourseModel> todo;
    public List<ExperienceCourseModel> undone;

}
