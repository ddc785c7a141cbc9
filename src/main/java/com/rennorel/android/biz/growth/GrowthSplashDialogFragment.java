/*
 * Shows a launch popup image as a dialog that sizes itself to the image, fades and scales in once
 * the image has loaded, and scales out before dismissing. The popup model must be given through
 * setLaunchPopupModel before the view is created, because onViewCreated reads it to size the card,
 * load the image and start the entry animation. Tapping the image routes by the model's ad content
 * type to a web page or an enroll screen. The enroll flow sends a schedule enroll request, then
 * opens the pay screen or posts a success event depending on the returned state.
 */
package com.rennorel.android.biz.growth;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.rennorel.android.R;
import com.rennorel.android.biz.growth.activity.Sales2BizEnrollActivity;
import com.rennorel.android.biz.growth.model.LaunchPopupModel;
import com.rennorel.android.biz.plan.PayActivity;
import com.rennorel.android.biz.plan.model.AdModel;
import com.rennorel.android.biz.plan.model.EnrollModel;
import com.rennorel.android.biz.plan.model.ScheduleModel;
import com.rennorel.android.common.BizWebViewActivity;
import com.rennorel.android.common.CommonFactory;
import com.rennorel.android.common.EventBusEvents;
import com.rennorel.android.core.DisplayUtils;
import com.rennorel.android.core.EventBusManager;
import com.rennorel.android.core.ImageManager;
import com.rennorel.android.core.LoadingHelper;
import com.rennorel.android.core.ObjectHelper;
import com.rennorel.android.core.SPManager;
import com.rennorel.android.core.ToastManager;
import com.rennorel.android.core.http.BaseModel;
import com.rennorel.android.core.http.RequestListener;
import com.rennorel.android.core.view.BizDialogFragment;
import com.rennorel.android.http.BizCommonFieldMap;
import com.rennorel.android.http.BizRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry and exit animations both run for 200 ms over the same three views, so the close button and
 * backdrop always move together with the card.
 */
public class GrowthSplashDialogFragment extends BizDialogFragment {

    /**
     * Null means no image is loaded and the entry animation never starts, so the popup stays
     * invisible.
     */
    private LaunchPopupModel launchPopupModel;

    private CardView cvSplash;
    private ImageView ivSchedule;
    private RelativeLayout rvSplash;
    private ImageView ivBizDialogClose;
    private LoadingHelper loadingHelper;

    /**
     * These schedule details are filled only from an enroll response and passed on to the pay
     * screen.
     */
    private String mScheduleName = "";
    private String mCoachName = "";
    private long mStartDate;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rvSplash = view.findViewById(R.id.rv_growth_splash);
        ivSchedule = view.findViewById(R.id.iv_schedule);
        ivBizDialogClose = view.findViewById(R.id.iv_biz_dialog_close);
        cvSplash = view.findViewById(R.id.cv_growth_splash);

