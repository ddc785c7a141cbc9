/*
 * Shows a main-line course and starts training. Every start overload packs course id, user course
 * id, date sequence, schedule id and an experience flag into one intent; initView reads them back,
 * builds the views and attaches a detail controller. initData sends only the non-zero ids with the
 * course fetch. showCourse merges the launch values into the reply, fills title, info line,
 * description, cover and motion list, and enables start only when the motion list passes the
 * legality check. Start hands the model to the course service, and onDestroy releases the
 * controller before the base teardown.
 */
package com.rennorel.android.biz.course.discipline.page;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.rennorel.android.R;
import com.rennorel.android.biz.course.controller.course.CourseDetailController;
import com.rennorel.android.biz.course.discipline.CourseService;
import com.rennorel.android.biz.course.discipline.adapter.MotionListAdapter;
import com.rennorel.android.biz.course.model.CourseModel;
import com.rennorel.android.common.CommonFactory;
import com.rennorel.android.core.BaseActivity;
import com.rennorel.android.core.ImageManager;
import com.rennorel.android.core.LogHelper;
import com.rennorel.android.core.ObjectHelper;
import com.rennorel.android.core.ToastManager;
import com.rennorel.android.core.http.BaseModel;
import com.rennorel.android.core.http.RequestListener;
import com.rennorel.android.http.BizCommonFieldMap;
import com.rennorel.android.http.BizRequest;

import java.util.Map;

/**
 * 主线课程详情：封面、名称、难度/时长/千卡、介绍、动作列表（可展开预览），"开始训练"下载资源后进入课程
 */
public class CourseDetailActivity extends BaseActivity {

    private static final String TAG = "CourseDetailActivity";

    private static final String KEY_COURSE_ID = "courseId";
    private static final String KEY_USER_COURSE_ID = "userCourseId";
    private static final String KEY_DATE_SEQ = "dateSeq";
    private static final String KEY_SCHEDULE_ID = "scheduleId";
    private static final String KEY_IS_EXPERIENCE = "isExperience";

    /**
     * Launch values, read once in initView; 0 and false mean the entry point did not supply them.
     */
    private int courseId;
    private int userCourseId;
    private int dateSeq;
    private int scheduleId;
    private boolean isExperience;

    private ImageView ivCover;
    private TextView tvName;
    private TextView tvInfo;
    private TextView tvDescription;
    private RecyclerView rvMotion;
    private TextView tvStart;

    private CourseModel courseModel;
    private CourseDetailController courseDetailController;

    /**
     * Plain entry with only a course id; every other value defaults to 0 or false.
     */
    public static void start(Context context, int courseId) {
        start(context, buildIntent(context, courseId, 0, 0, 0, false));
    }

    /**
     * Entry with schedule context and an experience flag but no schedule id.
     */
    public static void start(Context context, int courseId, int userCourseId, int dateSeq, boolean isExperience) {
        start(context, buildIntent(context, courseId, userCourseId, dateSeq, 0, isExperience));
    }

    /**
     * Entry with a schedule id; the experience flag is false.
     */
    public static void start(Context context, int courseId, int userCourseId, int dateSeq, int scheduleId) {
        start(context, buildIntent(context, courseId, userCourseId, dateSeq, scheduleId, false));
    }

    /**
     * Every overload goes through here, so the intent always holds all five extras.
     */
    private static Intent buildIntent(Context context, int courseId, int userCourseId, int dateSeq, int scheduleId, boolean isExperience) {
        Intent intent = new Intent(context, CourseDetailActivity.class);
        intent.putExtra(KEY_COURSE_ID, courseId);
        intent.putExtra(KEY_USER_COURSE_ID, userCourseId);
        intent.putExtra(KEY_DATE_SEQ, dateSeq);
        intent.putExtra(KEY_SCHEDULE_ID, scheduleId);
        intent.putExtra(KEY_IS_EXPERIENCE, isExperience);
        return intent;
    }

