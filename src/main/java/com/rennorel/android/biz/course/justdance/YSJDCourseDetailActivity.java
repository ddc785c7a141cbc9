/*
 * Dance detail screen opened with a course id in its intent. initView reads the id and binds the
 * views. initData sends one dance-detail request with the common fields plus courseId, and the
 * response fills the title, cover, info line, description and a ranking list. The id defaults to 0
 * when the extra is missing, and a response that arrives after the activity is finishing is
 * dropped.
 */
package com.rennorel.android.biz.course.justdance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rennorel.android.R;
import com.rennorel.android.biz.course.model.BillboardItemModel;
import com.rennorel.android.biz.course.model.CourseModel;
import com.rennorel.android.biz.course.model.DanceDetailModel;
import com.rennorel.android.common.CommonFactory;
import com.rennorel.android.core.BaseActivity;
import com.rennorel.android.core.ImageManager;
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
 * 舞蹈详情：封面、名称、难度/时长、介绍、完成人数与排行榜（舞蹈在电视端进行）
 */
public class YSJDCourseDetailActivity extends BaseActivity {

    private static final String TAG = "YSJDCourseDetailActivity";
    private static final String KEY_COURSE_ID = "courseId";

    private int courseId;
    private ImageView ivCover;
    private TextView tvName;
    private TextView tvInfo;
    private TextView tvDescription;
    private TextView tvRankEmpty;
    private RecyclerView rvRank;

    /**
     * Entry point that packs courseId under KEY_COURSE_ID, the key initView reads back.
     */
    public static void start(Context context, int courseId) {
        Intent intent = new Intent(context, YSJDCourseDetailActivity.class);
        intent.putExtra(KEY_COURSE_ID, courseId);
        start(context, intent);
    }

    @Override
    public int getRootLayout() {
        return R.layout.activity_ysjd_course_detail;
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // A missing extra yields 0, which initData still sends as the courseId field "0".
        courseId = getIntent().getIntExtra(KEY_COURSE_ID, 0);
        initTitleBar();
        ivCover = findViewById(R.id.iv_ysjd_detail_cover);
        tvName = findViewById(R.id.tv_ysjd_detail_name);
        tvInfo = findViewById(R.id.tv_ysjd_detail_info);
        tvDescription = findViewById(R.id.tv_ysjd_detail_description);
        tvRankEmpty = findViewById(R.id.tv_ysjd_detail_rank_empty);
        rvRank = findViewById(R.id.rv_ysjd_detail_rank);
        rvRank.setLayoutManager(new LinearLayoutManager(this));
        rvRank.setNestedScrollingEnabled(false);
    }

    @Override
    public void initData() {
        super.initData();
        Map<String, String> fields = BizCommonFieldMap.buildCommonFieldMap();
        fields.put("courseId", String.valueOf(courseId));
        BizRequest.getInstance().fetchDanceDetail(fields, new RequestListener<BaseModel<DanceDetailModel>>() {
            @Override
            public void onResponse(BaseModel<DanceDetailModel> response) {
                // A null response or null data is dropped silently, with no toast, unlike a
                // failure.
                if (isFinishing() || response == null || response.data == null) {
                    return;
                }
                showContent(response.data);
            }

            @Override
            public void onFailure(Throwable error) {
                LogHelper.e(TAG, "fetchDanceDetail failure " + error);
                if (!isFinishing()) {
                    // The toast is shown only while the screen is still live, so none appears
                    // after the user has left.
                    ToastManager.show(YSJDCourseDetailActivity.this, "舞蹈加载失败，请检查网络");
                }
            }
        });
    }

    private void showContent(DanceDetailModel model) {
        // A null course leaves the header views in their layout state, but the ranking list is
        // still built.
        CourseModel course = model.course;
        if (course != null) {
            titleBarView.setCenterText(course.courseName);
            ImageManager.load(this, CommonFactory.buildImageUrl(course.image), ivCover);
            tvName.setText(course.courseName);
            // Seconds are rounded to whole minutes with a floor of 1: 150 s gives round(2.5) = 3,
            // and 20 s gives round(0.33) = 0, which is raised to 1.
            int minutes = Math.max(1, Math.round(course.danceDuration / 60f));
            tvInfo.setText(CommonFactory.getDifficultyDanceChineseString(course.difficulty) + " · " + minutes
                    + "分钟 · " + CommonFactory.getConvertTenThousandNumber(course.completeNumber) + "人跳过");
            tvDescription.setText(course.description);
        }
        // Copying into a fresh list turns a null billboard into an empty list that the adapter and
        // the empty-state check can handle.
        List<BillboardItemModel> billboard = new ArrayList<>();
        if (model.billboard != null) {
            billboard.addAll(model.billboard);
        }
        // The empty-rank text is shown only when no entries came back.
        tvRankEmpty.setVisibility(billboard.isEmpty() ? View.VISIBLE : View.GONE);
        rvRank.setAdapter(new YSJDRankItemAdapter(this, billboard));
    }
}
