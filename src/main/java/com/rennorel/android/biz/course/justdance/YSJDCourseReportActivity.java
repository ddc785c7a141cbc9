/*
 * Shows a past dance report identified by courseReportId from the intent. initView binds the
 * score, hit-count, combo and rank views. initData logs the route extra, then requests the dance
 * report for the id. On success, showContent attaches a component for user, duration and calorie
 * info and fills the rest from the nested ReportModel and the billboard list. The route extra is
 * only logged and does not change the request.
 */
package com.rennorel.android.biz.course.justdance;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rennorel.android.R;
import com.rennorel.android.biz.course.component.justdance.JustDanceReportPageInfoComponent;
import com.rennorel.android.biz.course.model.BillboardItemModel;
import com.rennorel.android.biz.course.model.DanceReportModel;
import com.rennorel.android.biz.course.model.ReportModel;
import com.rennorel.android.components.exercise.DanceCompleteDataModel;
import com.rennorel.android.core.BaseActivity;
import com.rennorel.android.core.LogHelper;
import com.rennorel.android.core.ToastManager;
import com.rennorel.android.core.http.BaseModel;
import com.rennorel.android.core.http.RequestListener;
import com.rennorel.android.http.BizCommonFieldMap;
import com.rennorel.android.http.BizRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 历史舞蹈报告（训练记录进入，route "courseReport/dance"）：用户信息/时长/千卡、得分、
 * perfect/good/miss/连击、本舞排行榜
 */
public class YSJDCourseReportActivity extends BaseActivity {

    private static final String TAG = "YSJDCourseReportActivity";

    /**
     * These keys are public so that callers can build the intent, since this activity has no start
     * helper of its own.
     */
    public static final String KEY_ROUTE = "route";
    public static final String KEY_COURSE_REPORT_ID = "courseReportId";

    private TextView tvCourseName;
    private TextView tvScore;
    private TextView tvPerfect;
    private TextView tvGood;
    private TextView tvMiss;
    private TextView tvCombo;
    private TextView tvRank;
    private RecyclerView rvRank;

    @Override
    public int getRootLayout() {
        return R.layout.activity_ysjd_course_report;
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initTitleBar();
        if (titleBarView != null) {
            titleBarView.setCenterText("舞蹈报告");
        }
        tvCourseName = findViewById(R.id.tv_ysjd_report_course_name);
        tvScore = findViewById(R.id.tv_ysjd_report_score);
        tvPerfect = findViewById(R.id.tv_ysjd_report_perfect);
        tvGood = findViewById(R.id.tv_ysjd_report_good);
        tvMiss = findViewById(R.id.tv_ysjd_report_miss);
        tvCombo = findViewById(R.id.tv_ysjd_report_combo);
        tvRank = findViewById(R.id.tv_ysjd_report_rank);
        rvRank = findViewById(R.id.rv_ysjd_report_rank);
        rvRank.setLayoutManager(new LinearLayoutManager(this));
        rvRank.setNestedScrollingEnabled(false);
    }

    @Override
    public void initData() {
        super.initData();
        String route = getIntent().getStringExtra(KEY_ROUTE);
        // A missing id defaults to 0 and is still sent in the request.
        int courseReportId = getIntent().getIntExtra(KEY_COURSE_REPORT_ID, 0);
        LogHelper.i(TAG, "route:" + route + " courseReportId:" + courseReportId);
        Map<String, String> fields = BizCommonFieldMap.buildCommonFieldMap();
        fields.put("courseReportId", String.valueOf(courseReportId));
        BizRequest.getInstance().fetchCourseReportOfDance(fields, new RequestListener<BaseModel<DanceReportModel>>() {
            @Override
            public void onResponse(BaseModel<DanceReportModel> response) {
                // Late or empty responses are ignored, so the screen keeps its layout defaults and
                // shows no toast.
                if (isFinishing() || response == null || response.data == null) {
                    return;
                }
                showContent(response.data);
            }

            @Override
            public void onFailure(Throwable error) {
                LogHelper.e(TAG, "fetchCourseReportOfDance failure " + error);
                if (!isFinishing()) {
                    ToastManager.show(YSJDCourseReportActivity.this, "报告加载失败，请检查网络");
                }
            }
        });
    }

    private void showContent(DanceReportModel model) {
        // 用户信息、时长、千卡
        JustDanceReportPageInfoComponent infoComponent = new JustDanceReportPageInfoComponent();
        infoComponent.setData(model);
        infoComponent.add(getSupportFragmentManager(), R.id.fl_ysjd_report_info);

        // Without courseReport, the name, score, counts and rank stay untouched, but the info
        // component and the ranking list are still shown.
        ReportModel report = model.courseReport;
        if (report != null) {
            tvCourseName.setText(report.courseName);
            // The float score is rounded half up to a whole number: 86.5 shows as 87.
            tvScore.setText(String.valueOf(Math.round(report.courseScore)));
            DanceCompleteDataModel info = report.danceCompleteInfo;
            // The hit and combo counts stay at their layout defaults when danceCompleteInfo is
            // null.
            if (info != null) {
                tvPerfect.setText(String.valueOf(info.perfectCount));
                tvGood.setText(String.valueOf(info.goodCount));
                tvMiss.setText(String.valueOf(info.missCount));
                tvCombo.setText(String.valueOf(info.comboCount));
            }
            // The rank line is shown only for a positive rank, but its text is set either way, so
            // a rank of 0 gives a hidden "第0名".
            tvRank.setVisibility(report.currentRank > 0 ? View.VISIBLE : View.GONE);
            tvRank.setText("本舞排名 第" + report.currentRank + "名");
        }
        // A null billboard becomes an empty list. Unlike the detail screen, this screen shows no
        // empty-state text.
        List<BillboardItemModel> billboard = new ArrayList<>();
        if (model.billboard != null) {
            billboard.addAll(model.billboard);
        }
        rvRank.setAdapter(new YSJDRankItemAdapter(this, billboard));
    }
}
