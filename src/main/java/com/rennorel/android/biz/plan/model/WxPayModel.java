/*
 * WeChat Pay reply: state, error code, the signed prepay fields and an enroll popup.
 */
package com.rennorel.android.biz.plan.model;

import com.rennorel.android.biz.coach.model.EnrollPopupModel;
import com.rennorel.android.core.http.BaseModel;
import com.google.gson.annotations.SerializedName;

public class WxPayModel extends BaseModel {

    public int state;
    public String errno;

    public String partner_id;
    public String prepay_id;
    /**
     * "package" is a Java keyword, so the field is named pkg and Gson maps the JSON key "package"
     * onto it.
     */
    @SerializedName("package")
    public String pkg;
    public String nonce_str;
    public String timestamp;
    public String sign;
    public EnrollPopupModel enrollPopup;

}
