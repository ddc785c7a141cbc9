/*
 * Plain data holder linking an account string on a numbered platform to a teacher by teacherId,
 * keyed by its own snsAccountId.
 */
package com.rennorel.android.biz.coach.model;

import com.rennorel.android.core.http.BaseModel;

public class SNSAccountModel extends BaseModel {
    /**
     * snsAccountId : 1
     * teacherId : 1
     * platform : 1
     * account : xxx
     */

    public int snsAccountId;
    public int teacherId;
    public int platform;
    public String account;
}
