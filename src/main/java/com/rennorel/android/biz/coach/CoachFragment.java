/*
 * Builds the coaching home screen from three requests made once the user is logged in: an ad
 * banner, launch-page data, and a promotional popup. The launch-page data holds the usage-guide
 * URL, the advice popup, a flag for the physical-test card, service cards, experience courses and
 * benefit-entrance cards. Views are bound in initView, and the request callbacks fill them, so
 * initView must run before fetchData. The fragment stays registered on the event bus from onCreate
 * to onDestroy: a sticky login event reruns fetchData, and a payment event closes the popup. Two
 * flags stop a second launch-page request while one is pending and limit the popup request to once
 * per fragment instance.
 */
package com.rennorel.android.biz.coach;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rennorel.android.R;
import com.rennorel.android.biz.coach.model.EnrollPopupModel;
import com.rennorel.android.biz.coach.model.LaunchPageModel;
import com.rennorel.android.biz.coach.model.ServiceCardModel;
import com.rennorel.android.biz.coach.view.BadgeView;
import com.rennorel.android.biz.course.discipline.page.CourseDetailActivity;
import com.rennorel.android.biz.course.discipline.page.MotionExampleActivity;
import com.rennorel.android.biz.course.model.CourseModel;
import com.rennorel.android.biz.course.model.ImageModel;
import com.rennorel.android.biz.course.physical.page.YSTCHomePageActivity;
import com.rennorel.android.biz.course.view.cardview.CardView;
import com.rennorel.android.biz.growth.GrowthSplashDialogFragment;
import com.rennorel.android.biz.growth.activity.Sales2BizEnrollActivity;
import com.rennorel.android.biz.growth.model.LaunchPopupModel;
import com.rennorel.android.biz.login.LoginController;
import com.rennorel.android.biz.plan.PlanFragment;
import com.rennorel.android.biz.plan.model.AdModel;
import com.rennorel.android.common.BizWebViewActivity;
import com.rennorel.android.common.CommonFactory;
import com.rennorel.android.common.EventBusEvents;
import com.rennorel.android.core.BaseFragment;
import com.rennorel.android.core.DisplayUtils;
import com.rennorel.android.core.EventBusManager;
import com.rennorel.android.core.ImageManager;
import com.rennorel.android.core.LogHelper;
import com.rennorel.android.core.ObjectHelper;
import com.rennorel.android.core.http.BaseModel;
import com.rennorel.android.core.http.RequestListener;
import com.rennorel.android.http.BizCommonFieldMap;
import com.rennorel.android.http.BizRequest;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CoachFragment extends BaseFragment {

    private static final String TAG = "CoachFragment";

    private Banner banner;
    private CardView cvPhysical;
    private RecyclerView recyclerView;
    private RecyclerView rvExperienceArea;
    private ImageView ivPhysical;

    private LinearLayout llUsageAdvice;

    /**
     * 使用指南
     */
    private RelativeLayout rlUsage;

    /**
     * 合理建议
     */
    private RelativeLayout rlAdvice;

    /**
     * Stays false until the first fetchData, then stays true, so the popup request is sent at most
     * once per fragment instance even when fetchData runs again after a login event.
     */
    private boolean isFirst = false;

    /**
     * 加载状态
     */
    private boolean isFetchingLaunchPageData = false;

    /**
     * Holds the guideUrl from the last launch-page response that had data, and is null before
     * then; the usage row ignores clicks while it is null or empty.
     */
    private String mUsageUrl;

    /**
     * 合理建议
     */

    private EnrollPopupModel mAdviceModel;

    /**
     * 体测课程入口是否展示
     */
    private boolean physicalCourseStatus = true;

    private BadgeView badgeView;

    private GrowthSplashDialogFragment growthSplashDialogFragment;
    //权益专区
    private LinearLayout permentrance;


    @Override
    public int getRootLayout() {
        return R.layout.fragment_coach;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration must come before any event can be delivered; because the login subscriber
        // is sticky, a login event posted earlier is still delivered here on registration.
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
        banner = rootView.findViewById(R.id.banner);
        cvPhysical = rootView.findViewById(R.id.cv_coach_fragment_physical);
        recyclerView = rootView.findViewById(R.id.rv_coach);
        // Service cards scroll vertically, while the experience area below scrolls horizontally.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        rvExperienceArea = rootView.findViewById(R.id.rv_experience);
        rvExperienceArea.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));

        // Container for benefit-entrance cards; it is emptied and refilled on each launch-page
        // response that carries entrances.
        permentrance=rootView.findViewById(R.id.permentrance);

        llUsageAdvice = rootView.findViewById(R.id.ll_coach_fragment_usage_advice);

        rlUsage = rootView.findViewById(R.id.rl_coach_fragment_usage);
        rlUsage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the click when isFastDoubleClick reports a rapid repeat, so quick double
                // taps do not open two pages.
                if (DisplayUtils.isFastDoubleClick())
                    return;
                // Opens the web page only after a launch-page response has supplied a non-empty
                // guide URL.
                if (!TextUtils.isEmpty(mUsageUrl)) {
                    BizWebViewActivity.start(getActivity(), mUsageUrl);
                }
            }
        });
        rlAdvice = rootView.findViewById(R.id.rl_coach_fragment_advice);
        rlAdvice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DisplayUtils.isFastDoubleClick())
                    return;
            }
        });

        ivPhysical = rootView.findViewById(R.id.iv_coach_fragment_physical);
        ivPhysical.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YSTCHomePageActivity.start(getActivity(), YSTCHomePageActivity.class);
            }
        });

        badgeView = (BadgeView) rootView.findViewById(R.id.bv_unread_msg_count);
    }

    @Override
    public void initData() {
        super.initData();

        // Requests are sent only when LoginController.verify() passes; otherwise the data arrives
        // later through the login event handler.
        if (LoginController.verify()) {
            fetchData();

            //环信登录
            preloginHuanxin();
        }

    }

    private void fetchData() {
        // A result that ObjectHelper.isIllegal rejects, or a failed request, leaves the banner as
        // it was.
        BizRequest.getInstance().fetchAdColumn(BizCommonFieldMap.buildCommonFieldMap(), new RequestListener<BaseModel<List<AdModel>>>() {
            @Override
            public void onResponse(BaseModel<List<AdModel>> result) {
                if (ObjectHelper.isIllegal(result))
                    return;

                showBanner(result.data);
            }

            @Override
            public void onFailure(Throwable throwable) {
            }
        });

        //启动信息：使用指南 + 合理建议
        if (!isFetchingLaunchPageData) {
            // The flag is set before the request and cleared in both callbacks, so a fetchData
            // call made while a request is pending skips only this request; the ad and popup
            // requests still follow their own rules.
            isFetchingLaunchPageData = true;
            BizRequest.getInstance().launchPage(BizCommonFieldMap.buildCommonFieldMap(), new RequestListener<BaseModel<LaunchPageModel>>() {
                @Override
                public void onResponse(BaseModel<LaunchPageModel> model) {
                    isFetchingLaunchPageData = false;
                    // The usage/advice row becomes visible after any response or failure, even
                    // when the response carries no data.
                    if (llUsageAdvice.getVisibility() != View.VISIBLE) {
                        llUsageAdvice.setVisibility(View.VISIBLE);
                    }
                    // With null data, the stored URL, advice model and physical-card flag keep
                    // their earlier values.
                    if (model.data == null)
                        return;

                    mUsageUrl = model.data.guideUrl;
                    mAdviceModel = model.data.consultPopup;

                    // Stored before showContent, which reads it to show or hide the physical-test
                    // card.
                    physicalCourseStatus = model.data.physicalCourseStatus;

                    showContent(model.data.serviceCardList, model.data.experienceCourse);

                    //权益专区
                    if (ObjectHelper.isIllegal(model.data.permEntrance))return;
                    // Clearing first keeps repeated responses from stacking duplicate cards; a
                    // missing or illegal entrance list returns above and leaves the old cards in
                    // place.
                    permentrance.removeAllViews();
                    for(int i=0;i<model.data.permEntrance.size();i++){
                        showPermEntrance(model.data.permEntrance.get(i));
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    isFetchingLaunchPageData = false;
                    if (llUsageAdvice.getVisibility() != View.VISIBLE) {
                        llUsageAdvice.setVisibility(View.VISIBLE);
                    }
                }
            });
        }


        // The promotional popup is requested only on the first fetchData of this instance.
        if (!isFirst) {
            isFirst = true;
            //福利/促销弹窗
            BizRequest.getInstance().launchPopupDetail(BizCommonFieldMap.buildCommonFieldMap(), new RequestListener<BaseModel<List<LaunchPopupModel>>>() {
                @Override
                public void onResponse(BaseModel<List<LaunchPopupModel>> result) {
                    // showLaunchPopup checks the list itself, so an empty or null list shows
                    // nothing.
                    showLaunchPopup(result.data);
                }

                @Override
                public void onFailure(Throwable throwable) {
                }
            });
        }
    }
    // 展示权益专区入口
    private void showPermEntrance(AdModel permEntrance) {
        // Null entries are skipped, and so are entries with no image URL or calls made after the
        // fragment has lost its activity.
        if (permEntrance == null) return;

        if (permEntrance.image != null && !TextUtils.isEmpty(permEntrance.image.url) && getActivity() != null) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_permentrance, null);
            CardView cardView = view.findViewById(R.id.cardview_permEntrance);
            ImageView imageView = view.findViewById(R.id.iv_permEntrance);
            ImageManager.load(this, CommonFactory.buildImageUrl(permEntrance.image), imageView);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            // Each card fills the container's width with no margin, so consecutive cards sit
            // flush.
            params.setMargins(0, 0, 0, 0);
            view.setLayoutParams(params);

            permentrance.addView(view);

            // H5 entries open h5Url in a web view, and plan entries open enrollment for
            // scheduleId.
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(permEntrance.adContentType==AdModel.AD_CONTENT_TYPE_H5){
                        BizWebViewActivity.start(getActivity(),permEntrance.h5Url,"",-1);
                    }
                    if (permEntrance.adContentType==AdModel.AD_CONTENT_TYPE_PLAN){
                        Sales2BizEnrollActivity.start(getActivity(),permEntrance.scheduleId);
                    }
                }
            });
        }
    }


    private void showLaunchPopup(List<LaunchPopupModel> data) {
        // Only the first popup in the list is used, and only when it and its launchPopupImage both
        // pass ObjectHelper.isIllegal.
        if (data != null && data.size() > 0 && !ObjectHelper.isIllegal(data.get(0)) && !ObjectHelper.isIllegal(data.get(0).launchPopupImage)) {
            // A single dialog instance is reused, and each show gives it the latest model.
            if (growthSplashDialogFragment == null) {
                growthSplashDialogFragment = new GrowthSplashDialogFragment();
            }
            growthSplashDialogFragment.setLaunchPopupModel(data.get(0));
            // The child fragment manager ties the dialog to this fragment, and the tag is the
            // dialog's simple class name.
            growthSplashDialogFragment.show(getChildFragmentManager(), GrowthSplashDialogFragment.class.getSimpleName());
        }
    }


    private void showContent(List<ServiceCardModel> serviceCardModelList, List<CourseModel> experienceCourseList) {
        // Uses the physicalCourseStatus value just stored from the response.
        if (physicalCourseStatus)
            cvPhysical.setVisibility(View.VISIBLE);
        else
            cvPhysical.setVisibility(View.GONE);

        showExperienceItem(experienceCourseList);
        showCoachItem(serviceCardModelList);
    }


    /**
     * 展示体验专区内容
     */
    private void showExperienceItem(List<CourseModel> courseModelList) {
        if (ObjectHelper.isIllegal(courseModelList))
            return;

        // A new adapter replaces the previous one on every valid response; an illegal list returns
        // above and keeps the old adapter.
        ExperienceAdapter experienceAdapter = new ExperienceAdapter(getContext(), courseModelList);

        rvExperienceArea.setAdapter(experienceAdapter);
    }

    /**
     * 展示内容 列表
     */
    private void showCoachItem(List<ServiceCardModel> serviceCardModelList) {
        // An illegal list leaves the current service-card adapter unchanged.
        if (ObjectHelper.isIllegal(serviceCardModelList))
            return;

        CoachAdapter coachAdapter = new CoachAdapter(getContext(), serviceCardModelList);
        recyclerView.setAdapter(coachAdapter);
    }

    /**
     * 展示banner
     */

    private void showBanner(List<AdModel> data) {
        if (ObjectHelper.isIllegal(data))
            return;

        // Four parallel lists are built by the same filter, so an index into images also indexes
        // shownModels. For example, ads [A with image, B with null image, C with image] give
        // images [A, C] and shownModels [A, C], so a click at position 1 opens C.
        List<String> images = new ArrayList<>();
        List<String> title = new ArrayList<>();
        List<String> subTitle = new ArrayList<>();
        List<AdModel> shownModels = new ArrayList<>();
        for (AdModel model : data) {
            if (ObjectHelper.isIllegal(model))
                continue;
            ImageModel imageModel = model.image;

            if (ObjectHelper.isIllegal(imageModel))
                continue;

            images.add(CommonFactory.buildImageUrl(imageModel));
            // An empty title and subtitle are added per image so the title lists match the image
            // count.
            title.add("");
            subTitle.add("");
            shownModels.add(model);
        }

        // Any exception while configuring the banner is logged with its message only, and the
        // banner is not started.
        try {
            banner.setBannerTitles(title);
            banner.setBannerSubTitles(subTitle);
            // Pages advance every 5 * 1000 = 5000 milliseconds.
            banner.setDelayTime(5 * 1000);
            // Reuses the image loader from PlanFragment instead of defining another one here.
            banner.setImageLoader(new PlanFragment.GlideImageLoader());
            banner.setImages(images);
            banner.setIndicatorGravity(7);
            banner.setBannerStyle(5);
            banner.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(int position) {
                    if (DisplayUtils.isFastDoubleClick())
                        return;
                    // The position is an index into the filtered shownModels, not into the
                    // original data.
                    AdModel adModel = shownModels.get(position);
                    if (ObjectHelper.isIllegal(adModel))
                        return;

                    // Dispatches on adContentType: course ads need a course, video ads need a
                    // video and H5 ads need a non-empty URL; ads of any other type do nothing.
                    if (adModel.adContentType == AdModel.AD_CONTENT_TYPE_COURSE) {
                        //课程
                        CourseModel courseModel = adModel.course;
                        if (ObjectHelper.isIllegal(courseModel))
                            return;
                        CourseDetailActivity.start(getContext(), courseModel.courseId);
                    } else if (adModel.adContentType == AdModel.AD_CONTENT_TYPE_APPLY) {
                        //线下课
                        Sales2BizEnrollActivity.start(getContext(), adModel.scheduleId);
                    } else if (adModel.adContentType == AdModel.AD_CONTENT_TYPE_MOTION) {
                        //动作示范
                        MotionExampleActivity.start(getContext(), adModel.motion);
                    } else if (adModel.adContentType == AdModel.AD_CONTENT_TYPE_VIDEO) {
                        //视频
                        if (ObjectHelper.isIllegal(adModel.video))
                            return;
                        VideoDetailActivity.start(getContext(), adModel.video.url);
                    } else if (adModel.adContentType == AdModel.AD_CONTENT_TYPE_H5) {
                        //h5
                        if (TextUtils.isEmpty(adModel.h5Url))
                            return;

                        BizWebViewActivity.start(getActivity(), adModel.h5Url);
                    }
                }
            });
            banner.start();
        } catch (Exception e) {
            LogHelper.e(TAG, e.getMessage());
        }
    }

    /**
     * Sticky delivery on the main thread lets a login that happened before registration still
     * trigger loading, and the callbacks can touch views safely.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusEvents.LoginSuccessEvent event) {
        // Reruns every request, with the pending-request flag and isFirst limiting the launch-page
        // and popup requests.
        fetchData();

        //环信登录
        preloginHuanxin();
    }

    /**
     * With no thread mode given, the event bus delivers this event on the thread that posted it.
     */
    @Subscribe
    public void onEvent(EventBusEvents.PaySuccessEvent event) {
        if (growthSplashDialogFragment != null) {
            // dismissAllowingStateLoss avoids the exception a plain dismiss throws after the
            // fragment's state has been saved.
            growthSplashDialogFragment.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void preloginHuanxin() {

    }
}
