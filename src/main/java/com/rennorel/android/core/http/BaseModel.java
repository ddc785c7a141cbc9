/*
 * Generic, serializable envelope for API responses whose status code decides success, login
 * failure or other failure, with helpers that turn it into a message for the user.
 */
package com.rennorel.android.core.http;

import java.io.Serializable;

/**
 * 接口返回的统一结构 {statusCode, errorMessage, data}
 * statusCode: "00000" 成功；"A02xx" 用户登录异常（未登录、登录失效）；其他为失败（如 "B0001" 系统执行出错）
 */
public class BaseModel<T> implements Serializable {

    public static final String CODE_SUCCESS = "00000";
    // 用户登录异常一类的错误码前缀
    public static final String CODE_USER_ILLEGAL_PREFIX = "A02";

    public String statusCode;
    public String errorMessage;
    public T data;

    public BaseModel() {
    }

    /**
     * Raw-typed success envelope with no message and null data.
     */
    public static BaseModel buildSuccessModel() {
        BaseModel baseModel = new BaseModel();
        baseModel.statusCode = CODE_SUCCESS;
        return baseModel;
    }

    /**
     * 业务是否失败
     */
    public boolean isIllegal() {
        // A null status code counts as failure too.
        return !CODE_SUCCESS.equals(statusCode);
    }

    /**
     * 登录信息是否失效
     */
    public boolean isUserIllegal() {
        // Any code starting with A02, e.g. "A0201", counts as a login problem; a null code does
        // not.
        return statusCode != null && statusCode.startsWith(CODE_USER_ILLEGAL_PREFIX);
    }

    /**
     * 给用户看的提示
     */
    public String getHint() {
        if (errorMessage != null && errorMessage.length() > 0) {
            return errorMessage;
        }
        // Without a message, a failed result gets a generic network hint and a successful one an
        // empty string.
        return isIllegal() ? "网络异常，请稍后再试" : "";
    }

    @Override
    public String toString() {
        return "BaseModel{" +
                "statusCode='" + statusCode + '\'' +
                ", errorMessage='" + errorMessage + '\'' +
                ", data=" + data +
                '}';
    }
}
