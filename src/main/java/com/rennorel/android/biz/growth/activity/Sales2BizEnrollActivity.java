/*
 * Shows a schedule for sale and lets the user enroll in it. initData fetches the schedule detail;
 * showSchedule keeps it in scheduleModel, fills the page and enables the enroll button only when
 * enrollment is allowed. enroll posts the enrollment and hands the reply to the static
 * handleEnrollResult. That method opens the payment page, or records the order, broadcasts a
 * PaySuccessEvent and returns to the main screen, or shows the server hint. The activity is
 * registered on the event bus from onCreate until release and closes itself when a PaySuccessEvent
 * arrives.
 */
package com.rennorel.android.biz.growth.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.rennorel.android.R;
import com.rennorel.android.biz.login.LoginController;
import com.rennorel.android.biz.main.MainActivity;
import com.rennorel.android.biz.plan.PayActivity;
import com.rennorel.android.biz.plan.model.EnrollModel;
import com.rennorel.android.biz.plan.model.ScheduleDescriptionModel;
import com.rennorel.android.biz.plan.model.ScheduleModel;
import com.rennorel.android.common.CommonFactory;
import com.rennorel.android.common.EventBusEvents;
import com.rennorel.android.core.BaseActivity;
import com.rennorel.android.core.DisplayUtils;
import com.rennorel.android.core.EventBusManager;
import com.rennorel.android.core.ImageManager;
import com.rennorel.android.core.LoadingHelper;
import com.rennorel.android.core.LogHelper;
import com.rennorel.android.core.NumberFormat;
import com.rennorel.android.core.ObjectHelper;
import com.rennorel.android.core.SPManager;
import com.rennorel.android.core.ToastManager;
import com.rennorel.android.core.http.BaseModel;
import com.rennorel.android.core.http.RequestListener;
import com.rennorel.android.http.BizCommonFieldMap;
import com.rennorel.android.http.BizRequest;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 课表售卖/报名页（线下课、计划）：课表详情（schedule/detail）+ 报名（schedule/enroll）-> 支付页 / 报名成功
 */
public class Sales2BizEnrollActivity extends BaseActivity {
    private static final String TAG = Sales2BizEnrollActivity.class.getSimpleName();

    /**
     * Schedule id from the intent, sent with both the detail and the enroll request; 0 if the
     * extra is missing.
     */
    private int scheduleId;
    /**
     * Null until the detail loads; enroll does nothing while it is null.
     */
    private ScheduleModel scheduleModel;
    private LoadingHelper loadingHelper;

    private ImageView ivCover;
    private TextView tvName;
    private TextView tvSubName;
    private TextView tvCoachName;
    private TextView tvPrice;
    private TextView tvPriceOrigin;
    private LinearLayout vContainer;
    private TextView tvEnroll;

    public static void start(Context context, int scheduleId) {
        Intent intent = new Intent(context, Sales2BizEnrollActivity.class);
        intent.putExtra("scheduleId", scheduleId);
        start(context, intent);
    }

    @Override
    public int getRootLayout() {
        return R.layout.activity_sales2biz_enroll;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Read before super.onCreate so the id is already set for anything the base class runs
        // during creation.
        scheduleId = getIntent().getIntExtra("scheduleId", 0);
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in release; onEvent needs this registration to receive
        // PaySuccessEvent.
        EventBusManager.register(this);
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initTitleBar();
        if (titleBarView != null) {
            titleBarView.setCenterText("报名");
        }
        loadingHelper = new LoadingHelper();
        ivCover = findViewById(R.id.iv_sales_enroll_cover);
        tvName = findViewById(R.id.tv_sales_enroll_name);
        tvSubName = findViewById(R.id.tv_sales_enroll_subname);
        tvCoachName = findViewById(R.id.tv_sales_enroll_coach);
        tvPrice = findViewById(R.id.tv_sales_enroll_price);
        tvPriceOrigin = findViewById(R.id.tv_sales_enroll_price_origin);
        vContainer = findViewById(R.id.ll_sales_enroll_container);
        tvEnroll = findViewById(R.id.tv_sales_enroll_apply);
        // Disabled until showSchedule sets it from canEnroll, so no enrollment can start before
        // the detail has loaded.
        tvEnroll.setEnabled(false);
        tvEnroll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores rapid repeat taps, so one press does not send two enroll requests.
                if (DisplayUtils.isFastDoubleClick())
                    return;
                enroll();
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        Map<String, String> map = BizCommonFieldMap.buildCommonFieldMap();
        map.put("scheduleId", String.valueOf(scheduleId));
        BizRequest.getInstance().fetchScheduleDetail(map, new RequestListener<BaseModel<ScheduleModel>>() {
            @Override
            public void onResponse(BaseModel<ScheduleModel> model) {
                // A null response is dropped silently; a response that is marked invalid or lacks
                // data shows the server hint instead.
                if (ObjectHelper.isIllegal(model)) {
                    return;
                }
                if (model.isIllegal() || ObjectHelper.isIllegal(model.data)) {
                    ToastManager.show(Sales2BizEnrollActivity.this, model.getHint());
                    return;
                }
                showSchedule(model.data);
            }

            @Override
            public void onFailure(Throwable e) {
                LogHelper.e(TAG, String.valueOf(e));
            }
        });
    }

