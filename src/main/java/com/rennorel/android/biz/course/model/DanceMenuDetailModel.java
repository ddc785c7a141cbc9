/*
 * Dance menu detail payload that holds only the menu name, inside a nested model.
 */
package com.rennorel.android.biz.course.model;

import com.rennorel.android.core.http.BaseModel;

/**
 * 舞单详情
 */
public class DanceMenuDetailModel extends BaseModel {
    public DanceMenuModel danceMenu;

    public static class DanceMenuModel extends BaseModel {
        public String danceMenuName;
    }
}
