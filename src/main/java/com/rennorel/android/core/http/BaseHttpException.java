/*
 * Checked exception carrying a message for responses that arrived but gave no usable result.
 */
package com.rennorel.android.core.http;

/**
 * 请求成功返回但没有可用的结果（HTTP 错误码、空 body）
 */
public class BaseHttpException extends Exception {

    public BaseHttpException(String message) {
        super(message);
    }
}