    @Override
    public int getRootLayout() {
        return R.layout.activity_course_detail;
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        Intent intent = getIntent();
        courseId = intent.getIntExtra(KEY_COURSE_ID, 0);
        userCourseId = intent.getIntExtra(KEY_USER_COURSE_ID, 0);
        dateSeq = intent.getIntExtra(KEY_DATE_SEQ, 0);
        scheduleId = intent.getIntExtra(KEY_SCHEDULE_ID, 0);
        isExperience = intent.getBooleanExtra(KEY_IS_EXPERIENCE, false);

        initTitleBar();
        ivCover = findViewById(R.id.iv_course_detail_cover);
        tvName = findViewById(R.id.tv_course_detail_name);
        tvInfo = findViewById(R.id.tv_course_detail_info);
        tvDescription = findViewById(R.id.tv_course_detail_description);
        rvMotion = findViewById(R.id.rv_course_detail_motion);
        rvMotion.setLayoutManager(new LinearLayoutManager(this));
        // Nested scrolling is off so the motion list scrolls with its parent rather than on its
        // own.
        rvMotion.setNestedScrollingEnabled(false);
        tvStart = findViewById(R.id.tv_course_detail_start);
        // Stays disabled until showCourse finds a usable motion list.
        tvStart.setEnabled(false);
        tvStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                startCourse();
            }
        });

        // The controller receives the fragment manager here and is released in onDestroy.
        courseDetailController = new CourseDetailController();
        courseDetailController.onCreate(getSupportFragmentManager());
    }

    @Override
    public void initData() {
        super.initData();
        Map<String, String> fields = BizCommonFieldMap.buildCommonFieldMap();
        fields.put("courseId", String.valueOf(courseId));
        // Zero ids are left out of the request rather than sent as "0"; courseId is always sent.
        if (userCourseId != 0) {
            fields.put("userCourseId", String.valueOf(userCourseId));
        }
        if (dateSeq != 0) {
            fields.put("dateSeq", String.valueOf(dateSeq));
        }
        if (scheduleId != 0) {
            fields.put("scheduleId", String.valueOf(scheduleId));
        }
        BizRequest.getInstance().fetchCourseDetail(fields, new RequestListener<BaseModel<CourseModel>>() {
            @Override
            public void onResponse(BaseModel<CourseModel> response) {
                // A null response or missing data leaves the screen without content and the start
                // button disabled.
                if (isFinishing() || response == null || response.data == null) {
                    return;
                }
                showCourse(response.data);
            }

            @Override
            public void onFailure(Throwable error) {
                LogHelper.e(TAG, "fetchCourseDetail failure " + error);
                // No toast is shown once the screen is finishing.
                if (!isFinishing()) {
                    ToastManager.show(CourseDetailActivity.this, "课程加载失败，请检查网络");
                }
            }
        });
    }

    private void showCourse(CourseModel model) {
        courseModel = model;
        // 课表信息随入口带入
        courseModel.userCourseId = userCourseId;
        courseModel.dateSeq = dateSeq;
        // The flag is OR-ed: either the server or the entry point can turn it on, but the entry
        // cannot turn off a server true. For example, a server false launched with true gives
        // true.
        courseModel.isExperience = courseModel.isExperience || isExperience;

        titleBarView.setCenterText(model.courseName);
        tvName.setText(model.courseName);
        // Joins the difficulty text, minutes and whole calories; for example, a duration of 25 and
        // 180.6 calories give "<difficulty> · 25min · 180千卡".
        tvInfo.setText(CommonFactory.getDifficultyString(model.difficulty) + " · " + model.courseDuration + "min · "
                + (int) model.consumedCalories + "千卡");
        tvDescription.setText(model.description);
        if (!ObjectHelper.isIllegal(model.image)) {
            ImageManager.load(this, CommonFactory.buildImageUrl(model.image), ivCover);
        }
        // A null list leaves the RecyclerView without an adapter, while an empty list still gets
        // one.
        if (model.motionList != null) {
            rvMotion.setAdapter(new MotionListAdapter(this, model.motionList));
        }
        // Start needs a motion list that passes ObjectHelper.isIllegal, so a course without
        // motions cannot be started from here.
        tvStart.setEnabled(!ObjectHelper.isIllegal(model.motionList));
    }

    private void startCourse() {
        if (courseModel == null) {
            return;
        }
        // 防连点在 startCourseWithModel 里
        CourseService.getInstance().startCourseWithModel(courseModel);
    }

    @Override
    protected void onDestroy() {
        // It is null only if onDestroy runs before initView has created it.
        if (courseDetailController != null) {
            courseDetailController.onDestroy();
        }
        super.onDestroy();
    }
}
