/*
 * Plain data holder for a user record with id, name, type code and an untyped password;
 * ExperienceCourseModel nests it as modifyUser.
 */
package com.rennorel.android.biz.coach.model;

import com.rennorel.android.core.http.BaseModel;

public class ModifyUserModel extends BaseModel {
    /**
     * userId : 0
     * userName :
     * password : null
     * type : 0
     */

    public int userId;
    public String userName;
    public Object password;
    public int type;
}
