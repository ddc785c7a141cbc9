/*
 * Lists past physical test results from a PhysicalReportModel in the fragment arguments.
 * YSTCRecordListAdapter draws them from a copied list, so a missing model or report list shows an
 * empty one. The test-again button only posts StartPhysical on the event bus, leaving the restart
 * to whoever subscribes.
 */
package com.rennorel.android.biz.course.physical.page;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.rennorel.android.R;
import com.rennorel.android.biz.course.model.PhysicalReportListModel;
import com.rennorel.android.biz.course.model.PhysicalReportModel;
import com.rennorel.android.biz.course.physical.adapter.YSTCRecordListAdapter;
import com.rennorel.android.common.EventBusEvents;
import com.rennorel.android.core.BaseFragment;
import com.rennorel.android.core.EventBusManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 体测记录：历次体测的等级与时间（点击看报告），"再测一次"回到体测介绍页
 */
public class YSTCRecordFragment extends BaseFragment {

    private static final String KEY_REPORT = "report";
    private static final String KEY_USER_COURSE_ID = "userCourseId";

    private PhysicalReportModel reportModel;
    private int userCourseId;

    /**
     * Model and id go into the arguments bundle, which is restored when the fragment is recreated,
     * rather than into fields.
     */
    public static YSTCRecordFragment newInstance(PhysicalReportModel reportModel, int userCourseId) {
        YSTCRecordFragment fragment = new YSTCRecordFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_REPORT, reportModel);
        args.putInt(KEY_USER_COURSE_ID, userCourseId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getRootLayout() {
        return R.layout.fragment_ystc_record;
    }

    @Override
    public void initView(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        // Without arguments the model stays null and userCourseId stays 0.
        if (getArguments() != null) {
            reportModel = (PhysicalReportModel) getArguments().getSerializable(KEY_REPORT);
            userCourseId = getArguments().getInt(KEY_USER_COURSE_ID);
        }
        initTitleBar(view);
        if (titleBarView != null) {
            titleBarView.setCenterText("AI节拍体测");
        }
        RecyclerView rvRecord = view.findViewById(R.id.rv_ystc_record);
        rvRecord.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter gets a new list holding the report entries, so it never receives null.
        List<PhysicalReportListModel> list = new ArrayList<>();
        if (reportModel != null && reportModel.reportList != null) {
            list.addAll(reportModel.reportList);
        }
        rvRecord.setAdapter(new YSTCRecordListAdapter(getContext(), list));

        view.findViewById(R.id.tv_ystc_record_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Posts StartPhysical rather than navigating itself, so the hosting screen decides
                // how the test restarts.
                EventBusManager.post(new EventBusEvents.StartPhysical());
            }
        });
    }
}
