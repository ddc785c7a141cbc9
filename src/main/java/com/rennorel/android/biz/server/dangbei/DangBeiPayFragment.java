/*
 * Runs a purchase flow for one product: once the view exists it asks PayController for the
 * product, places an order for it through BizRequest, and for a returned order starts
 * DangBeiPayActivity with product and order fields as string extras. The pay activity is started
 * for a result, and any result under the pay request code finishes the hosting activity. The
 * controller created in onViewCreated is released in onDestroy.
 */
package com.rennorel.android.biz.server.dangbei;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rennorel.android.R;
import com.rennorel.android.biz.server.controller.PayController;
import com.rennorel.android.biz.server.model.WSBuyPrivilegeCardModel;
import com.rennorel.android.biz.server.model.WSProductModel;
import com.rennorel.android.core.BaseFragment;
import com.rennorel.android.core.LogHelper;
import com.rennorel.android.core.http.BaseModel;
import com.rennorel.android.core.http.RequestListener;
import com.rennorel.android.http.BizCommonFieldMap;
import com.rennorel.android.http.BizRequest;
import com.rennorel.android.thirdparty.log.AliLogManager;
import com.dangbei.dangbeipaysdknew.DangBeiPayActivity;

import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class DangBeiPayFragment extends BaseFragment {
    private static final String TAG = DangBeiPayFragment.class.getSimpleName();
    private PayController payController;

    public static DangBeiPayFragment newInstance() {
        Bundle bundle = new Bundle();
        DangBeiPayFragment fragment = new DangBeiPayFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getRootLayout() {
        return R.layout.fragment_hisense_pay;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The controller is kept in a field so onDestroy can release it, and its product callback
        // is the only path into order.
        payController = new PayController();
        payController.getProductModel(new PayController.ProductModelListener() {
            @Override
            public void onSuccess(WSProductModel model) {
                order(model);
            }
        });
    }

    private void order(WSProductModel wsProductModel) {
        // A null product ends the flow here, with no request sent.
        if (wsProductModel == null) return;
        //下单
        Map<String, String> map = BizCommonFieldMap.buildCommonFieldMap();
        // The order request is the common field map plus the productId taken from the product
        // model.
        map.put("productId", String.valueOf(wsProductModel.productId));
        BizRequest.getInstance().fetchBuyPrivilegeCard(map, new RequestListener<BaseModel<WSBuyPrivilegeCardModel>>() {
            @Override
            public void onResponse(BaseModel<WSBuyPrivilegeCardModel> response) {
                AliLogManager.loge(TAG, "fetchBuyPrivilegeCard onResponse " + response.toString());
                WSBuyPrivilegeCardModel model = response.data;
                // Only a response carrying order data moves on to payment; a null data field or a
                // failed request is just logged.
                if (model != null) {
                    LogHelper.i(TAG, "fetchBuyPrivilegeCard orderSerialNumber " + model.orderSerialNumber);
                    skip2DangBeiPay(wsProductModel, model);
                }
            }

            @Override
            public void onFailure(Throwable e) {
                AliLogManager.loge(TAG, "fetchBuyPrivilegeCard onFailure " + e.toString());
            }
        });
    }

    private void skip2DangBeiPay(WSProductModel product, WSBuyPrivilegeCardModel model) {
        if (product == null) return;
        if (model == null) return;
        Intent intent = new Intent();
        intent.setClass(getContext(), DangBeiPayActivity.class);
        intent.putExtra("PID", String.valueOf(product.productId));//产品id
        intent.putExtra("Pname", String.valueOf(product.productName));//产品名称
        // The fee is divided by 100 and sent as text, so a totalFee of 1990 becomes the extra
        // "19.9".
        intent.putExtra("Pprice", String.valueOf(model.totalFee / 100f));//产品价格
        intent.putExtra("Pdesc", String.valueOf(product.productName));//产品描述
        intent.putExtra("Pchannel", "DANGBEI_CHANNEL");//传入派生的渠道
        intent.putExtra("order", String.valueOf(model.orderSerialNumber));//传入订单编号
        // Starting for a result with REQUEST_CODE_PAY is what lets onActivityResult recognise the
        // return from payment.
        startActivityForResult(intent, REQUEST_CODE_PAY);
    }

    private ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(1);

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdownNow();
        }
        if (payController != null) {
            payController.release();
        }
    }

    private static final int REQUEST_CODE_PAY = 0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AliLogManager.loge(TAG, "onActivityResult requestCode " + requestCode + " resultCode " + resultCode);
        // Any result code under the pay request, success or cancel alike, closes the hosting
        // activity; other request codes are only logged.
        if (requestCode == REQUEST_CODE_PAY) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }
}
