/*
 * Submits a finished dance's result to the server and, on success, stores the returned report and
 * shows it in a fragment. initData starts postResult on entry. The request merges common fields
 * with the map passed in the data extra, and tvStatus shows progress or failure and acts as a
 * retry button until a report is shown. onReportReady saves the report to YSBSCourseService, hides
 * the status and installs YSJDCourseReportFragment; finishing the activity ends the course.
 */
package com.rennorel.android.biz.server.view;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.rennorel.android.R;
import com.rennorel.android.biz.course.accompany.service.YSBSCourseService;
import com.rennorel.android.biz.course.model.DanceReportModel;
import com.rennorel.android.core.BaseActivity;
import com.rennorel.android.core.LogHelper;
import com.rennorel.android.core.http.BaseModel;
import com.rennorel.android.core.http.RequestListener;
import com.rennorel.android.http.BizCommonFieldMap;
import com.rennorel.android.http.BizRequest;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;
import java.util.Map;

/**
 * 单人舞蹈报告页：提交舞蹈成绩（extras "data" / "route"），保存报告供手机端获取，展示 YSJDCourseReportFragment
 */
public class GamoraDanceReportActivity extends BaseActivity {

    private static final String TAG = "GamoraDanceReportActivity";

    public static final String KEY_DATA = "data";
    public static final String KEY_ROUTE = "route";
    public static final String ROUTE_DANCE_COMPLETE = "/course/dance/complete";

    protected TextView tvStatus;
    protected boolean isReportShown;

    @Override
    public int getRootLayout() {
        return R.layout.activity_dance_report;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        tvStatus = findViewById(R.id.tv_dance_report_status);
        tvStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // A tap resends the result until a report has been shown, which turns the failure
                // text into a retry button.
                if (!isReportShown) {
                    postResult();
                }
            }
        });
    }

    @Override
    public void initData() {
        postResult();
    }

    @SuppressWarnings("unchecked")
    protected Map<String, String> getResultData() {
        Object data = getIntent().getSerializableExtra(KEY_DATA);
        // Anything other than a Map, including a missing extra, gives an empty map, so callers
        // never get null; the cast is unchecked, so values are taken as strings.
        if (data instanceof Map) {
            return (Map<String, String>) data;
        }
        return new HashMap<>();
    }

    /**
     * 3 中途退出 4 视频播放结束
     */
    protected int getEntrance() {
        // Only the exact string "true" counts as finished; a missing key or "TRUE" gives 3.
        return "true".equals(getResultData().get("isFinished")) ? 4 : 3;
    }

    protected void postResult() {
        showStatus(R.string.tv_dance_report_loading);
        String route = getIntent().getStringExtra(KEY_ROUTE);
        Map<String, String> fields = BizCommonFieldMap.buildCommonFieldMap();
        // Result fields go in after the common fields, so on a shared key the result value wins.
        fields.putAll(getResultData());
        LogHelper.i(TAG, "postResult route " + route + " fields " + fields);
        // An unexpected route is only logged; the request below goes to the dance-complete call
        // regardless.
        if (!ROUTE_DANCE_COMPLETE.equals(route)) {
            LogHelper.e(TAG, "postResult unknown route " + route);
        }
        BizRequest.getInstance().postDanceCourseComplete(fields, new RequestListener<BaseModel<DanceReportModel>>() {
            @Override
            public void onResponse(BaseModel<DanceReportModel> baseModel) {
                // The response may arrive after the user has left; views of a finishing activity
                // are not touched.
                if (isFinishing()) {
                    return;
                }
                // A response without a courseReport counts as a failure and shows the failed text,
                // so the user can tap to retry.
                if (baseModel == null || baseModel.isIllegal() || baseModel.data == null
                        || baseModel.data.courseReport == null) {
                    showStatus(R.string.tv_dance_report_failed);
                    return;
                }
                onReportReady(baseModel.data);
            }

            @Override
            public void onFailure(Throwable t) {
                LogHelper.e(TAG, "postResult onFailure " + t.getMessage());
                if (!isFinishing()) {
                    showStatus(R.string.tv_dance_report_failed);
                }
            }
        });
    }

    protected void onReportReady(DanceReportModel reportModel) {
        // 报告保存下来，手机端通过 /dance/getGamoraReportModel 获取
        YSBSCourseService.getInstance().setDanceReportModel(reportModel);
        isReportShown = true;
        tvStatus.setVisibility(View.GONE);
        YSJDCourseReportFragment fragment = YSJDCourseReportFragment.newInstance();
        // danceCompleteInfo comes from the same result map and is null when the key is absent.
        fragment.setData(reportModel, getResultData().get("danceCompleteInfo"), getEntrance());
        // commitAllowingStateLoss lets the fragment be added even when the response arrives after
        // the activity state was saved, where commit would throw.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_dance_report_container, fragment)
                .commitAllowingStateLoss();
    }

    protected void showStatus(int textRes) {
        tvStatus.setVisibility(View.VISIBLE);
        tvStatus.setText(textRes);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a real finish ends the course; a destroy for a configuration change leaves it
        // running.
        if (isFinishing()) {
            // 离开报告页，结束这节课
            YSBSCourseService.getInstance().exitCourse(2);
        }
    }
}
