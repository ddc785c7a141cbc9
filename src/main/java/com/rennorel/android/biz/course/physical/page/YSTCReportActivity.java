/*
 * Submits a finished physical test and shows the resulting report. postComplete runs from initData
 * and sends the physical info, motion results and user course id from the intent extras, along
 * with the common request fields. On success, showReport stores the PhysicalCompleteModel and
 * fills in level, colour, time and the report link. A failed or empty response leaves the model
 * null, so tapping the status line retries; once a model exists, that tap does nothing.
 */
package com.rennorel.android.biz.course.physical.page;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.rennorel.android.R;
import com.rennorel.android.biz.course.model.PhysicalCompleteModel;
import com.rennorel.android.common.BizWebViewActivity;
import com.rennorel.android.core.BaseActivity;
import com.rennorel.android.core.LogHelper;
import com.rennorel.android.core.http.BaseModel;
import com.rennorel.android.core.http.RequestListener;
import com.rennorel.android.http.BizCommonFieldMap;
import com.rennorel.android.http.BizRequest;

import java.util.Map;

/**
 * 体测完成页：提交身体数据与各项测试结果（course/physical/complete），显示体测等级与完成时间，可查看完整报告
 */
public class YSTCReportActivity extends BaseActivity {

    private static final String TAG = "YSTCReportActivity";

    /**
     * All three extras are read with getStringExtra, so a missing or non-String value reads as
     * null.
     */
    public static final String KEY_PHYSICAL_INFO = "physical_info";
    public static final String KEY_MOTION_COMPLETE_INFO = "motion_complete_info";
    public static final String KEY_USER_COURSE_ID = "user_course_id";

    private TextView tvLevel;
    private TextView tvTime;
    private TextView tvStatus;
    private TextView tvReport;
    /**
     * Null until a report arrives; it gates both the retry tap and the report link.
     */
    private PhysicalCompleteModel completeModel;

    @Override
    public int getRootLayout() {
        return R.layout.activity_ystc_report;
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initTitleBar();
        if (titleBarView != null) {
            titleBarView.setCenterText("体测报告");
        }
        tvLevel = findViewById(R.id.tv_ystc_report_level);
        tvTime = findViewById(R.id.tv_ystc_report_time);
        tvStatus = findViewById(R.id.tv_ystc_report_status);
        tvReport = findViewById(R.id.tv_ystc_report_detail);
        // Hidden until showReport finds a non-empty report URL.
        tvReport.setVisibility(View.GONE);
        tvReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Opens the report web page only when a model with a non-empty URL exists.
                if (completeModel != null && !TextUtils.isEmpty(completeModel.physicalReportUrl)) {
                    BizWebViewActivity.start(YSTCReportActivity.this, completeModel.physicalReportUrl);
                }
            }
        });
        tvStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The status tap retries only while no report has arrived.
                if (completeModel == null) {
                    postComplete();
                }
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        postComplete();
    }

    private void postComplete() {
        // Each attempt resets the status text and sends a new request built from the same intent
        // extras.
        tvStatus.setText("正在生成体测报告…");
        Map<String, String> fields = BizCommonFieldMap.buildCommonFieldMap();
        BizCommonFieldMap.put(fields, "physicalInfo", getIntent().getStringExtra(KEY_PHYSICAL_INFO));
        BizCommonFieldMap.put(fields, "motionCompleteInfo", getIntent().getStringExtra(KEY_MOTION_COMPLETE_INFO));
        BizCommonFieldMap.put(fields, "userCourseId", getIntent().getStringExtra(KEY_USER_COURSE_ID));
        BizRequest.getInstance().postPhysicalReportComplete(fields, new RequestListener<BaseModel<PhysicalCompleteModel>>() {
            @Override
            public void onResponse(BaseModel<PhysicalCompleteModel> response) {
                // Replies that arrive after the screen begins finishing are dropped before any
                // view is touched.
                if (isFinishing()) {
                    return;
                }
                // A null body or null data counts as a failure and offers a retry.
                if (response == null || response.data == null) {
                    tvStatus.setText("报告生成失败，点击重试");
                    return;
                }
                showReport(response.data);
            }

            @Override
            public void onFailure(Throwable error) {
                LogHelper.e(TAG, "postPhysicalReportComplete failure " + error);
                if (!isFinishing()) {
                    tvStatus.setText("报告生成失败，点击重试");
                }
            }
        });
    }

    private void showReport(PhysicalCompleteModel model) {
        completeModel = model;
        tvStatus.setText("体测完成");
        tvLevel.setText(model.physicalLevel);
        int color;
        // Level A uses theme red, B uses green1, and any other value, including null, uses gray6.
        if ("A".equals(model.physicalLevel)) {
            color = R.color.biz_theme_red;
        } else if ("B".equals(model.physicalLevel)) {
            color = R.color.key_color_green1;
        } else {
            color = R.color.sup_color_gray6;
        }
        tvLevel.setTextColor(ContextCompat.getColor(this, color));
        tvTime.setText(model.completeTime);
        // The report link appears only when the URL is non-empty.
        tvReport.setVisibility(TextUtils.isEmpty(model.physicalReportUrl) ? View.GONE : View.VISIBLE);
    }
}
