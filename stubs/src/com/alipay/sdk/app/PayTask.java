// Stand-in for the Alipay SDK (com.alipay.sdk PayTask, vendor download, not served here): hands an order string to
// Alipay and returns Alipay's result map {resultStatus, result, memo}. Alipay is a billing service that cannot be
// reached here, so no order is ever paid: the answer is resultStatus 4000 (order not paid).
package com.alipay.sdk.app;

import android.app.Activity;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** blocking, call it off the main thread (as the SDK requires) */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("result", "");
        result.put("memo", TextUtils.isEmpty(orderInfo) ? "订单信息为空" : "支付宝支付服务不可用，订单未支付");
        return result;
    }
}
