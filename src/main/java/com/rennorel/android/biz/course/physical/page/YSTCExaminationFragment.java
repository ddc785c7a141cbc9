/*
 * Shows the guide page of a physical test course. On every resume it requests the course detail,
 * stores it in mPhysicalDetail and fills in the intro text, background, detail image, video cover
 * and a filtered motion list. showContent also asks YSTCExerciseDataLogger whether a run can be
 * recovered, and that sets both the button label and what the start button does: resume through
 * CourseService, or open YSTCBodyDataActivity. A scroll listener fades the title bar between
 * transparent and white as the content moves under it.
 */
package com.rennorel.android.biz.course.physical.page;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rennorel.android.R;
import com.rennorel.android.biz.coach.VideoDetailActivity;
import com.rennorel.android.biz.course.discipline.CourseService;
import com.rennorel.android.biz.course.model.MotionModel;
import com.rennorel.android.biz.course.model.PhysicalDetailModel;
import com.rennorel.android.biz.course.physical.adapter.YSTCExaminationListAdapter;
import com.rennorel.android.common.CommonFactory;
import com.rennorel.android.common.EventBusEvents;
import com.rennorel.android.components.exercise.YSTCExerciseDataLogger;
import com.rennorel.android.core.BaseFragment;
import com.rennorel.android.core.DisplayUtils;
import com.rennorel.android.core.EventBusManager;
import com.rennorel.android.core.ImageManager;
import com.rennorel.android.core.LogHelper;
import com.rennorel.android.core.ObjectHelper;
import com.rennorel.android.core.http.BaseModel;
import com.rennorel.android.core.http.RequestListener;
import com.rennorel.android.http.BizCommonFieldMap;
import com.rennorel.android.http.BizRequest;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class YSTCExaminationFragment extends BaseFragment {
    private RecyclerView rvExamination;
    private TextView tvIntroduceText, tvExaminationStart;
    private PhysicalDetailModel mPhysicalDetail;
    private YSTCExaminationListAdapter examinationListAdapter;
    private ImageView ivBg, ivVideoCover;
    private SubsamplingScaleImageView ivInfo;
    /**
     * Set only in showContent. It stays false until a response has been shown, so a click before
     * then takes the fresh-start path.
     */
    private boolean hasRecoverData;
    private YSTCExerciseDataLogger ystcExerciseDataLogger;
    private View vPlay;
    private NestedScrollView nestedScrollView;
    /**
     * Set in initView from 80dp, 49dp and their difference. With a density of 2 they are 160, 98
     * and 62 px, and the scroll examples below use these numbers.
     */
    private int tvNameMarginTop = 0;
    private int titleHeight = 0;
    private int nameMarginTitle = 0;
    private String teacherName = "";
    private int userCourseId;

    /**
     * Puts the id in the arguments under "userCourseId", and initView reads it back. A value of 0
     * leaves the server's userCourseId untouched.
     */
    public static YSTCExaminationFragment newInstance(int userCourseId) {
        YSTCExaminationFragment ysTCExaminationFragment = new YSTCExaminationFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("userCourseId",userCourseId);
        ysTCExaminationFragment.setArguments(bundle);
        return ysTCExaminationFragment;
    }


    @Override
    public int getRootLayout() {
        return R.layout.fragment_ystc_examination;
    }

    @Override
    public void initView(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        initTitleBar(view);
        titleBarView.setTransparent();
        titleBarView.setLeftButtonWhite();
        rvExamination = view.findViewById(R.id.rl_ystc_examination);
        titleBarView = view.findViewById(R.id.title_bar);
        tvIntroduceText = view.findViewById(R.id.tv_ystc_examination_introduce);
        tvExaminationStart = view.findViewById(R.id.tv_ystc_examination_start);
        ivBg = view.findViewById(R.id.iv_ystc_bg);
        ivVideoCover = view.findViewById(R.id.iv_coach_detail_video_cover);
        vPlay = view.findViewById(R.id.iv_coach_detail_play);
        ivInfo = view.findViewById(R.id.iv_coach_detail_info);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rvExamination.setLayoutManager(manager);
        tvExaminationStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored until fetchData has stored a response.
                if (mPhysicalDetail == null) {
                    return;
                }

                if(hasRecoverData) {//继续时不需要阻塞，直接去恢复数据
                    CourseService.getInstance().startCourseWithModel(mPhysicalDetail.physicalCourse);
                } else {
                    // Only the fresh-start path is guarded against fast double taps.
                    if (DisplayUtils.isFastDoubleClick()) {
                        return;
                    }
                    YSTCBodyDataActivity.start(getContext(), mPhysicalDetail);
                }
            }
        });

        nestedScrollView = view.findViewById(R.id.nestedScrollView);
        tvNameMarginTop = DisplayUtils.dp2px(getContext(),80);
        titleHeight = DisplayUtils.dp2px(getContext(),49);
        // Since tvNameMarginTop = nameMarginTitle + titleHeight, the fade bands below end exactly
        // at tvNameMarginTop (62 + 98 = 160).
        nameMarginTitle = tvNameMarginTop - titleHeight;//上滑到title下方距离时，再上滑继续修改Tilte

        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                // Direction comes from comparing with oldScrollY, so an event with equal values
                // changes nothing.
                if (scrollY > oldScrollY) {
                    //下滑
                    if (scrollY >= tvNameMarginTop) {//名字下沉到等于指定距离时，title全部显示
                        titleBarView.setBackgroundAlpha(1);
                        titleBarView.setBackgroundWhite();
                        titleBarView.setLeftButtonBlack();
                        titleBarView.setLeftButtonAlpha(1);
                        titleBarView.setCenterText("AI节拍体测");
                        titleBarView.setCenterAlpha(1);
                    } else if (scrollY >= 0 && scrollY < tvNameMarginTop) {
                        if (scrollY <= nameMarginTitle) {//覆盖title时，滚动视图根据下滑距离修改topTitle透明度，从完全透明到不透明
                            // Background and back button fade together. At scrollY 31 the alpha is
                            // 31 / 62 = 0.5, and at scrollY 62 it is 1.
                            float alpha = (float) (scrollY) / (float) (nameMarginTitle);
                            titleBarView.setBackgroundAlpha(alpha);
                            titleBarView.setLeftButtonBlack();
                            titleBarView.setLeftButtonAlpha(alpha);
                        } else if (scrollY >= nameMarginTitle + titleHeight / 2f) {//覆盖title，向下滚动到一半，开始显示TopTitle，将TopTitle设置为完全不透明
                            titleBarView.setBackgroundAlpha(1);
                            // The title text fades in over the second half of the title height. At
                            // scrollY 135: (135 - 62 - 49) / 49 ≈ 0.49, reaching 1 at 160.
                            float alpha = ((float) scrollY - (float) nameMarginTitle - titleHeight / 2f) / ((float) titleHeight / 2f);
                            titleBarView.setLeftButtonBlack();
                            titleBarView.setCenterText("AI节拍体测");
                            titleBarView.setCenterAlpha(alpha);
                        } else if (scrollY == 0) {//返回顶部时
                            titleBarView.setBackgroundAlpha(1);
                            titleBarView.setTransparent();
                            titleBarView.setLeftButtonWhite();
                            titleBarView.setLeftButtonAlpha(1);
                            titleBarView.setCenterText("");
                            titleBarView.setCenterAlpha(1);

                        }
                        // Runs after every branch of this range, so the alpha values above always
                        // act on a white background.
                        titleBarView.setBackgroundWhite();
                    }

                } else if (scrollY < oldScrollY){
                    //上滑
                    if (scrollY > 0 && scrollY <= tvNameMarginTop) {//尚未到标题栏下方时，显示透明度变化
                        if (scrollY >= nameMarginTitle && scrollY <= nameMarginTitle + titleHeight / 2f) {
                            // Maps 62 to 111 onto alpha 0 to 1. At scrollY 86.5: 1 - (111 - 86.5)
                            // / 49 = 0.5.
                            float alpha = 1f - (((float) nameMarginTitle + (float) titleHeight / 2f - (float) scrollY) / ((float) titleHeight / 2f));

                            titleBarView.setLeftButtonBlack();
                            titleBarView.setCenterText(teacherName);
                            titleBarView.setCenterAlpha(alpha);
                            titleBarView.setBackgroundAlpha(1);
                            titleBarView.setBackgroundWhite();
                        } else if (scrollY < nameMarginTitle) {
                            float alpha = (float) (scrollY) / (float) (nameMarginTitle);
                            titleBarView.setBackgroundAlpha(alpha);
                            titleBarView.setLeftButtonAlpha(alpha);
                        }


                    } else if (scrollY == 0){
                        // Back at the top, the bar returns to its initial look: transparent, white
                        // back button, no title.
                        titleBarView.setBackgroundAlpha(1);
                        titleBarView.setTransparent();
                        titleBarView.setLeftButtonWhite();
                        titleBarView.setLeftButtonAlpha(1);
                        titleBarView.setCenterText("");
                        titleBarView.setCenterAlpha(1);
                    }
                }
            }
        });

        // Read here, before onResume calls fetchData, so the id is in place when the first
        // response arrives.
        if (getArguments() != null) {
            userCourseId = getArguments().getInt("userCourseId");
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Refetches on every resume, so returning from another page re-reads both the detail and
        // the recover state.
        fetchData();
    }

    private void fetchData() {
        Map<String, String> params = BizCommonFieldMap.buildCommonFieldMap();
        BizRequest.getInstance().fetchPhysicalCourseDetail(params, new RequestListener<BaseModel<PhysicalDetailModel>>() {
            @Override
            public void onResponse(BaseModel<PhysicalDetailModel> response) {
                // The override happens only when a non-zero id was passed and the response has a
                // course.
                if(userCourseId!=0 && response.data != null && response.data.physicalCourse != null) {
                    response.data.physicalCourse.userCourseId = userCourseId;
                }
                // Stored even when null, and the start button then ignores clicks.
                mPhysicalDetail = response.data;
                showContent(response.data);
            }

            @Override
            public void onFailure(Throwable t) {
            }
        });
    }

    public void showContent(PhysicalDetailModel physicalDetailModel) {
        // Without a course nothing is updated, including the button label and the recover state.
        if (physicalDetailModel == null || physicalDetailModel.physicalCourse == null) {
            return;
        }

        if (physicalDetailModel.physicalCourse.description != null) {
            tvIntroduceText.setText(physicalDetailModel.physicalCourse.description);
        } else {
            tvIntroduceText.setVisibility(View.GONE);
        }

        if (physicalDetailModel.physicalBackgroundImage != null) {
            ImageManager.load(this, CommonFactory.buildImageUrl(physicalDetailModel.physicalBackgroundImage)
                    , ivBg);
        }

        if (physicalDetailModel.physicalDetailImage != null && getActivity() != null) {
            // The detail image is downloaded to a file first, and then its path is given to the
            // subsampling view, which can show large images in tiles.
            ImageManager.downloadOnly(getActivity(), CommonFactory.buildImageUrl(physicalDetailModel.physicalDetailImage)
            ,new ImageManager.DownloadOnlyListener() {
                        @Override
                        public void onResourceReady(@NonNull File file) {
                            LogHelper.i("TAG", " " + file.getAbsolutePath() + " filename : " + file.getName());
                            ivInfo.setImage(ImageSource.uri("" + file));
                        }
                    });
        }

        if(physicalDetailModel.physicalVideo!=null && physicalDetailModel.physicalVideo.videoCover!=null) {
            ImageManager.load(this, CommonFactory.buildImageUrl(physicalDetailModel.physicalVideo.videoCover)
                    , ivVideoCover);
        }



        // Set again on each showContent, so the listener always uses the latest model.
        ivVideoCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ObjectHelper.isIllegal(physicalDetailModel.physicalVideo)) {
                    VideoDetailActivity.start(getContext(), physicalDetailModel.physicalVideo.url);
                    // This event tells YSTCHomePageActivity to skip its refetch on the resume that
                    // follows the video.
                    EventBusEvents.IsExaminationPlayVideo isPlayVideo = new EventBusEvents.IsExaminationPlayVideo();
                    isPlayVideo.isPlayVideo = true;
                    EventBusManager.post(isPlayVideo);
                }
            }
        });

        // motionList must not be null here, because size() is called on it directly.
        if (physicalDetailModel.physicalCourse.motionList.size() == 0) {
            rvExamination.setVisibility(View.GONE);
        } else {
            // The adapter is built only once, from the first non-empty list. Later responses
            // reattach it without rebuilding its list.
            if (examinationListAdapter == null) {
                YSTCExaminationListAdapter.ExaminatioCorrelationModel correlationModel = new YSTCExaminationListAdapter.ExaminatioCorrelationModel();
                examinationListAdapter = new YSTCExaminationListAdapter(getContext(), rebuildList((physicalDetailModel.physicalCourse.motionList)), correlationModel);
            }
            rvExamination.setAdapter(examinationListAdapter);
            if (ystcExerciseDataLogger == null) {
                ystcExerciseDataLogger = new YSTCExerciseDataLogger();
            }


            // Asked on each showContent. When data exists, the logger is replaced by the one
            // rebuilt from it.
            hasRecoverData = ystcExerciseDataLogger.hasRecoverData();
            if (hasRecoverData) {
                ystcExerciseDataLogger = ystcExerciseDataLogger.buildFromRecover();
            }
            // "继续测试" is shown only when the recovered logger also has curPhysicalInfoData, and
            // then the adapter marks motions up to getRealMotionIndex as done.
            if (ystcExerciseDataLogger != null && hasRecoverData && ystcExerciseDataLogger.curPhysicalInfoData != null) {
                tvExaminationStart.setText("继续测试");
                examinationListAdapter.setCompleteIndex(ystcExerciseDataLogger.getRealMotionIndex());
            } else {
                tvExaminationStart.setText("开始测试");
                // In all other cases the flag is cleared and any stored recover data is dropped,
                // so the next click starts a fresh run.
                hasRecoverData = false;
                ystcExerciseDataLogger.clearRecoverData();
            }
        }
    }


    /**
     * 保留第一项，以及之后所有 skipMotionScene 为 false 的项
     */
    private List<MotionModel> rebuildList(List<MotionModel> motionList) {
        // Example: [A(skip), B(skip), C] gives [A, C]. A null or empty list gives an empty list.
        List<MotionModel> resultList = new ArrayList<>();
        if (motionList != null && motionList.size() > 0) {
            for (int i = 0; i < motionList.size(); i++) {
                if (i == 0) {
                    resultList.add(motionList.get(i));
                } else if (!motionList.get(i).skipMotionScene) {
                    resultList.add(motionList.get(i));
                }
            }
        }
        return resultList;
    }
}
