/*
 * Shows an accompany course's details and starts it. The three launch ids are sent to fetch the
 * course; the reply fills name, calories, duration and cover and enables the start button. Tapping
 * start sets a starting flag, shows a loading label and asks the course service to start. A
 * download-finished event from the bus, taken only while that flag is set, clears it, restores the
 * label and has the service begin the course. The screen stays on the bus from onCreate to
 * onDestroy.
 */
package com.rennorel.android.biz.course.accompany.page;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.rennorel.android.R;
import com.rennorel.android.biz.course.accompany.service.YSBSCourseService;
import com.rennorel.android.biz.course.model.CourseModel;
import com.rennorel.android.common.EventBusEvents;
import com.rennorel.android.core.BaseActivity;
import com.rennorel.android.core.EventBusManager;
import com.rennorel.android.core.ImageManager;
import com.rennorel.android.core.ToastManager;
import com.rennorel.android.core.http.BaseModel;
import com.rennorel.android.core.http.RequestListener;
import com.rennorel.android.http.BizCommonFieldMap;
import com.rennorel.android.http.BizRequest;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 伴随课详情：课程信息，点击开始下载课程视频，下载完成后开始课程
 */
public class YSBSCourseDetailActivity extends BaseActivity {

    /**
     * Extra keys; start writes them, and initData and showContent read them back with 0 as the
     * default when an extra is absent.
     */
    private static final String KEY_COURSE_ID = "courseId";
    private static final String KEY_USER_COURSE_ID = "userCourseId";
    private static final String KEY_DATE_SEQ = "dateSeq";

    private ImageView ivCover;
    private TextView tvName;
    private TextView tvDesc;
    private TextView tvStart;
    private CourseModel courseModel;
    /**
     * True from the start tap until the download-finished event; it blocks repeated taps and makes
     * the screen ignore download events it did not request.
     */
    private boolean isStarting;

    /**
     * Packs the three ids into an intent and launches it through the base-class start(context,
     * intent).
     */
    public static void start(Context context, int courseId, int userCourseId, int dateSeq) {
        Intent intent = new Intent(context, YSBSCourseDetailActivity.class);
        intent.putExtra(KEY_COURSE_ID, courseId);
        intent.putExtra(KEY_USER_COURSE_ID, userCourseId);
        intent.putExtra(KEY_DATE_SEQ, dateSeq);
        start(context, intent);
    }

    @Override
    public int getRootLayout() {
        return R.layout.activity_ysbs_course_detail;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so the subscription covers the whole lifetime
        // of the screen, including time in the background.
        EventBusManager.register(this);
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        ivCover = findViewById(R.id.iv_ysbs_course_cover);
        tvName = findViewById(R.id.tv_ysbs_course_name);
        tvDesc = findViewById(R.id.tv_ysbs_course_desc);
        tvStart = findViewById(R.id.tv_ysbs_course_start);
        // Kept disabled until showContent has a course, because the click needs courseModel.
        tvStart.setEnabled(false);
        tvStart.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // courseModel is null until the fetch returns, and isStarting stops a second start
                // while the first download is running.
                if (courseModel == null || isStarting) {
                    return;
                }
                isStarting = true;
                tvStart.setText(R.string.ysbs_course_detail_loading);
                YSBSCourseService.getInstance().startCourseWithModel(YSBSCourseDetailActivity.this, courseModel);
            }
        });
    }

    @Override
    public void initData() {
        Map<String, String> fields = BizCommonFieldMap.buildCommonFieldMap();
        // Absent extras are sent as "0".
        fields.put("courseId", String.valueOf(getIntent().getIntExtra(KEY_COURSE_ID, 0)));
        fields.put("userCourseId", String.valueOf(getIntent().getIntExtra(KEY_USER_COURSE_ID, 0)));
        fields.put("dateSeq", String.valueOf(getIntent().getIntExtra(KEY_DATE_SEQ, 0)));
        BizRequest.getInstance().fetchCourseDetail(fields, new RequestListener<BaseModel<CourseModel>>() {
            @Override
            public void onResponse(BaseModel<CourseModel> baseModel) {
                // Replies that arrive for a finishing screen, or that carry no data, are ignored,
                // which leaves the start button disabled.
                if (isFinishing() || baseModel == null || baseModel.data == null) {
                    return;
                }
                showContent(baseModel.data);
            }

            @Override
            public void onFailure(Throwable t) {
                ToastManager.show(YSBSCourseDetailActivity.this, "请求异常，请重试！");
            }
        });
    }

    private void showContent(CourseModel model) {
        courseModel = model;
        // The launch extras are written onto the fetched model, so the course service receives
        // them along with the course.
        courseModel.userCourseId = getIntent().getIntExtra(KEY_USER_COURSE_ID, 0);
        courseModel.dateSeq = getIntent().getIntExtra(KEY_DATE_SEQ, 0);
        tvName.setText(model.courseName);
        // Calories are truncated to a whole number; for example, 152.7 calories and 30 minutes
        // render as "152千卡·30分钟".
        tvDesc.setText(String.format(Locale.getDefault(), "%d千卡·%d分钟", (int) model.consumedCalories, model.courseDuration));
        if (model.image != null) {
            ImageManager.load(this, model.image.url, ivCover);
        }
        tvStart.setEnabled(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusEvents.CourseDownLoadFinishEvent event) {
        // Download events that arrive when this screen started no download, or after it already
        // handled one, are ignored.
        if (!isStarting) {
            return;
        }
        isStarting = false;
        tvStart.setText(R.string.ysbs_course_detail_start);
        YSBSCourseService.getInstance().handleCourseStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusManager.unregister(this);
    }
}
