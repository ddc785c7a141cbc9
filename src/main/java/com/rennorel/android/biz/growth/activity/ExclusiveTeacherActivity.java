/*
 * Shows the user's exclusive coach. It first fills the page from the cached coach name; then, if
 * the login check passes, it requests the coach from the server, caches the returned name and
 * portrait URL, and shows them. showCoach picks the name and tip texts based on whether a coach
 * name is present and which entry point opened the page.
 */
package com.rennorel.android.biz.growth.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.rennorel.android.R;
import com.rennorel.android.biz.growth.model.CoachPlusModel;
import com.rennorel.android.biz.login.LoginController;
import com.rennorel.android.common.CommonFactory;
import com.rennorel.android.core.BaseActivity;
import com.rennorel.android.core.ImageManager;
import com.rennorel.android.core.LogHelper;
import com.rennorel.android.core.ObjectHelper;
import com.rennorel.android.core.http.BaseModel;
import com.rennorel.android.core.http.RequestListener;
import com.rennorel.android.http.BizCommonFieldMap;
import com.rennorel.android.http.BizRequest;

/**
 * 专属教练：展示绑定的专属教练（user/getVipCoach），未绑定时提示添加教练微信。
 * from：0 个人中心，1 微信引导（当前任务 / 训练报告）
 */
public class ExclusiveTeacherActivity extends BaseActivity {
    private static final String TAG = ExclusiveTeacherActivity.class.getSimpleName();

    public static final int FROM_USER_CENTER = 0;
    public static final int FROM_WECHAT_GUIDE = 1;

    private int from;
    private ImageView ivAvatar;
    private TextView tvName;
    private TextView tvTip;

    /**
     * from should be FROM_USER_CENTER or FROM_WECHAT_GUIDE; any other value gets the user-center
     * tip texts.
     */
    public static void start(Context context, int from) {
        Intent intent = new Intent(context, ExclusiveTeacherActivity.class);
        intent.putExtra("from", from);
        start(context, intent);
    }

    @Override
    public int getRootLayout() {
        return R.layout.activity_exclusive_teacher;
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // A missing extra defaults to the user-center entry.
        from = getIntent().getIntExtra("from", FROM_USER_CENTER);
        initTitleBar();
        if (titleBarView != null) {
            titleBarView.setCenterText("专属教练");
        }
        ivAvatar = findViewById(R.id.iv_exclusive_teacher_avatar);
        tvName = findViewById(R.id.tv_exclusive_teacher_name);
        tvTip = findViewById(R.id.tv_exclusive_teacher_tip);
        //先显示缓存的教练
        showCoach(LoginController.getVipCoachName(), null);
    }

    @Override
    public void initData() {
        super.initData();
        // Without a verified login no request is made, and the cached name stays on screen.
        if (!LoginController.verify()) {
            return;
        }
        BizRequest.getInstance().getCoachPlus(BizCommonFieldMap.buildCommonFieldMap(), new RequestListener<BaseModel<CoachPlusModel>>() {
            @Override
            public void onResponse(BaseModel<CoachPlusModel> model) {
                // An empty or invalid response leaves the cached coach on screen.
                if (ObjectHelper.isIllegal(model) || model.isIllegal() || ObjectHelper.isIllegal(model.data)) {
                    return;
                }
                // A missing portrait gives a null URL, so the avatar keeps whatever it showed
                // before.
                String imageUrl = model.data.portraitImage != null ? CommonFactory.buildImageUrl(model.data.portraitImage) : null;
                // Only non-empty values overwrite the cache, but showCoach still receives the raw
                // name, so an empty name switches the page to the no-coach texts while the cached
                // name stays stored.
                if (!TextUtils.isEmpty(model.data.coachName)) {
                    LoginController.setVipCoachName(model.data.coachName);
                }
                if (!TextUtils.isEmpty(imageUrl)) {
                    LoginController.setCoachImageUrl(imageUrl);
                }
                showCoach(model.data.coachName, imageUrl);
            }

            @Override
            public void onFailure(Throwable e) {
                LogHelper.e(TAG, String.valueOf(e));
            }
        });
    }

    private void showCoach(String coachName, String imageUrl) {
        // Callbacks can arrive after the page has started finishing; nothing is updated then.
        if (isFinishing()) {
            return;
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageManager.load(this, imageUrl, ivAvatar);
        }
        if (TextUtils.isEmpty(coachName)) {
            tvName.setText("暂无专属教练");
            tvTip.setText(from == FROM_WECHAT_GUIDE ? "添加教练微信，获取一对一训练指导" : "报名课表后为你分配专属教练");
        } else {
            tvName.setText(coachName);
            tvTip.setText(from == FROM_WECHAT_GUIDE ? "添加" + coachName + "的微信，获取一对一训练指导" : "你的专属教练");
        }
    }
}
