/*
 * Runs the payment step for an existing order. The caller passes display info and the order id in
 * a map, plus an optional installment count that preselects Alipay. Submitting creates a payment
 * on the server for the chosen way and hands it to the WeChat or Alipay SDK; if the server reports
 * the order as already bought, paySuccess runs at once. Both SDK results come back as event bus
 * events, and unless the user cancelled, queryOrder asks the server for the order state, which
 * alone decides success. paySuccess records the order id, posts PaySuccessEvent and returns to
 * MainActivity.
 */
package com.rennorel.android.biz.plan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alipay.sdk.app.PayTask;
import com.rennorel.android.R;
import com.rennorel.android.biz.coach.model.EnrollPopupModel;
import com.rennorel.android.biz.main.MainActivity;
import com.rennorel.android.biz.plan.model.AlipayModel;
import com.rennorel.android.biz.plan.model.EnrollModel;
import com.rennorel.android.biz.plan.model.ScheduleModel;
import com.rennorel.android.biz.plan.model.WxPayModel;
import com.rennorel.android.common.EventBusEvents;
import com.rennorel.android.core.BaseActivity;
import com.rennorel.android.core.DateHelper;
import com.rennorel.android.core.DisplayUtils;
import com.rennorel.android.core.EventBusManager;
import com.rennorel.android.core.LoadingHelper;
import com.rennorel.android.core.LogHelper;
import com.rennorel.android.core.ObjectHelper;
import com.rennorel.android.core.SPManager;
import com.rennorel.android.core.ToastManager;
import com.rennorel.android.core.http.BaseModel;
import com.rennorel.android.core.http.RequestListener;
import com.rennorel.android.http.BizCommonFieldMap;
import com.rennorel.android.http.BizRequest;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付页：订单信息（课表、教练、开始日期、金额）+ 微信支付 / 支付宝（花呗分期）。
 * 下单（subscribe/wxPay、subscribe/aliPay）后交给支付SDK，SDK返回后向后台查询订单（wxOrderQuery、aliOrderQuery），
 * 订单已支付才算支付成功：记录订单号，发出 PaySuccessEvent，回到首页
 */
public class PayActivity extends BaseActivity {
    private static final String TAG = PayActivity.class.getSimpleName();

    private static final int PAY_WAY_WECHAT = 1;
    private static final int PAY_WAY_ALIPAY = 2;

    /**
     * Display fields keyed by PlanConstants names, including the order id; it is never null after
     * onCreate.
     */
    private HashMap<String, String> info;
    /**
     * May be null; it is only a fallback source for the schedule name.
     */
    private ScheduleModel scheduleModel;
    /**
     * 花呗分期数：3、6、12，-1 不分期
     */
    private int hbCreditNum = -1;
    /**
     * Current choice from the radio group; initView sets it from hbCreditNum before the listener
     * can change it.
     */
    private int payWay = PAY_WAY_WECHAT;
    private String orderId;
    /**
     * True from submit until the order request answers (WeChat) or until the AlipayEvent arrives
     * (Alipay); the submit button ignores taps while it is true.
     */
    private boolean isPaying = false;
    private LoadingHelper loadingHelper;
    private IWXAPI wxApi;

    public static void start(Context context, HashMap<String, String> info, ScheduleModel scheduleModel) {
        // Passing -1 means no installments, so the page opens with WeChat pay selected.
        start(context, info, scheduleModel, -1);
    }

    public static void start(Context context, HashMap<String, String> info, ScheduleModel scheduleModel, int hbCreditNum) {
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra("info", info);
        intent.putExtra("schedule", scheduleModel);
        intent.putExtra("hbCreditNum", hbCreditNum);
        start(context, intent);
    }