    private void showSchedule(ScheduleModel model) {
        if (isFinishing()) {
            return;
        }
        scheduleModel = model;
        if (titleBarView != null && !TextUtils.isEmpty(model.scheduleName)) {
            titleBarView.setCenterText(model.scheduleName);
        }
        // The long cover image is preferred and the regular image is the fallback; with neither,
        // the cover is left unchanged.
        if (!ObjectHelper.isIllegal(model.scheduleLongImage)) {
            ImageManager.load(this, CommonFactory.buildImageUrl(model.scheduleLongImage), ivCover);
        } else if (!ObjectHelper.isIllegal(model.scheduleImage)) {
            ImageManager.load(this, CommonFactory.buildImageUrl(model.scheduleImage), ivCover);
        }
        tvName.setText(model.scheduleName);
        tvSubName.setText(model.scheduleSubname);
        // The label is empty when there is no teacher or the teacher has no name.
        tvCoachName.setText(model.teacher != null && !TextUtils.isEmpty(model.teacher.teacherName)
                ? "教练：" + model.teacher.teacherName : "");
        tvPrice.setText("¥" + NumberFormat.tripZeros(model.price));
        // The original price appears, struck through, only when it is higher: price 99 with origin
        // 199 shows both, while equal prices hide the origin.
        if (model.originPrice > model.price) {
            tvPriceOrigin.setVisibility(View.VISIBLE);
            tvPriceOrigin.setText("¥" + NumberFormat.tripZeros(model.originPrice));
            tvPriceOrigin.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        } else {
            tvPriceOrigin.setVisibility(View.GONE);
        }

        // Rows are rebuilt from scratch, so a repeated showSchedule does not stack duplicate
        // description rows; invalid entries are skipped.
        vContainer.removeAllViews();
        List<ScheduleDescriptionModel> scheduleDescription = model.scheduleDescription;
        if (!ObjectHelper.isIllegal(scheduleDescription)) {
            for (ScheduleDescriptionModel descriptionModel : scheduleDescription) {
                if (ObjectHelper.isIllegal(descriptionModel)) continue;
                View view = LayoutInflater.from(this).inflate(R.layout.item_schedule_description, vContainer, false);
                TextView tvTitle = view.findViewById(R.id.tv_item_schedule_description_title);
                TextView tvContent = view.findViewById(R.id.tv_item_schedule_description_content);
                tvTitle.setText(descriptionModel.descriptionTitle);
                tvContent.setText(descriptionModel.descriptionContent);
                vContainer.addView(view);
            }
        }

        // The button's text and colour follow canEnroll along with its enabled state.
        tvEnroll.setEnabled(model.canEnroll);
        if (model.canEnroll) {
            tvEnroll.setText("立即报名");
            tvEnroll.setBackgroundColor(ContextCompat.getColor(this, R.color.biz_theme_red));
        } else {
            tvEnroll.setText("暂不可报名");
            tvEnroll.setBackgroundColor(ContextCompat.getColor(this, R.color.common_text_gray));
        }
    }

