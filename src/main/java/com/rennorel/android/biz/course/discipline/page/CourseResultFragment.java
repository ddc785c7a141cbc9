/*
 * Renders one training report taken from the fragment arguments. newInstance stores the report as
 * a Serializable, and initView reads it back to fill name, time, rounded score, motion count,
 * duration, rounded calories and the per-motion list. The detail link opens the full result screen
 * for the report id and passes whether the course style equals 1. Without a report nothing is
 * bound.
 */
package com.rennorel.android.biz.course.discipline.page;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.rennorel.android.R;
import com.rennorel.android.biz.course.discipline.adapter.CourseResultAdapter;
import com.rennorel.android.biz.course.model.ReportModel;
import com.rennorel.android.core.BaseFragment;
import com.rennorel.android.core.DateHelper;

/**
 * 运动历史中一次训练的报告：课程名、日期、得分、动作数、时长、千卡、动作完成情况；点击查看完整报告
 */
public class CourseResultFragment extends BaseFragment {

    private static final String KEY_REPORT = "report";

    private ReportModel reportModel;

    /**
     * The report is kept as a Serializable in the arguments, so it survives fragment recreation;
     * ReportModel must stay serializable.
     */
    public static Fragment newInstance(ReportModel reportModel) {
        CourseResultFragment fragment = new CourseResultFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_REPORT, reportModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getRootLayout() {
        return R.layout.fragment_course_result;
    }

    @Override
    public void initView(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        if (getArguments() != null) {
            reportModel = (ReportModel) getArguments().getSerializable(KEY_REPORT);
        }
        // A missing report leaves the inflated layout blank and the detail link without a
        // listener.
        if (reportModel == null) {
            return;
        }
        TextView tvName = view.findViewById(R.id.tv_course_result_name);
        TextView tvDate = view.findViewById(R.id.tv_course_result_date);
        TextView tvScore = view.findViewById(R.id.tv_course_result_score);
        TextView tvMotionCount = view.findViewById(R.id.tv_course_result_motion_count);
        TextView tvDuration = view.findViewById(R.id.tv_course_result_duration);
        TextView tvKcal = view.findViewById(R.id.tv_course_result_kcal);
        RecyclerView rvMotion = view.findViewById(R.id.rv_course_result_motion);
        TextView tvDetail = view.findViewById(R.id.tv_course_result_detail);

        tvName.setText(reportModel.courseName);
        // A timestamp of zero or less leaves the date view empty rather than formatting the epoch.
        if (reportModel.ts > 0) {
            tvDate.setText(DateHelper.getStringDateByTimestamp(reportModel.ts, "yyyy-MM-dd HH:mm"));
        }
        // The score is rounded to the nearest whole number; for example, 87.5 shows 88.
        tvScore.setText(String.valueOf(Math.round(reportModel.courseScore)));
        // A null list counts as zero motions.
        int motionCount = reportModel.motionReportList == null ? 0 : reportModel.motionReportList.size();
        tvMotionCount.setText(String.valueOf(motionCount));
        // courseCompleteTime is cast to long before formatting, which drops any fraction.
        tvDuration.setText(DateHelper.transformTimeForMinutesUnit((long) reportModel.courseCompleteTime));
        tvKcal.setText(String.valueOf(Math.round(reportModel.caloriesConsumed)));
        // Without a motion list the RecyclerView gets no layout manager or adapter.
        if (reportModel.motionReportList != null) {
            rvMotion.setLayoutManager(new LinearLayoutManager(getContext()));
            rvMotion.setAdapter(new CourseResultAdapter(getContext(), reportModel.motionReportList));
        }
        tvDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // A report id of 0 or a detached fragment makes the tap do nothing; a courseStyle
                // of 1 passes true and any other value passes false.
                if (reportModel.courseReportId != 0 && getContext() != null) {
                    CourseResultActivity.start(getContext(), reportModel.courseReportId, reportModel.courseStyle == 1);
                }
            }
        });
    }
}