        // The entry set fades the backdrop and card from transparent and grows the close button
        // and card from zero scale, all at once.
        ObjectAnimator animRv = ObjectAnimator.ofFloat(rvSplash, "Alpha", 0f, 1f);
        ObjectAnimator animRvClose1 = ObjectAnimator.ofFloat(ivBizDialogClose, "scaleX", 0f, 1f);
        ObjectAnimator animRvClose2 = ObjectAnimator.ofFloat(ivBizDialogClose, "scaleY", 0f, 1f);
        ObjectAnimator anim = ObjectAnimator.ofFloat(cvSplash, "Alpha", 0f, 1f);
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(cvSplash, "scaleX", 0f, 1f);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(cvSplash, "scaleY", 0f, 1f);
        AnimatorSet animatorSet = new AnimatorSet();  //组合动画
        animatorSet.playTogether(anim1, anim2, anim, animRvClose1, animRvClose2, animRv);
        animatorSet.setDuration(200);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        // The views are hidden at the end of onViewCreated, so this listener makes them visible
        // only when the animation really starts, after the image has loaded.
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                rvSplash.setVisibility(View.VISIBLE);
                cvSplash.setVisibility(View.VISIBLE);
                ivBizDialogClose.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        if (launchPopupModel != null) {
            // The card is capped at 280 dp wide and at a 560:960 aspect height; with 840 px of
            // width the cap is 1440 px.
            int maxWidth = DisplayUtils.dp2px(getContext(), 280);
            int height = Math.round(maxWidth / 560f * 960);
            // A 1080x1920 image needs about 1493 px at 840 px width, so the 1440 px cap is kept; a
            // square image needs only 840 px, so the card shrinks to fit it.
            float ratio = launchPopupModel.launchPopupImage.height / (float) launchPopupModel.launchPopupImage.width;
            float needHeight = maxWidth * ratio;
            if (needHeight < height) {
                height = Math.round(needHeight);
            }

            ViewGroup.LayoutParams layoutParams = cvSplash.getLayoutParams();
            layoutParams.height = height;
            layoutParams.width = maxWidth;
            cvSplash.setLayoutParams(layoutParams);
            // Starting the animation from the load callback keeps the empty card from appearing
            // before its image.
            ImageManager.load(getActivity(),
                    CommonFactory.buildImageUrl(launchPopupModel.launchPopupImage),
                    ivSchedule, () -> {
                        animatorSet.start();//加载好图片后执行动画
                    });
        }
        // The close button plays the reverse animation and dismisses only when it ends or is
        // cancelled.
        ivBizDialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns without animating when DisplayUtils.isFastDoubleClick() reports true.
                if (DisplayUtils.isFastDoubleClick()) {
                    return;
                }
                // Unlike the entry animation, the card is only scaled down here, not faded; the
                // backdrop fade carries the dismiss listener.
                ObjectAnimator animRv = ObjectAnimator.ofFloat(rvSplash, "Alpha", 1f, 0f);
                ObjectAnimator animRvClose1 = ObjectAnimator.ofFloat(ivBizDialogClose, "scaleX", 1f, 0f);
                ObjectAnimator animRvClose2 = ObjectAnimator.ofFloat(ivBizDialogClose, "scaleY", 1f, 0f);
                ObjectAnimator anim3 = ObjectAnimator.ofFloat(cvSplash, "scaleX", 1f, 0f);
                ObjectAnimator anim4 = ObjectAnimator.ofFloat(cvSplash, "scaleY", 1f, 0f);
                AnimatorSet animatorSet = new AnimatorSet();  //组合动画
                animatorSet.playTogether(anim3, anim4, animRvClose1, animRvClose2, animRv);
                animatorSet.setDuration(200);
                animRv.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        dismiss();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        dismiss();
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animatorSet.start();
            }
        });
        loadingHelper = new LoadingHelper();
        // Taps do nothing until a popup model is present, since routing reads its type, URL and
        // schedule id.
        ivSchedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DisplayUtils.isFastDoubleClick()) {
                    return;
                }
                if (launchPopupModel != null) {
                    dealJumpByRules();
                }
            }
        });
        // Hidden rather than gone, so the card keeps the layout size set above while waiting for
        // the image.
        cvSplash.setVisibility(View.INVISIBLE);
        ivBizDialogClose.setVisibility(View.INVISIBLE);
        rvSplash.setVisibility(View.INVISIBLE);
    }

    /**
     * Must be called before the dialog's view is created for sizing and image loading to take
     * effect.
     */
    public void setLaunchPopupModel(LaunchPopupModel launchPopupModel) {
        this.launchPopupModel = launchPopupModel;
    }

    /**
     * Shows a loading indicator, sends the common request fields plus the popup's scheduleId, and
     * hides the indicator on both response and failure.
     */
    private void enroll() {
        loadingHelper.show(getChildFragmentManager());
        Map<String, String> map = BizCommonFieldMap.buildCommonFieldMap();
        map.put("scheduleId", String.valueOf(launchPopupModel.scheduleId));
        BizRequest.getInstance().scheduleEnroll(map, new RequestListener<BaseModel<EnrollModel>>() {
            @Override
            public void onResponse(BaseModel<EnrollModel> enrollModel) {
                loadingHelper.dismiss();
                // A missing response returns quietly; a response with an illegal model or no data
                // shows the server hint as a toast instead.
                if (ObjectHelper.isIllegal(enrollModel)) return;
                String hint = enrollModel.getHint();
                if (enrollModel.isIllegal() || ObjectHelper.isIllegal(enrollModel.data)) {
                    ToastManager.show(getContext(), hint);
                    return;
                }
                // An ordered but unpaid enrollment forwards order and schedule details to the pay
                // screen; it stops without navigating if the schedule is missing.
                if (enrollModel.data.state == EnrollModel.STATE_ORDERED_SUCCESS) { // 未支付
                    String orderId = enrollModel.data.orderId;
                    ScheduleModel scheduleModel = enrollModel.data.schedule;
                    if (ObjectHelper.isIllegal(scheduleModel)) return;

                    mScheduleName = scheduleModel.scheduleName;
                    mCoachName = scheduleModel.teacher.teacherName;
                    mStartDate = scheduleModel.startDate;
                    HashMap<String, String> postData = new HashMap<>();
                    postData.put("orderId", orderId);
                    postData.put("scheduleName", mScheduleName);
                    postData.put("coachName", mCoachName);
                    postData.put("startDate", String.valueOf(mStartDate));
                    // The fee arrives in fen and is sent in yuan as text, so 1990 becomes "19.9".
                    postData.put("totalFee", String.valueOf(enrollModel.data.totalFee / 100f)); // 单位：元
                    // The hint is forwarded as an alert tip only when it is not empty.
                    if (!TextUtils.isEmpty(hint)) {
                        postData.put("alert_tip", hint);
                    }
                    PayActivity.start(getActivity(), postData, scheduleModel);
                } else if (enrollModel.data.state == EnrollModel.STATE_BUY_SUCCESS) { // 成功报名
                    String orderId = enrollModel.data.orderId;
                    if (!TextUtils.isEmpty(orderId)) {
                        // Long.parseLong requires the order id to be a decimal number to be stored
                        // under this key.
                        SPManager.getInstance().putLong(getActivity(), "lastestOrderId", Long.parseLong(orderId));
                    }
                    dismiss();
                    EventBusEvents.PaySuccessEvent event = new EventBusEvents.PaySuccessEvent();
                    event.coachName = "";
                    event.alertTip = hint;
                    event.enrollPopupModel = enrollModel.data.enrollPopup;
                    EventBusManager.post(event);
                } else {
                    ToastManager.show(getContext(), hint);
                }
            }

            @Override
            public void onFailure(Throwable e) {
                loadingHelper.dismiss();
            }
        });
    }

    @Override
    public int getRootLayout() {
        return R.layout.growth_splash_dialog_fragment;
    }

    /**
     * Routes on adContentType: the H5 type opens the web page only when a URL is present and
     * otherwise does nothing; the plan type and every other type open the enroll screen for the
     * popup's schedule.
     */
    private void dealJumpByRules() {
        switch (launchPopupModel.adContentType) {
            case AdModel.AD_CONTENT_TYPE_H5:
                //类型3，跳转h5页面
                if (!TextUtils.isEmpty(launchPopupModel.h5Url)) {
                    BizWebViewActivity.start(getActivity(), launchPopupModel.h5Url, "", launchPopupModel.scheduleId);
                }
                break;
            case AdModel.AD_CONTENT_TYPE_PLAN:
                //跳转购买页
                Sales2BizEnrollActivity.start(getActivity(), launchPopupModel.scheduleId);
                break;
            default:
                Sales2BizEnrollActivity.start(getActivity(), launchPopupModel.scheduleId);
                break;
        }
    }
}
