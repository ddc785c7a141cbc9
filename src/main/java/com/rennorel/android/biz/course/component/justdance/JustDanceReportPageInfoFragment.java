/*
 * Shows a dance course report summary: the user's avatar, name, calories, completion time, a daily
 * total line and a new-record badge. setData turns the model into display strings and flags stored
 * in fields. initView then copies those fields into the views. So setData must run before the view
 * is built for its values to appear, and a later call only updates the fields.
 */
package com.rennorel.android.biz.course.component.justdance;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rennorel.android.BizApplication;
import com.rennorel.android.R;
import com.rennorel.android.biz.course.model.DanceReportModel;
import com.rennorel.android.biz.login.LoginController;
import com.rennorel.android.core.BaseFragment;
import com.rennorel.android.core.DateHelper;
import com.rennorel.android.core.ImageManager;

public class JustDanceReportPageInfoFragment extends BaseFragment implements IJustDanceReportPageInfoComponennt {
    /**
     * These display-ready strings stay null until setData fills them.
     */
    private String avatarUrl, name, caloriesConsumed, courseCompleteTime, danceTotalText;
    private TextView tvDanceTotalText;
    private ImageView ivNewRecord;
    private boolean isShowNewRecord = false, isHideDanceTotalText = false;

    @Override
    public int getRootLayout() {
        return R.layout.layout_dance_report_info_conclusion;
    }

    @Override
    public void initView(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        ImageView ivUserAvatar = view.findViewById(R.id.iv_user_avatar);
        ivNewRecord = view.findViewById(R.id.iv_new_record);
        tvDanceTotalText = view.findViewById(R.id.tv_dance_total_text);
        TextView userTime = view.findViewById(R.id.tv_user_time);
        TextView userKcal = view.findViewById(R.id.tv_user_kcal);
        TextView userName = view.findViewById(R.id.tv_user_name);

        Typeface tf = Typeface.createFromAsset(BizApplication.getInstance().getAssets(), "DIN_Alternate_Bold.ttf");
        userKcal.setTypeface(tf);
        userTime.setTypeface(tf);
        userName.setText(name);
        userKcal.setText(caloriesConsumed);
        userTime.setText(courseCompleteTime);
        tvDanceTotalText.setText(danceTotalText);
        // Visibility changes only when a flag is set; otherwise the layout's own default
        // visibility stands.
        if (isHideDanceTotalText) {
            tvDanceTotalText.setVisibility(View.GONE);
        }
        if (isShowNewRecord) {
            ivNewRecord.setVisibility(View.VISIBLE);
        }
        ImageManager.loadPlaceHolder(getContext(), avatarUrl, ivUserAvatar, R.drawable.avatar_male);
    }

    @Override
    public void setData(DanceReportModel model) {
        // The avatar comes from the logged-in user and is set even when model is null.
        this.avatarUrl = LoginController.getAvatar();
        if (model != null && model.courseReport != null) {
            // Rounds calories up before the fraction is dropped, so 12.1 becomes 13.
            caloriesConsumed = String.valueOf((int) Math.ceil(model.courseReport.caloriesConsumed));
            courseCompleteTime = DateHelper.transformTimeForMinutesUnit((long) model.courseReport.courseCompleteTime);
            // Fills the format string with today's total exercise time and today's calories
            // rounded up, so 40.2 becomes 41.
            danceTotalText = String.format(BizApplication.getInstance().getResources().getString(R.string.ysjd_report_info_total_text), DateHelper.transformTimeForMinutesUnit((long) model.todayTotalExerciseTime), (int) Math.ceil(model.todayTotalCaloriesConsumed));
            this.isHideDanceTotalText = model.isHideDanceTotalText;
            this.isShowNewRecord = model.courseReport.recordBreaking;
            // The name keeps its previous value when the report has no user.
            if (model.courseReport.user != null) {
                name = model.courseReport.user.userPlaintextName;
            }
        }
    }
}
