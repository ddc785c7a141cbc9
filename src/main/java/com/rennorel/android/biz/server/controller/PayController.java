/*
 * Reads the product to buy from the remote configuration named by EXPERIMENT_ANDROID_TV_XJ_PAY and
 * posts it to a listener through UIHandler. A missing config, a parse exception or a productId of
 * zero or less is logged, and the listener is not called. release clears the listener, so a result
 * posted but not yet run is dropped.
 */
package com.rennorel.android.biz.server.controller;

import com.rennorel.android.biz.server.model.WSProductModel;
import com.rennorel.android.core.GsonManager;
import com.rennorel.android.core.UIHandler;
import com.rennorel.android.robust.Robust;
import com.rennorel.android.thirdparty.log.AliLogManager;
import com.google.gson.JsonObject;

/**
 * 电视支付：获取要购买的商品
 * 商品由远程配置 android_tv_xj_pay 下发（productId、productName），没有配置时不下单
 */
public class PayController {

    private static final String TAG = "PayController";

    public static final String EXPERIMENT_ANDROID_TV_XJ_PAY = "android_tv_xj_pay";

    private ProductModelListener listener;

    public void getProductModel(ProductModelListener productModelListener) {
        // Keeping the listener in a field is what lets release suppress delivery; a second call
        // replaces the earlier listener.
        this.listener = productModelListener;
        WSProductModel productModel = null;
        // Exceptions from fetching or parsing are caught and logged, which leaves productModel
        // null and ends in the no-product branch.
        try {
            JsonObject jsonObject = Robust.getInstance().getRobustDataWithExperimentName(EXPERIMENT_ANDROID_TV_XJ_PAY);
            if (jsonObject != null) {
                productModel = GsonManager.fromJson(jsonObject.toString(), WSProductModel.class);
            }
        } catch (Exception e) {
            AliLogManager.loge(TAG, "getProductModel Exception " + e.getMessage());
        }
        if (productModel == null || productModel.productId <= 0) {
            AliLogManager.loge(TAG, "getProductModel no product configured");
            return;
        }
        final WSProductModel model = productModel;
        UIHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the runnable runs, not when it is posted, so a release
                // in between stops the callback.
                if (listener != null) {
                    listener.onSuccess(model);
                }
            }
        });
    }

    public void release() {
        listener = null;
    }

    public interface ProductModelListener {
        void onSuccess(WSProductModel model);
    }
}
