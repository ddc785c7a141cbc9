/*
 * Shows either a guide fragment or a record fragment in one container, choosing between them from
 * a fetched report list. Each resume requests the list unless an event has marked video playback,
 * and the response picks the fragment using the page currently shown. Event bus messages switch to
 * the guide page, set the playback flag, and show or hide a shared loading dialog. Registration
 * happens in initView and is undone in onDestroy.
 */
package com.rennorel.android.biz.course.physical.page;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.rennorel.android.R;
import com.rennorel.android.biz.course.model.PhysicalReportModel;
import com.rennorel.android.biz.course.view.TextRoundProgressDialog;
import com.rennorel.android.common.EventBusEvents;
import com.rennorel.android.components.exercise.YSTCExerciseDataLogger;
import com.rennorel.android.core.BaseActivity;
import com.rennorel.android.core.EventBusManager;
import com.rennorel.android.core.LogHelper;
import com.rennorel.android.core.PageManager;
import com.rennorel.android.core.ToastManager;
import com.rennorel.android.core.http.BaseModel;
import com.rennorel.android.core.http.RequestListener;
import com.rennorel.android.http.BizCommonFieldMap;
import com.rennorel.android.http.BizRequest;

import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

public class YSTCHomePageActivity extends BaseActivity {
    private static final String PAGE_RECORD = "page_record";
    private static final String PAGE_EXAMINATION = "page_examination";

    private YSTCRecordFragment recordFragment;
    private YSTCExaminationFragment examinationFragment;
    private YSTCExerciseDataLogger ystcExerciseDataLogger;
    /**
     * Tracks which fragment is showing. It starts empty, so the recover-data check in the response
     * cannot keep the guide page until that page has actually been shown.
     */
    private String curPage = "";
    /**
     * Set only by an event. When true, the next resume skips fetching once and then clears the
     * flag.
     */
    private boolean isPlayVideo = false;
    private TextRoundProgressDialog loadingDialog;

    /**
     * Read from the launching intent, defaulting to 0 when absent, and passed to both fragments.
     */
    private int userCourseId;

    @Override
    public int getRootLayout() {
        return R.layout.activity_ystc_home_page;
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // The activity stays subscribed until onDestroy, so events also arrive while it is paused.
        EventBusManager.register(this);

        ystcExerciseDataLogger = new YSTCExerciseDataLogger();
        userCourseId = getIntent().getIntExtra("userCourseId",0);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Example: the playback event sets the flag to true, the following resume skips the
        // request and resets the flag to false, and the resume after that fetches again.
        if (!isPlayVideo) {
            fetchData();
        }
        LogHelper.i("YSTCHomePageActivityisPlayVideo", "" + isPlayVideo);
        isPlayVideo = false;
    }

    private void fetchData() {
        Map<String, String> params = BizCommonFieldMap.buildCommonFieldMap();
        BizRequest.getInstance().fetchPhysicalReportList(params, new RequestListener<BaseModel<PhysicalReportModel>>() {
            @Override
            public void onResponse(BaseModel<PhysicalReportModel> response) {

                // Guards against the logger being null when the callback runs, so hasRecoverData
                // can always be called.
                if (ystcExerciseDataLogger == null) {
                    ystcExerciseDataLogger = new YSTCExerciseDataLogger();
                }
                boolean hasRecoverData = ystcExerciseDataLogger.hasRecoverData();

                // A null body, null list or empty list all lead to the guide page.
                if (response.data == null || response.data.reportList == null || response.data.reportList.size() == 0) {
                    //无体测数据展示引导页
                    showExaminationFragment();
                } else {
                    //有体测数据时，若有恢复数据且当前在引导页，继续展示引导页，否则展示记录页
                    if (hasRecoverData && curPage.equals(PAGE_EXAMINATION))
                        showExaminationFragment();
                    else {
                        showRecodeFragment(response.data);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // On failure the current fragment is left in place and only a toast is shown.
                ToastManager.show(YSTCHomePageActivity.this, "请求异常，请重试！");
            }
        });
    }

    public void showRecodeFragment(PhysicalReportModel reportModel) {
        // A new instance replaces the container on every call, even when the record page is
        // already showing, so each successful fetch shows fresh data.
        recordFragment = YSTCRecordFragment.newInstance(reportModel,userCourseId);
        PageManager.replaceFragment(recordFragment, getSupportFragmentManager(), R.id.rl_physical_examination);
        curPage = PAGE_RECORD;
    }

    public void showExaminationFragment() {
        // Replaces only when no guide fragment exists yet or another page is showing. Repeated
        // calls while the guide page is shown keep the existing instance and its state.
        if (examinationFragment == null || !curPage.equals(PAGE_EXAMINATION)) {
            examinationFragment = YSTCExaminationFragment.newInstance(userCourseId);
            PageManager.replaceFragment(examinationFragment, getSupportFragmentManager(), R.id.rl_physical_examination);
            curPage = PAGE_EXAMINATION;
        }
    }


    @Subscribe
    public void onEvent(EventBusEvents.StartPhysical startPhysical) {
        showExaminationFragment();
    }

    @Subscribe
    public void onEvent(EventBusEvents.IsExaminationPlayVideo isExaminationPlayVideo) {
        // Only stored here. It takes effect on the next onResume.
        isPlayVideo = isExaminationPlayVideo.isPlayVideo;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusManager.unregister(this);
    }

    @Override
    public void release() {
        super.release();
        // Finishes the activity after the base cleanup.
        finish();
    }

    public static void start(Context context,int userCourseId) {
        Intent intent = new Intent(context, YSTCHomePageActivity.class);
        intent.putExtra("userCourseId",userCourseId);
        context.startActivity(intent);
    }

    @Subscribe
    public void onEvent(EventBusEvents.LoadingEvent event) {
        handleLoadingEvent(event, getSupportFragmentManager());
    }

    /**
     * One dialog instance is reused. The isAdded check stops it from being shown twice, and
     * dismissing while allowing state loss lets it close even after the activity state is saved.
     */
    public void handleLoadingEvent(EventBusEvents.LoadingEvent event, FragmentManager fragmentManager) {
        if (event.isLoading) {
            if (loadingDialog == null) {
                loadingDialog = new TextRoundProgressDialog();
            }
            if (!loadingDialog.isAdded()) {
                loadingDialog.show(fragmentManager, TextRoundProgressDialog.class.getSimpleName());
            }
        } else {
            if (loadingDialog != null) {
                loadingDialog.dismissAllowingStateLoss();
            }
        }
    }

}