    /**
     * 报名：state 2 去支付，state 1 报名成功，其他提示
     */
    private void enroll() {
        if (scheduleModel == null) {
            return;
        }
        if (LoginController.hasMobile()) {
            // 没有手机号时 scheduleEnroll 去绑定手机，不会回调，不显示加载框
            loadingHelper.show(getSupportFragmentManager());
        }
        Map<String, String> map = BizCommonFieldMap.buildCommonFieldMap();
        map.put("scheduleId", String.valueOf(scheduleId));
        BizRequest.getInstance().scheduleEnroll(map, new RequestListener<BaseModel<EnrollModel>>() {
            @Override
            public void onResponse(BaseModel<EnrollModel> model) {
                // The loading dialog is dismissed on both success and failure.
                loadingHelper.dismiss();
                handleEnrollResult(Sales2BizEnrollActivity.this, model, scheduleModel);
            }

            @Override
            public void onFailure(Throwable e) {
                loadingHelper.dismiss();
                LogHelper.e(TAG, String.valueOf(e));
            }
        });
    }

    /**
     * 报名结果：state 2 去支付，state 1 报名成功，其他提示；返回里没有课表时用页面上的课表
     */
    public static void handleEnrollResult(Activity activity, BaseModel<EnrollModel> model, ScheduleModel shownSchedule) {
        // Static and dependent only on its arguments. A null reply is ignored, and an invalid
        // reply or one without data shows the hint.
        if (ObjectHelper.isIllegal(model)) {
            return;
        }
        String alertTip = model.getHint();
        if (model.isIllegal() || ObjectHelper.isIllegal(model.data)) {
            ToastManager.show(activity, alertTip);
            return;
        }
        ScheduleModel enrolled = model.data.schedule != null ? model.data.schedule : shownSchedule;
        // The coach name is empty when there is no schedule or no teacher; it is passed on to the
        // payment page and to the success event.
        String coachName = enrolled != null && enrolled.teacher != null ? enrolled.teacher.teacherName : "";
        int state = model.data.state;
        if (state == EnrollModel.STATE_ORDERED_SUCCESS) {
            // The payment page needs a schedule, so if neither source provides one, nothing
            // happens.
            if (ObjectHelper.isIllegal(enrolled)) {
                return;
            }
            HashMap<String, String> postData = new HashMap<>();
            postData.put("orderId", model.data.orderId);
            postData.put("scheduleName", enrolled.scheduleName);
            postData.put("coachName", coachName);
            postData.put("startDate", String.valueOf(enrolled.startDate));
            // The fee is divided by 100 to give yuan, so 9900 becomes the string 99.0.
            postData.put("totalFee", String.valueOf(model.data.totalFee / 100f)); // 单位：元
            if (!TextUtils.isEmpty(alertTip)) {
                postData.put("alert_tip", alertTip);
            }
            PayActivity.start(activity, postData, enrolled);
        } else if (state == EnrollModel.STATE_BUY_SUCCESS) {
            String orderId = model.data.orderId;
            if (!TextUtils.isEmpty(orderId)) {
                // The order id string is parsed to a long for storage; an empty id skips saving.
                SPManager.getInstance().putLong(activity, "lastestOrderId", Long.parseLong(orderId));
            }
            EventBusEvents.PaySuccessEvent event = new EventBusEvents.PaySuccessEvent();
            event.coachName = coachName;
            event.alertTip = alertTip;
            event.enrollPopupModel = model.data.enrollPopup;
            // This event also reaches this activity's own onEvent, which finishes it; MainActivity
            // is then started and the passed activity is finished.
            EventBusManager.post(event);
            MainActivity.start(activity, MainActivity.class);
            activity.finish();
        } else {
            // Any other state only shows the server hint.
            ToastManager.show(activity, alertTip);
        }
    }

    /**
     * Runs on the main thread for every PaySuccessEvent, whether it was posted after payment or by
     * handleEnrollResult on a direct enrollment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusEvents.PaySuccessEvent event) {
        //支付完成后关闭报名页
        finish();
    }

    @Override
    public void release() {
        super.release();
        // Pairs with the register call in onCreate, so the finished activity no longer receives
        // events.
        EventBusManager.unregister(this);
    }
}
