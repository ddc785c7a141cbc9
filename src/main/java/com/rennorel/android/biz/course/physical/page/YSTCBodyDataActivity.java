/*
 * Collects height and weight for a physical test on two scroll rulers, clamping and displaying
 * each value. The start button packs them into a PhysicalInfoModel and posts it as a sticky
 * BodyDataCompleteEvent. CourseService then starts the physical course from the model passed in
 * the intent. The screen waits for a LoadingEvent with isLoading false and then closes;
 * CourseDetailController is created with the view and destroyed with the activity.
 */
package com.rennorel.android.biz.course.physical.page;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.rennorel.android.R;
import com.rennorel.android.biz.course.controller.course.CourseDetailController;
import com.rennorel.android.biz.course.discipline.CourseService;
import com.rennorel.android.biz.course.model.PhysicalDetailModel;
import com.rennorel.android.biz.course.model.PhysicalInfoModel;
import com.rennorel.android.biz.course.view.ScrollRuler;
import com.rennorel.android.common.EventBusEvents;
import com.rennorel.android.core.BaseActivity;
import com.rennorel.android.core.EventBusManager;
import com.rennorel.android.core.LogHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 体测第一项：完善身体数据（身高、体重），确认后开始体测课程（身体数据随 BodyDataCompleteEvent 记入体测数据）
 */
public class YSTCBodyDataActivity extends BaseActivity {

    private static final String TAG = "YSTCBodyDataActivity";
    private static final String KEY_DETAIL = "physical_detail";

    /**
     * Heights in centimetres, 120 to 220, starting at 170; both the ruler range and the listener
     * clamp use these.
     */
    public static final float MIN_HEIGHT = 120, MAX_HEIGHT = 220, DEF_HEIGHT = 170;
    /**
     * Weights in kilograms, 30 to 150, starting at 60; shown and sent with one decimal.
     */
    public static final float MIN_WEIGHT = 30, MAX_WEIGHT = 150, DEF_WEIGHT = 60;

    private PhysicalDetailModel physicalDetailModel;
    private float height = DEF_HEIGHT;
    private float weight = DEF_WEIGHT;
    private TextView tvHeight;
    private TextView tvWeight;
    private CourseDetailController courseDetailController;
    /**
     * Set only after startPhysical posts the body data, so a LoadingEvent seen before the start
     * tap does not close the screen.
     */
    private boolean courseStarted = false;

    /**
     * The detail model travels as a Serializable extra under KEY_DETAIL and is read back in
     * initView.
     */
    public static void start(Context context, PhysicalDetailModel model) {
        Intent intent = new Intent(context, YSTCBodyDataActivity.class);
        intent.putExtra(KEY_DETAIL, model);
        start(context, intent);
    }

    @Override
    public int getRootLayout() {
        return R.layout.activity_ystc_body_data;
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // Null when started without the extra; startPhysical then logs and does nothing.
        physicalDetailModel = (PhysicalDetailModel) getIntent().getSerializableExtra(KEY_DETAIL);
        initTitleBar();
        if (titleBarView != null) {
            titleBarView.setCenterText("完善身体数据");
        }
        tvHeight = findViewById(R.id.tv_body_height);
        tvWeight = findViewById(R.id.tv_body_weight);
        ScrollRuler srHeight = findViewById(R.id.sr_body_height);
        ScrollRuler srWeight = findViewById(R.id.sr_body_weight);
        srHeight.setRange(MIN_HEIGHT, MAX_HEIGHT);
        // Rulers start from the field defaults, so the labels match them before any scroll.
        srHeight.setCurValue(height);
        srWeight.setRange(MIN_WEIGHT, MAX_WEIGHT);
        srWeight.setCurValue(weight);
        showValues();
        srHeight.setValueChangeListener(new ScrollRuler.OnValueChangeListener() {
            @Override
            public void onValueChange(float value) {
                // Clamped again here: a ruler value of 230 becomes 220, and 110 becomes 120.
                height = Math.max(MIN_HEIGHT, Math.min(MAX_HEIGHT, value));
                showValues();
            }
        });
        srWeight.setValueChangeListener(new ScrollRuler.OnValueChangeListener() {
            @Override
            public void onValueChange(float value) {
                weight = Math.max(MIN_WEIGHT, Math.min(MAX_WEIGHT, value));
                showValues();
            }
        });
        findViewById(R.id.tv_body_data_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                startPhysical();
            }
        });
        courseDetailController = new CourseDetailController();
        courseDetailController.onCreate(getSupportFragmentManager());
        // Registered at the end of initView and unregistered in onDestroy.
        EventBusManager.register(this);
    }

    private void showValues() {
        // Height shows rounded to a whole centimetre; weight shows one decimal in the default
        // locale.
        tvHeight.setText(Math.round(height) + "cm");
        tvWeight.setText(String.format(java.util.Locale.getDefault(), "%.1fkg", weight));
    }

    private void startPhysical() {
        // Without a physical course nothing is posted and courseStarted stays false.
        if (physicalDetailModel == null || physicalDetailModel.physicalCourse == null) {
            LogHelper.i(TAG, "physicalCourse == null");
            return;
        }
        PhysicalInfoModel infoModel = new PhysicalInfoModel();
        infoModel.height = Math.round(height);
        // Rounds weight to one decimal: 62.46 gives round(624.6) = 625, then 62.5.
        infoModel.weight = Math.round(weight * 10) / 10f;
        EventBusEvents.BodyDataCompleteEvent event = new EventBusEvents.BodyDataCompleteEvent();
        event.infoModel = infoModel;
        // 课程数据记录器在课程加载时注册，取粘性事件
        EventBus.getDefault().postSticky(event);
        // Set before startCourseWithModel, so a finished-loading event delivered from that point
        // on closes the page.
        courseStarted = true;
        CourseService.getInstance().startCourseWithModel(physicalDetailModel.physicalCourse);
    }

    /**
     * Events arriving before the start tap, or still reporting loading, are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusEvents.LoadingEvent event) {
        // 课程资源下载完成后进入课程，本页关闭
        if (courseStarted && !event.isLoading) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        EventBusManager.unregister(this);
        if (courseDetailController != null) {
            courseDetailController.onDestroy();
        }
        super.onDestroy();
    }
}
