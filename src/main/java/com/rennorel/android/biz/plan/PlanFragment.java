/*
 * Shows the plan tab: a banner of ads plus four training statistics, and routes taps to the
 * today-plan, history, apply and motion screens. initData calls fetchData, which fires two
 * independent requests; the ad response feeds showBanner and the statistics response feeds
 * showStatistics, each filling views that initView looked up. The fragment stays on the event bus
 * from onCreate to onDestroy, so a sticky login event also reruns fetchData and refreshes both
 * areas. Banner taps are resolved through a list of the ads kept in page order.
 */
package com.rennorel.android.biz.plan;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rennorel.android.R;
import com.rennorel.android.biz.course.discipline.page.MotionExampleActivity;
import com.rennorel.android.biz.course.model.CourseModel;
import com.rennorel.android.biz.course.model.ImageModel;
import com.rennorel.android.biz.course.model.MotionModel;
import com.rennorel.android.biz.plan.model.AdModel;
import com.rennorel.android.biz.plan.model.SchedulePackageModel;
import com.rennorel.android.biz.plan.model.StatisticsModel;
import com.rennorel.android.common.CommonFactory;
import com.rennorel.android.common.EventBusEvents;
import com.rennorel.android.core.BaseFragment;
import com.rennorel.android.core.EventBusManager;
import com.rennorel.android.core.ImageManager;
import com.rennorel.android.core.LogHelper;
import com.rennorel.android.core.ObjectHelper;
import com.rennorel.android.core.http.BaseModel;
import com.rennorel.android.core.http.RequestListener;
import com.rennorel.android.http.BizCommonFieldMap;
import com.rennorel.android.http.BizRequest;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @description: 计划
 */
