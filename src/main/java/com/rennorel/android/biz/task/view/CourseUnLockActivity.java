/*
 * Loads unlock data when the screen starts. It shows a zoomable detail image, a background
 * comparison image and a horizontal list of schedules with the first one preselected. While the
 * page scrolls, the title bar fades from transparent with a white back button to a white bar with
 * a black back button and a centre title. The pay button takes the adapter's selected schedule and
 * sends an enroll request. Depending on the returned state, it opens PayActivity, posts a
 * PaySuccessEvent and returns to MainActivity, or shows the hint. unLockCourseAdapter stays null
 * until showContent succeeds, which keeps the pay button inert until then.
 */
package com.rennorel.android.biz.task.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rennorel.android.R;
import com.rennorel.android.biz.main.MainActivity;
import com.rennorel.android.biz.plan.PayActivity;
import com.rennorel.android.biz.plan.model.EnrollModel;
import com.rennorel.android.biz.plan.model.ScheduleModel;
import com.rennorel.android.biz.plan.model.UnLockModel;
import com.rennorel.android.common.CommonFactory;
import com.rennorel.android.common.EventBusEvents;
import com.rennorel.android.core.BaseActivity;
import com.rennorel.android.core.DisplayUtils;
import com.rennorel.android.core.EventBusManager;
import com.rennorel.android.core.ImageManager;
import com.rennorel.android.core.LoadingHelper;
import com.rennorel.android.core.LogHelper;
import com.rennorel.android.core.ObjectHelper;
import com.rennorel.android.core.SPManager;
import com.rennorel.android.core.ToastManager;
import com.rennorel.android.core.http.BaseModel;
import com.rennorel.android.core.http.RequestListener;
import com.rennorel.android.http.BizCommonFieldMap;
import com.rennorel.android.http.BizRequest;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 课程解锁页
 */
public class CourseUnLockActivity extends BaseActivity {

    private ImageView ivCourseUnLockBg;
    private SubsamplingScaleImageView ivCourseDetail;
    private RecyclerView rvCourseList;
    private TextView tvToPay;
    /**
     * Created only in showContent; the pay click checks it for null before anything else.
     */
    private UnLockCourseAdapter unLockCourseAdapter;
    /**
     * Set by buyOnClick just before enroll and read again inside the enroll callback for teacher
     * and schedule names.
     */
    private ScheduleModel scheduleModel;
    private LoadingHelper loadingHelper;
    private NestedScrollView nestedScrollView;
    /**
     * These three pixel values are filled in initView and drive every alpha ratio in the scroll
     * listener.
     */
    private int nameMarginTop = 0;
    private int titleHeight = 0;
    private int nameMarginTitle = 0;
    /**
     * Never reassigned, so every enroll request sends unLockCourse=true.
     */
    private boolean unLockCourse = true;