    @Override
    public int getRootLayout() {
        return R.layout.activity_pay;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Extras are read before super.onCreate, and a missing info map becomes an empty one, so
        // every later info.get returns null instead of throwing.
        Intent intent = getIntent();
        info = (HashMap<String, String>) intent.getSerializableExtra("info");
        if (info == null) {
            info = new HashMap<>();
        }
        scheduleModel = (ScheduleModel) intent.getSerializableExtra("schedule");
        hbCreditNum = intent.getIntExtra("hbCreditNum", -1);
        orderId = info.get(PlanConstants.ORDERID);
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in release, so the AlipayEvent and WXPayEvent handlers
        // below can receive results.
        EventBusManager.register(this);
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initTitleBar();
        if (titleBarView != null) {
            titleBarView.setCenterText("支付");
        }
        loadingHelper = new LoadingHelper();

        TextView tvScheduleName = findViewById(R.id.tv_pay_schedule_name);
        TextView tvCoachName = findViewById(R.id.tv_pay_coach_name);
        TextView tvStartDate = findViewById(R.id.tv_pay_start_date);
        TextView tvTotalFee = findViewById(R.id.tv_pay_total_fee);
        TextView tvAlertTip = findViewById(R.id.tv_pay_alert_tip);
        RadioGroup rgPayWay = findViewById(R.id.rg_pay_way);
        RadioButton rbAlipay = findViewById(R.id.rb_pay_alipay);
        TextView tvSubmit = findViewById(R.id.tv_pay_submit);

        String scheduleName = info.get(PlanConstants.SCHEDULENAME);
        // The name from the info map wins; the schedule model is used only when the map has none.
        if (TextUtils.isEmpty(scheduleName) && scheduleModel != null) {
            scheduleName = scheduleModel.scheduleName;
        }
        tvScheduleName.setText(scheduleName);
        String coachName = info.get(PlanConstants.COACHNAME);
        tvCoachName.setText(TextUtils.isEmpty(coachName) ? "" : "教练：" + coachName);
        tvStartDate.setText(formatStartDate(info.get(PlanConstants.STARTDATE)));
        String totalFee = info.get(PlanConstants.TOTALFEE);
        // An empty fee shows as ¥0; any other value is shown exactly as given, with no number
        // formatting.
        tvTotalFee.setText("¥" + (TextUtils.isEmpty(totalFee) ? "0" : totalFee));
        String alertTip = info.get(PlanConstants.ALERT_TIP);
        if (TextUtils.isEmpty(alertTip)) {
            tvAlertTip.setVisibility(View.GONE);
        } else {
            tvAlertTip.setVisibility(View.VISIBLE);
            tvAlertTip.setText(alertTip);
        }

        //花呗分期只能走支付宝
        if (hbCreditNum > 0) {
            // With an installment count such as 6, the Alipay option reads 花呗分期（6期） and is
            // preselected; if the user switches to WeChat, the count is never sent.
            rbAlipay.setText("花呗分期（" + hbCreditNum + "期）");
            rgPayWay.check(R.id.rb_pay_alipay);
            payWay = PAY_WAY_ALIPAY;
        } else {
            rgPayWay.check(R.id.rb_pay_wechat);
            payWay = PAY_WAY_WECHAT;
        }
        rgPayWay.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                payWay = checkedId == R.id.rb_pay_alipay ? PAY_WAY_ALIPAY : PAY_WAY_WECHAT;
            }
        });
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DisplayUtils.isFastDoubleClick() || isPaying)
                    return;
                // The order id comes only from the info map; without it nothing is submitted.
                if (TextUtils.isEmpty(orderId)) {
                    ToastManager.show(PayActivity.this, "订单不存在");
                    return;
                }
                if (payWay == PAY_WAY_ALIPAY) {
                    payByAlipay();
                } else {
                    payByWechat();
                }
            }
        });
    }

    /**
     * Empty text or a number at or below zero gives "", a positive number is formatted as
     * yyyy-MM-dd by DateHelper, and non-numeric text such as TBD is shown unchanged after the
     * label.
     */
    private String formatStartDate(String startDate) {
        if (TextUtils.isEmpty(startDate)) {
            return "";
        }
        try {
            long ts = Long.parseLong(startDate);
            if (ts <= 0) {
                return "";
            }
            return "开始日期：" + DateHelper.getStringDateByTimestamp(ts, "yyyy-MM-dd");
        } catch (NumberFormatException e) {
            return "开始日期：" + startDate;
        }
    }

    private Map<String, String> buildOrderParams() {
        Map<String, String> params = BizCommonFieldMap.buildCommonFieldMap();
        params.put("orderId", orderId);
        return params;
    }

    /**
     * 微信支付：下单 -> 微信
     */
    private void payByWechat() {
        isPaying = true;
        loadingHelper.show(getSupportFragmentManager());
        BizRequest.getInstance().subscribeWxPay(buildOrderParams(), new RequestListener<BaseModel<WxPayModel>>() {
            @Override
            public void onResponse(BaseModel<WxPayModel> model) {
                loadingHelper.dismiss();
                // isPaying is cleared as soon as the order answer arrives, before WeChat returns,
                // so the WeChat outcome reaches this page only through WXPayEvent.
                isPaying = false;
                // A null or unusable wrapper returns silently, while a server-side error shows the
                // hint carried in the response.
                if (ObjectHelper.isIllegal(model)) {
                    return;
                }
                if (model.isIllegal() || ObjectHelper.isIllegal(model.data)) {
                    ToastManager.show(PayActivity.this, model.getHint());
                    return;
                }
                WxPayModel wxPayModel = model.data;
                // Checked before any SDK call, so an order the server already counts as bought
                // goes straight to paySuccess without WeChat being opened or even needing to be
                // installed.
                if (wxPayModel.state == EnrollModel.STATE_BUY_SUCCESS) {
                    //无需支付，已购买
                    paySuccess(wxPayModel.enrollPopup);
                    return;
                }
                String appId = getString(R.string.phone_wechat_app_id);
                // The WeChat API object is created and registered with the app id once per page,
                // then reused for later attempts.
                if (wxApi == null) {
                    wxApi = WXAPIFactory.createWXAPI(PayActivity.this, appId);
                    wxApi.registerApp(appId);
                }
                if (!wxApi.isWXAppInstalled()) {
                    ToastManager.show(PayActivity.this, "请先安装微信");
                    return;
                }
                PayReq req = new PayReq();
                req.appId = appId;
                req.partnerId = wxPayModel.partner_id;
                req.prepayId = wxPayModel.prepay_id;
                req.packageValue = wxPayModel.pkg;
                req.nonceStr = wxPayModel.nonce_str;
                req.timeStamp = wxPayModel.timestamp;
                req.sign = wxPayModel.sign;
                // checkArgs rejects a request with missing fields, and sendReq returns false when
                // the request could not be handed to WeChat; in either case no payment started.
                if (!req.checkArgs() || !wxApi.sendReq(req)) {
                    ToastManager.show(PayActivity.this, "微信支付未能发起，订单未支付");
                }
            }

            @Override
            public void onFailure(Throwable e) {
                loadingHelper.dismiss();
                isPaying = false;
                LogHelper.e(TAG, String.valueOf(e));
            }
        });
    }

    /**
     * 支付宝支付（可花呗分期）：下单 -> 支付宝（子线程）-> AlipayEvent
     */
    private void payByAlipay() {
        isPaying = true;
        loadingHelper.show(getSupportFragmentManager());
        Map<String, String> params = buildOrderParams();
        // The installment count is sent only when it is positive, so the default -1 sends a plain
        // Alipay order.
        if (hbCreditNum > 0) {
            params.put("hbFqNum", String.valueOf(hbCreditNum));
        }
        BizRequest.getInstance().subscribeAlipay(params, new RequestListener<BaseModel<AlipayModel>>() {
            @Override
            public void onResponse(BaseModel<AlipayModel> model) {
                loadingHelper.dismiss();
                // Unlike the WeChat path, isPaying is cleared only on these early exits; on the
                // SDK path it stays true until the AlipayEvent handler runs.
                if (ObjectHelper.isIllegal(model)) {
                    isPaying = false;
                    return;
                }
                if (model.isIllegal() || ObjectHelper.isIllegal(model.data)) {
                    isPaying = false;
                    ToastManager.show(PayActivity.this, model.getHint());
                    return;
                }
                AlipayModel alipayModel = model.data;
                if (alipayModel.state == EnrollModel.STATE_BUY_SUCCESS) {
                    isPaying = false;
                    paySuccess(alipayModel.enrollPopup);
                    return;
                }
                final String orderString = alipayModel.orderString;
                // payV2 blocks until the Alipay flow ends, so it runs on its own thread and passes
                // its result back through the event bus instead of touching views.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        PayTask payTask = new PayTask(PayActivity.this);
                        Map<String, String> result = payTask.payV2(orderString, true);
                        EventBusEvents.AlipayEvent event = new EventBusEvents.AlipayEvent();
                        // resultStatus drives the cancel check, and memo becomes the message shown
                        // if the order turns out to be unpaid.
                        event.resultStatus = result.get("resultStatus");
                        event.resultInfo = result.get("memo");
                        EventBusManager.post(event);
                    }
                }, "alipay").start();
            }

            @Override
            public void onFailure(Throwable e) {
                loadingHelper.dismiss();
                isPaying = false;
                LogHelper.e(TAG, String.valueOf(e));
            }
        });
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread even though it is posted from the
     * alipay thread, so the toasts and the loading dialog work here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusEvents.AlipayEvent event) {
        isPaying = false;
        LogHelper.i(TAG, "AlipayEvent " + event.resultStatus + " " + event.resultInfo);
        //用户取消不查询
        if ("6001".equals(event.resultStatus)) {
            ToastManager.show(this, "支付已取消");
            return;
        }
        // Any other status, failures included, still queries the server, because the order state
        // there decides the outcome.
        queryOrder(false, event.resultInfo);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusEvents.WXPayEvent event) {
        isPaying = false;
        LogHelper.i(TAG, "WXPayEvent " + event.errCode);
        //-2 用户取消
        if (event.errCode == -2) {
            ToastManager.show(this, "支付已取消");
            return;
        }
        // WeChat gives no message to pass on, so an unpaid order shows the default text.
        queryOrder(true, null);
    }

    /**
     * 以后台的订单状态为准
     */
    private void queryOrder(boolean wechat, final String payMessage) {
        // wechat picks which query endpoint runs; both endpoints share one listener, which reports
        // success only when the returned state is STATE_BUY_SUCCESS.
        loadingHelper.show(getSupportFragmentManager());
        RequestListener<BaseModel<EnrollModel>> listener = new RequestListener<BaseModel<EnrollModel>>() {
            @Override
            public void onResponse(BaseModel<EnrollModel> model) {
                loadingHelper.dismiss();
                if (ObjectHelper.isIllegal(model)) {
                    return;
                }
                if (!model.isIllegal() && !ObjectHelper.isIllegal(model.data)
                        && model.data.state == EnrollModel.STATE_BUY_SUCCESS) {
                    paySuccess(model.data.enrollPopup);
                } else {
                    // Any other outcome, including an illegal response, shows the Alipay memo if
                    // there is one, and otherwise 订单未支付.
                    ToastManager.show(PayActivity.this, TextUtils.isEmpty(payMessage) ? "订单未支付" : payMessage);
                }
            }

            @Override
            public void onFailure(Throwable e) {
                loadingHelper.dismiss();
                LogHelper.e(TAG, String.valueOf(e));
            }
        };
        if (wechat) {
            BizRequest.getInstance().subscribeWXOrderQuery(buildOrderParams(), listener);
        } else {
            BizRequest.getInstance().subscribeAlipayOrderQuery(buildOrderParams(), listener);
        }
    }

    private void paySuccess(EnrollPopupModel enrollPopupModel) {
        // The id is kept as a long under lastestOrderId; a non-numeric id is logged and skipped,
        // but the success event and the navigation still happen.
        if (!TextUtils.isEmpty(orderId)) {
            try {
                SPManager.getInstance().putLong(this, "lastestOrderId", Long.parseLong(orderId));
            } catch (NumberFormatException e) {
                LogHelper.e(TAG, e.getMessage());
            }
        }
        EventBusEvents.PaySuccessEvent event = new EventBusEvents.PaySuccessEvent();
        event.coachName = info.get(PlanConstants.COACHNAME);
        event.alertTip = info.get(PlanConstants.ALERT_TIP);
        event.enrollPopupModel = enrollPopupModel;
        // Posted before MainActivity starts and this page finishes; it carries the coach name, the
        // alert tip and the server's enroll popup, which may be null.
        EventBusManager.post(event);

        MainActivity.start(this, MainActivity.class);
        finish();
    }

    @Override
    public void release() {
        super.release();
        // Unregistering here means a finished page no longer receives payment events.
        EventBusManager.unregister(this);
    }
}