public class PlanFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = PlanFragment.class.getSimpleName();

    /**
     * Written only by showStatistics and looked up in initView, so they are null until initView
     * has run.
     */
    private TextView tvTotalTime, tvTotalDay, tvConsecutiveDay, tvKcal;
    private Banner banner;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here, before the view exists, means a sticky login event already posted is
        // delivered at once on the main thread; unregistering in onDestroy pairs with this.
        EventBusManager.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusManager.unregister(this);
    }

    @Override
    public void initView(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        super.initView(rootView, savedInstanceState);
        initTitleBar(rootView);
        titleBarView.hideBack();
        titleBarView.setCenterText("计划");
        TextView tvTodayPlan = rootView.findViewById(R.id.tv_today_plan);
        tvTotalTime = rootView.findViewById(R.id.tv_plan_total_time);
        tvTotalDay = rootView.findViewById(R.id.tv_plan_total_day);
        tvConsecutiveDay = rootView.findViewById(R.id.tv_plan_consecutive_day);
        tvKcal = rootView.findViewById(R.id.tv_plan_kcal);
        tvTodayPlan.setOnClickListener(this);
        banner = rootView.findViewById(R.id.banner);
        View partBodyAndSchedule = rootView.findViewById(R.id.rl_today_plan_part1);
        View partPlan = rootView.findViewById(R.id.ll_today_plan_part2);
        View partDuration = rootView.findViewById(R.id.rl_today_plan_part3);
        // All three summary areas share one destination, handled together in onClick.
        partBodyAndSchedule.setOnClickListener(this);
        partPlan.setOnClickListener(this);
        partDuration.setOnClickListener(this);
    }

    @Override
    public void initData() {
        super.initData();
        fetchData();
    }

    /**
     * Both requests start with their own fresh common field map and neither waits for the other,
     * so banner and statistics may update in either order; the onFailure bodies are empty, so a
     * failed request leaves its views as they were.
     */
    private void fetchData() {
        BizRequest.getInstance().fetchAdColumn(BizCommonFieldMap.buildCommonFieldMap(), new RequestListener<BaseModel<List<AdModel>>>() {
            @Override
            public void onResponse(BaseModel<List<AdModel>> baseModel) {
                // An ad response that ObjectHelper rejects leaves the banner untouched.
                if (ObjectHelper.isIllegal(baseModel)) {
                    return;
                }
                showBanner(baseModel.data);
            }

            @Override
            public void onFailure(Throwable throwable) {

            }
        });
        BizRequest.getInstance().fetchStatistics(BizCommonFieldMap.buildCommonFieldMap(), new RequestListener<BaseModel<StatisticsModel>>() {
            @Override
            public void onResponse(BaseModel<StatisticsModel> baseModel) {
                // The validity check on the statistics payload happens inside showStatistics.
                showStatistics(baseModel.data);
            }

            @Override
            public void onFailure(Throwable throwable) {

            }
        });
    }

    private void showStatistics(StatisticsModel data) {
        if (ObjectHelper.isIllegal(data)) {
            return;
        }
        // Numbers are shown raw through String.valueOf with no units or formatting; a totalTime of
        // 90 appears as 90.
        tvTotalTime.setText(String.valueOf(data.totalTime));
        tvTotalDay.setText(String.valueOf(data.totalDay));
        tvConsecutiveDay.setText(String.valueOf(data.consecutiveDay));
        tvKcal.setText(String.valueOf(data.totalCalories));
    }

    private void showBanner(final List<AdModel> data) {
        if (ObjectHelper.isIllegal(data)) {
            return;
        }
        // These lists grow in step, one entry per ad that passes both checks, so index i in each
        // refers to the same banner page.
        List<String> images = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        List<String> subTitles = new ArrayList<>();
        // ads in the same order as the banner pages
        final List<AdModel> shownAds = new ArrayList<>();
        for (AdModel adModel : data) {
            if (ObjectHelper.isIllegal(adModel)) {
                // Skipping an ad drops it from all four lists at once, keeping them aligned; with
                // three ads where the second lacks an image, pages 0 and 1 map to ads 0 and 2.
                continue;
            }
            ImageModel imageModel = adModel.image;
            if (ObjectHelper.isIllegal(imageModel)) {
                continue;
            }
            shownAds.add(adModel);
            images.add(CommonFactory.buildImageUrl(imageModel));
            titles.add(adModel.adName);
            // Stays empty when the content type is none of the three handled types or its nested
            // model fails the check, so every page still gets a subtitle entry.
            String subTitle = "";
            if (adModel.adContentType == AdModel.AD_CONTENT_TYPE_COURSE) {
                CourseModel courseModel = adModel.course;
                if (!ObjectHelper.isIllegal(courseModel)) {
                    subTitle = courseModel.courseName;
                }
            } else if (adModel.adContentType == AdModel.AD_CONTENT_TYPE_MOTION) {
                MotionModel motionModel = adModel.motion;
                if (!ObjectHelper.isIllegal(motionModel)) {
                    subTitle = motionModel.motionName;
                }
            } else if (adModel.adContentType == AdModel.AD_CONTENT_TYPE_APPLY) {
                SchedulePackageModel schedulePackageModel = adModel.schedulePackage;
                if (!ObjectHelper.isIllegal(schedulePackageModel)) {
                    subTitle = schedulePackageModel.packageName;
                }
            }
            subTitles.add(subTitle);
        }
        // Any exception while configuring or starting the banner is logged by its message instead
        // of being thrown out of the response callback.
        try {
            banner.setImageLoader(new GlideImageLoader());
            banner.setImages(images);
            banner.setBannerTitles(titles);
            /**
             * 设置banner二级标题
             */
            banner.setBannerSubTitles(subTitles);
            banner.setIndicatorGravity(7);
            banner.setBannerStyle(5);
            banner.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(int position) {
                    // position indexes shownAds rather than data, because skipped ads have no
                    // page.
                    AdModel adModel = shownAds.get(position);
                    if (ObjectHelper.isIllegal(adModel)) {
                        return;
                    }
                    // Apply ads open ApplyActivity with the schedule package and motion ads open
                    // MotionExampleActivity with the motion; no branch here starts a screen for
                    // course ads.
                    if (adModel.adContentType == AdModel.AD_CONTENT_TYPE_COURSE) {
                        CourseModel courseModel = adModel.course;
                        if (ObjectHelper.isIllegal(courseModel)) {
                            return;
                        }
                    } else if (adModel.adContentType == AdModel.AD_CONTENT_TYPE_APPLY) {
                        SchedulePackageModel schedulePackageModel = adModel.schedulePackage;
                        ApplyActivity.start(getContext(), schedulePackageModel);
                    } else if (adModel.adContentType == AdModel.AD_CONTENT_TYPE_MOTION) {
                        MotionModel motionModel = adModel.motion;
                        MotionExampleActivity.start(getContext(), motionModel);
                    }
                }
            });
            banner.start();
        } catch (Exception e) {
            LogHelper.e(TAG, e.getMessage());
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Forwards the click to the analytics agent before routing it by view id.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.tv_today_plan:
                TodayPlanActivity.start(getContext(), TodayPlanActivity.class);
                break;
            case R.id.rl_today_plan_part1:
            case R.id.ll_today_plan_part2:
            case R.id.rl_today_plan_part3:
                MotionHistoryActivity.start(getContext());
                break;
        }
    }

    /**
     * Sticky delivery means a login posted before this fragment registered still triggers a
     * refetch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(EventBusEvents.LoginSuccessEvent event) {
        fetchData();
    }

    @Override
    public int getRootLayout() {
        return R.layout.fragment_plan;
    }

    public static class GlideImageLoader extends ImageLoader {

        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            // Relies on the banner passing an Activity context and String paths; showBanner
            // supplies the URL strings built by CommonFactory.buildImageUrl.
            ImageManager.load((Activity) context, (String) path, imageView);
        }
    }
}
