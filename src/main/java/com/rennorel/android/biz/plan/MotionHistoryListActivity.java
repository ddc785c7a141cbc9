/*
 * Pages through one day's workout reports. start() passes a millisecond timestamp under "data".
 * initData sends it as the "date" field of a day-history request. The returned ReportModel list is
 * shown in a ViewPager, with a page indicator sized to the list.
 */
package com.rennorel.android.biz.plan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.rennorel.android.R;
import com.rennorel.android.biz.course.discipline.adapter.CourseResultFragmentAdapter;
import com.rennorel.android.biz.course.model.ReportModel;
import com.rennorel.android.core.BaseActivity;
import com.rennorel.android.core.ObjectHelper;
import com.rennorel.android.core.http.BaseModel;
import com.rennorel.android.core.http.RequestListener;
import com.rennorel.android.http.BizCommonFieldMap;
import com.rennorel.android.http.BizRequest;
import com.rd.PageIndicatorView;

import java.util.List;
import java.util.Map;

/**
 * @description: 运动历史列表
 */
public class MotionHistoryListActivity extends BaseActivity {
    private ViewPager viewPager;
    private PageIndicatorView pageIndicatorView;

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        viewPager = findViewById(R.id.vp_motion_history_list);
        pageIndicatorView = findViewById(R.id.pageIndicatorView);
    }

    @Override
    public void initData() {
        super.initData();
        // A missing extra gives 0, which is still sent as the date.
        long timestamp = getIntent().getLongExtra("data", 0);
        Map<String, String> map = BizCommonFieldMap.buildCommonFieldMap();
        map.put("date", String.valueOf(timestamp));
        // onFailure does nothing, so on a failed request the pager and indicator stay empty.
        BizRequest.getInstance().fetchHistoryDay(map, new RequestListener<BaseModel<List<ReportModel>>>() {
            @Override
            public void onResponse(BaseModel<List<ReportModel>> baseModel) {
                showContent(baseModel.data);
            }

            @Override
            public void onFailure(Throwable throwable) {

            }
        });
    }

    private void showContent(List<ReportModel> datas) {
        // A list that ObjectHelper rejects leaves the pager without an adapter.
        if (ObjectHelper.isIllegal(datas)) {
            return;
        }
        // One indicator dot per report, matching one pager page per report.
        pageIndicatorView.setCount(datas.size());
        CourseResultFragmentAdapter adapter = new CourseResultFragmentAdapter(getSupportFragmentManager(), 1, datas);
        viewPager.setAdapter(adapter);
    }

    @Override
    public int getRootLayout() {
        return R.layout.activity_motion_history_list;
    }

    /**
     * The extra key "data" must match the one read in initData.
     */
    public static void start(Context context, long timestamp) {
        Intent intent = new Intent(context, MotionHistoryListActivity.class);
        intent.putExtra("data", timestamp);
        context.startActivity(intent);
    }
}