    /**
     * Starts the screen with no extras; all content comes from fetchData.
     */
    public static void start(Context mContext) {
        mContext.startActivity(new Intent(mContext, CourseUnLockActivity.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public int getRootLayout() {
        return R.layout.activity_course_unlock;
    }

    @Override
    public void initData() {
        super.initData();
        fetchData();
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initTitleBar();
        titleBarView.setTransparent();
        titleBarView.setLeftButtonWhite();
        loadingHelper = new LoadingHelper();
        ivCourseUnLockBg = (ImageView) findViewById(R.id.iv_unlock_bg);
        tvToPay = (TextView) findViewById(R.id.tv_to_pay);
        ivCourseDetail = (SubsamplingScaleImageView) findViewById(R.id.iv_coach_detail);
        rvCourseList = (RecyclerView) findViewById(R.id.rv_experience);
        rvCourseList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        nestedScrollView = (NestedScrollView) findViewById(R.id.nestedScrollView);

        // At density 2, nameMarginTop is 160 px and titleHeight is 98 px, giving nameMarginTitle
        // 62 px. Because nameMarginTitle + titleHeight equals nameMarginTop, the centre-title fade
        // below ends exactly where the first branch takes over.
        nameMarginTop = DisplayUtils.dp2px(this, 80);
        titleHeight = DisplayUtils.dp2px(this, 49);
        //顶部渐变栏滑动多少距离颜色完全变化
        nameMarginTitle = nameMarginTop - titleHeight;

        // Handles the two scroll directions separately; an event with an unchanged scrollY changes
        // nothing.
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Content is moving up (scrollY growing). Past nameMarginTop the bar is set fully
                // opaque and white with a black button and title, and the method returns.
                if (scrollY > oldScrollY) {
                    //向上滚动
                    if (scrollY >= nameMarginTop) {
                        //下滑超过名字到头部
                        titleBarView.setBackgroundAlpha(1);
                        titleBarView.setBackgroundWhite();

                        titleBarView.setLeftButtonBlack();
                        titleBarView.setLeftButtonAlpha(1);

                        titleBarView.setCenterText("课程解锁");
                        titleBarView.setCenterAlpha(1);
                        return;
                    }
                    if (scrollY >= 0 && scrollY < nameMarginTop) {
                        //在头像到名字范围内
                        if (scrollY <= nameMarginTitle) {
                            // nameMarginTitle is positive because 80 dp exceeds 49 dp, so the
                            // ratio runs from 0 to 1. At density 2, scrollY 31 gives alpha 31/62 =
                            // 0.5 for both the background and the back button.
                            float alpha = (float) scrollY / nameMarginTitle;
                            //头部渐变栏，白色主题内容，透明度0-1
                            titleBarView.setBackgroundAlpha(alpha);

                            titleBarView.setLeftButtonBlack();
                            titleBarView.setLeftButtonAlpha(alpha);
                        } else {
                            // Between nameMarginTitle and nameMarginTitle + titleHeight/2 (62 to
                            // 111 px at density 2), neither inner branch changes the title. Above
                            // that range the title fades in: scrollY 159 gives (159-62-49)/49 ≈
                            // 0.98.
                            if (scrollY >= nameMarginTitle + (titleHeight / 2.0f)) {
                                //在名字到渐渐定栏出现范围内
                                titleBarView.setBackgroundAlpha(1);

                                float centerAlpha = (float) (scrollY - nameMarginTitle - (titleHeight / 2.0f)) / (titleHeight / 2.0f);
                                //渐渐定栏名字为黑色，透明度位0-1
                                titleBarView.setLeftButtonBlack();
                                titleBarView.setCenterText("课程解锁");
                                titleBarView.setCenterAlpha(centerAlpha);
                            } else if (scrollY == 0) {
                                //在最顶端
                                titleBarView.setBackgroundAlpha(1);
                                titleBarView.setTransparent();
                                titleBarView.setLeftButtonWhite();
                                titleBarView.setLeftButtonAlpha(1);

                                titleBarView.setCenterText("");
                                titleBarView.setCenterAlpha(1);
                            }
                        }
                        // Runs after whichever inner branch ran, so inside this range the bar
                        // background always ends up white.
                        titleBarView.setBackgroundWhite();
                    }
                } else if (scrollY < oldScrollY) {
                    // Content is moving down (scrollY shrinking); only the range (0,
                    // nameMarginTop] and the exact top are handled.
                    if (scrollY > 0 && scrollY <= nameMarginTop) {
                        //在头像到名字范围内
                        if (scrollY >= nameMarginTitle && scrollY <= nameMarginTitle + (titleHeight / 2.0f)) {
                            //在名字下滑到渐渐定栏消失范围内
                            float centerAlpha = 1 - (float) (nameMarginTitle + (titleHeight / 2.0f) - scrollY) / (titleHeight / 2.0f);
                            //渐渐定栏名字为黑色，透明度位0-1
                            titleBarView.setLeftButtonBlack();
                            titleBarView.setCenterText("");
                            titleBarView.setCenterAlpha(centerAlpha);

                            titleBarView.setBackgroundAlpha(1);
                            titleBarView.setBackgroundWhite();
                            return;
                        }
                        if (scrollY < nameMarginTitle) {
                            // Below nameMarginTitle the background and the back button share one
                            // ratio. The button's colour is left as it was set earlier.
                            float alpha = (float) scrollY / nameMarginTitle;
                            titleBarView.setBackgroundAlpha(alpha);
                            titleBarView.setLeftButtonAlpha(alpha);
                        }
                    } else if (scrollY == 0) {
                        //在最顶端
                        titleBarView.setBackgroundAlpha(1);
                        // At the very top, the bar returns to the look set up in initView:
                        // transparent, white back button, empty title.
                        titleBarView.setTransparent();
                        titleBarView.setLeftButtonWhite();
                        titleBarView.setLeftButtonAlpha(1);
                        titleBarView.setCenterText("");
                        titleBarView.setCenterAlpha(1);
                    }
                }
            }
        });

        // Clicks before showContent has built the adapter, or after a failed load, are ignored.
        tvToPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (unLockCourseAdapter != null) {
                    buyOnClick();
                }

            }
        });
    }

    /**
     * Sends only the common field map. Failures are ignored and an illegal model returns early, so
     * the screen then stays empty and the pay button inert.
     */
    private void fetchData() {
        Map<String, String> map = BizCommonFieldMap.buildCommonFieldMap();
        BizRequest.getInstance().fetchUnLock(map, new RequestListener<BaseModel<UnLockModel>>() {
            @Override
            public void onResponse(BaseModel<UnLockModel> model) {
                if (ObjectHelper.isIllegal(model)) {
                    return;
                }
                showContent(model.data);

            }

            @Override
            public void onFailure(Throwable e) {
            }
        });
    }

    private void buyOnClick() {
        // Relies on the adapter's selection; enroll returns at once if this yields null.
        scheduleModel = unLockCourseAdapter.getSelectCourse();
        enroll();
    }

    /**
     * Returns before touching the views when the model is illegal or scheduleList is null or
     * empty, which leaves unLockCourseAdapter null. Each image is loaded only when its field is
     * non-null.
     */
    public void showContent(UnLockModel model) {

        if (ObjectHelper.isIllegal(model)) {
            return;
        }

        if (model.scheduleList == null || model.scheduleList.size() == 0) {
            return;
        }

        if (model.courseContentImage != null) {
            // The detail image is first downloaded to a file and then handed to
            // SubsamplingScaleImageView. "" + resource turns the File into its path string for
            // ImageSource.uri.
            ImageManager.downloadOnly(this, CommonFactory.buildImageUrl(model.courseContentImage), new ImageManager.DownloadOnlyListener() {
                @Override
                public void onResourceReady(@NonNull File resource) {
                    LogHelper.i("TAG", " " + resource.getAbsolutePath() + " filename : " + resource.getName());
                    ivCourseDetail.setImage(ImageSource.uri("" + resource));
                }
            });
        }
        if (model.compareImage != null) {
            ImageManager.load(this, CommonFactory.buildImageUrl(model.compareImage), ivCourseUnLockBg);
        }

        // Builds a selection list parallel to scheduleList, with only index 0 marked; three
        // schedules give selected flags true, false, false.
        List<UnLockCourseInfo> unLockCourseInfoList = new ArrayList<>();
        for (int i = 0; i < model.scheduleList.size(); i++) {
            UnLockCourseInfo unLockCourseInfo = new UnLockCourseInfo();
            if (i == 0) {
                unLockCourseInfo.isSelected = true;
            }
            unLockCourseInfoList.add(unLockCourseInfo);
        }

        // Each call replaces the adapter, so the selection resets to the first schedule.
        unLockCourseAdapter = new UnLockCourseAdapter(this, model.scheduleList, unLockCourseInfoList);
        rvCourseList.setAdapter(unLockCourseAdapter);

    }

    private void enroll() {
        if (scheduleModel == null) {
            return;
        }
        // The loading dialog is dismissed first in both callbacks, before any checks can return
        // early.
        loadingHelper.show(getSupportFragmentManager());
        Map<String, String> map = BizCommonFieldMap.buildCommonFieldMap();
        map.put("scheduleId", String.valueOf(scheduleModel.scheduleId));
        map.put("unLockCourse", String.valueOf(unLockCourse));
        BizRequest.getInstance().scheduleEnroll(map, new RequestListener<BaseModel<EnrollModel>>() {
            @Override
            public void onResponse(BaseModel<EnrollModel> model) {
                loadingHelper.dismiss();
                if (ObjectHelper.isIllegal(model)) {
                    return;
                }
                // The hint is read before data is validated, so it is available to the toast in
                // the last branch and to the event.
                String alertTip = model.getHint();
                if (model.isIllegal() || ObjectHelper.isIllegal(model.data)) {
                    return;
                }
                //支付状态：1-成功；2-跳转到支付页完成支付；其他-提示
                int state = model.data.state;
                // As the existing state comment says, state 1 goes to PayActivity with a string
                // map of order details.
                if (state == EnrollModel.STATE_ORDERED_SUCCESS) {
                    String orderId = model.data.orderId;
                    //去支付
                    HashMap<String, String> priceList = new HashMap<>();
                    priceList.put("orderId", orderId);
                    priceList.put("scheduleName", scheduleModel.scheduleName);
                    priceList.put("coachName", scheduleModel.teacher.teacherName);
                    priceList.put("startDate", String.valueOf(model.data.schedule.startDate));
                    LogHelper.i("startDate", model.data.schedule.startDate + "————");
                    // The fee is divided as a float and printed by String.valueOf, so 9900 becomes
                    // "99.0".
                    priceList.put("totalFee", String.valueOf(model.data.totalFee / (float) 100));
                    if (!TextUtils.isEmpty(alertTip)) {
                        // alert_tip is added only when the hint is non-empty, so PayActivity may
                        // find the key missing.
                        priceList.put("alert_tip", alertTip);
                    }

                    PayActivity.start(CourseUnLockActivity.this, priceList, scheduleModel, -1);
                } else if (state == EnrollModel.STATE_BUY_SUCCESS) {
                    String orderId = model.data.orderId;
                    if (!TextUtils.isEmpty(orderId)) {
                        // The order id is stored as a long under the key lastestOrderId; an empty
                        // id skips storing.
                        SPManager.getInstance().putLong(CourseUnLockActivity.this, "lastestOrderId", Long.parseLong(orderId));
                    }
                    // The event carries the teacher name, the hint and the popup model for
                    // subscribers, and it is posted before MainActivity is started.
                    EventBusEvents.PaySuccessEvent paySuccessEvent = new EventBusEvents.PaySuccessEvent();
                    paySuccessEvent.coachName = scheduleModel.teacher.teacherName;
                    paySuccessEvent.alertTip = alertTip;
                    paySuccessEvent.enrollPopupModel = model.data.enrollPopup;
                    EventBusManager.post(paySuccessEvent);

                    MainActivity.start(CourseUnLockActivity.this, MainActivity.class);
                    // Finishing removes this screen, so back navigation from MainActivity does not
                    // return here.
                    finish();

                } else {
                    // Any state other than the two handled above only shows the server hint.
                    ToastManager.show(CourseUnLockActivity.this, alertTip);
                }
            }

            @Override
            public void onFailure(Throwable e) {
                // On failure the loader is hidden and nothing else changes, so the user can press
                // the pay button again.
                loadingHelper.dismiss();
            }
        });
    }

}
