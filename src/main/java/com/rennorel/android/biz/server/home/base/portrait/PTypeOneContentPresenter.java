/*
 * Shows course cards in a Leanback row for the portrait home page. Each card binds a rounded
 * poster plus name and calories/duration text. On focus the card grows and reveals a
 * start/download button, and on focus loss it returns to its plain look. Focus also asks
 * CDownLoadManager whether the course's resources are already present and records the answer in
 * TVCache, which later focus changes and clicks read. A click, once the base class's status check
 * calls onSuccess, fetches course detail, then either starts the course directly or downloads its
 * resources first with progress shown on the button.
 */
package com.rennorel.android.biz.server.home.base.portrait;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.rennorel.android.BizApplication;
import com.rennorel.android.R;
import com.rennorel.android.biz.course.discipline.CourseService;
import com.rennorel.android.biz.course.model.CourseModel;
import com.rennorel.android.biz.server.home.TVCache;
import com.rennorel.android.biz.server.home.base.AnimDownloadProgressButton;
import com.rennorel.android.biz.server.home.base.BizTypeOneContentPresenter;
import com.rennorel.android.biz.server.home.base.ImgConstraintLayout;
import com.rennorel.android.biz.server.home.base.RoundedCornersTransformation;
import com.rennorel.android.biz.server.home.download.CDownLoadListener;
import com.rennorel.android.biz.server.home.download.CDownLoadManager;
import com.rennorel.android.common.EventBusEvents;
import com.rennorel.android.core.DisplayUtils;
import com.rennorel.android.core.EventBusManager;
import com.rennorel.android.core.LogHelper;
import com.rennorel.android.core.ObjectHelper;
import com.rennorel.android.core.ToastManager;
import com.rennorel.android.core.UIHandler;
import com.rennorel.android.core.http.BaseModel;
import com.rennorel.android.core.http.RequestListener;
import com.rennorel.android.http.BizCommonFieldMap;
import com.rennorel.android.http.BizRequest;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.Locale;
import java.util.Map;

public class PTypeOneContentPresenter extends BizTypeOneContentPresenter {
    private static final String TAG = "PTypeOneContentPresenter";

    /**
     * Taken from the first parent passed to onCreateViewHolder and never replaced. Every holder
     * then uses it for inflation, Glide loads and the click status check.
     */
    private Context mContext;


    /**
     * Points the shared CDownLoadManager singleton at this model's resource URLs and installs a
     * listener that drives this holder's button. Only then does it start the download with
     * didDownLoadResource. Callback view changes are posted through UIHandler instead of touching
     * the button from the callback's own thread.
     */
    private void startDownloadManager(final CourseModel courseModel, final ViewHolder vh) {

        LogHelper.i(TAG, "startDownloadManager");
        CDownLoadManager.getInstance().init(courseModel.resourceUrlList);
        CDownLoadManager.getInstance().setListener(new CDownLoadListener() {
            @Override
            public void onDownLoadProgress(final int percent) {

                UIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        vh.mIvypeOneStartFocus.setState(AnimDownloadProgressButton.DOWNLOADING);
                        // Empty label with the percent, so the button shows only progress while
                        // downloading.
                        vh.mIvypeOneStartFocus.setProgressText("", percent);
                    }
                });

            }

            @Override
            public void onDownLoadFailure(Throwable exception) {
                UIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A progress of -1 with the start label and NORMAL state puts the button
                        // back to its idle look. requestFail then hides the loading indicator and
                        // shows the retry toast.
                        vh.mIvypeOneStartFocus.setProgressText("开始", -1);
                        vh.mIvypeOneStartFocus.setState(AnimDownloadProgressButton.NORMAL);
                        requestFail();
                    }
                });
            }

            @Override
            public void onDownLoadBegin() {
                UIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        vh.mIvypeOneStartFocus.setState(AnimDownloadProgressButton.DOWNLOADING);
                        vh.mIvypeOneStartFocus.setTextColor(Color.parseColor("#FFFFFF"));

                    }
                });
            }

            @Override
            public void onDownLoadFinish(boolean isSuccess) {

                UIHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        //更新下载状态缓存
                        vh.mIvypeOneStartFocus.setProgressText("开始", 100);
                        vh.mIvypeOneStartFocus.setState(AnimDownloadProgressButton.NORMAL);
                        // The isSuccess flag is not read here. Finishing always starts the course,
                        // then marks the courseId as downloaded in TVCache so later focus and blur
                        // treat it as ready.
                        doStartCourseWithModel(courseModel);
                        TVCache.getInstance().updateHomePageFileStatusMap(courseModel.courseId, true);
                    }
                });
            }
        });

        CDownLoadManager.getInstance().didDownLoadResource();

    }


    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {

        // Only the first parent's context is kept. Later calls reuse it even if a different parent
        // is passed.
        if (mContext == null) {
            mContext = parent.getContext();
        }
        // Inflated with attachToRoot false because Leanback attaches the view itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_type_one_layout_portrait, parent, false);

        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {

        if (item instanceof CourseModel) {
            final ViewHolder vh = (ViewHolder) viewHolder;
            final CourseModel courseModel = (CourseModel) item;

            // Every bind starts in the unfocused look, whatever state a recycled view was left in.
            processUnfocusLogic(vh, courseModel);


            vh.icl_container.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                @Instrumented
                public void onFocusChange(View v, boolean hasFocus) {
                    VdsAgent.onFocusChange(this, v, hasFocus);
                    if (hasFocus) {
                        processFocusLogic(vh, courseModel);
                    } else {
                        processUnfocusLogic(vh, courseModel);


                        // On blur, the shared download manager is released only when TVCache does
                        // not record this course as downloaded. A course already marked downloaded
                        // leaves the manager alone.
                        if (!TVCache.getInstance().hasDownload(courseModel.courseId)) {
                            CDownLoadManager.getInstance().release();
                        }

                    }
                    // Runs in both branches, after the card's own focus logic, passing the event
                    // on to the container.
                    vh.icl_container.onFocusChange(v, hasFocus);
                }
            });

            vh.icl_container.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // The detail request is sent only if the base class's check calls onSuccess.
                    // Otherwise the click does nothing here.
                    checkStatusBeforeItemClick(mContext, new StatusListener() {
                        @Override
                        public void onSuccess() {
                            fetchCourseDetail(courseModel, vh);
                        }
                    });
                }
            });


            //绑定封面数据，做圆角裁剪
            if (courseModel.image != null && !TextUtils.isEmpty(courseModel.image.url)) {

                // Skipped when the model has no image or an empty URL. The default shape is the
                // placeholder while loading, and RoundedCornersTransformation rounds the poster.
                Glide.with(mContext).load(courseModel.image.url)
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.bg_shape_default)
                        )
                        .transform(new RoundedCornersTransformation(3, 0, 15, 2))
                        .into(vh.mIvTypeOnePoster);
            }
        }

    }


    /**
     * Shows the loading indicator, then requests course detail using the common field map plus
     * courseId. A failed request, an illegal response or illegal data all go to requestFail. A
     * valid detail model, not the list item, decides whether to play directly or download first.
     */
    private void fetchCourseDetail(final CourseModel courseModel, final ViewHolder vh) {

        showLoading(true);

        Map<String, String> map = BizCommonFieldMap.buildCommonFieldMap();
        map.put("courseId", String.valueOf(courseModel.courseId));
        BizRequest.getInstance().fetchTvCourseDetail(map,
                new RequestListener<BaseModel<CourseModel>>() {
                    @Override
                    public void onResponse(BaseModel<CourseModel> response) {

                        if (ObjectHelper.isIllegal(response)) {
                            requestFail();
                            return;
                        }

                        CourseModel model = response.data;
                        if (ObjectHelper.isIllegal(model)) {
                            requestFail();
                            return;
                        }

                        // A null result from isNeedDownLoad means there is nothing to fetch, so
                        // the course starts at once.
                        if (CDownLoadManager.isNeedDownLoad(model.resourceUrlList) == null) {
                            //直接播放
                            doStartCourseWithModel(model);
                        } else {
                            //需要下载
                            UIHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    vh.mIvypeOneStartFocus.setState(AnimDownloadProgressButton.DOWNLOADING);
                                    vh.mIvypeOneStartFocus.setProgressText("", 0);

                                }
                            });
                            // Downloads the detail model's resourceUrlList. Its completion starts
                            // that same detail model.
                            startDownloadManager(model, vh);
                        }


                        // Reached on both success branches. When downloading, the loading
                        // indicator is hidden while progress continues on the button.
                        showLoading(false);
                    }

                    @Override
                    public void onFailure(Throwable exception) {
                        requestFail();
                    }
                });
    }

    /**
     * Shared failure path for the request and for download failure: it clears the loading
     * indicator and shows a retry toast.
     */
    private void requestFail() {
        showLoading(false);
        ToastManager.show(BizApplication.getInstance(), "请求异常，请重试！");
    }



    /**
     * Loading is signalled by posting a LoadingAlertEvent on the event bus instead of touching a
     * view. isLoading true shows it and false hides it for whatever subscribes.
     */
    private void showLoading(boolean show) {
        EventBusEvents.LoadingAlertEvent loadingAlertEvent = new EventBusEvents.LoadingAlertEvent();
        loadingAlertEvent.isLoading = show;
        EventBusManager.post(loadingAlertEvent);
    }


    /**
     * 执行开始课程操作
     *
     * @param model
     */
    private void doStartCourseWithModel(final CourseModel model) {

        LogHelper.i(TAG, "doStartCourseWithModel");
        // Sets the service's mCourseModel to null before handing it the new model.
        CourseService.getInstance().mCourseModel = null;
        CourseService.getInstance().startCourseWithModel(model);
    }

    /**
     * Nothing is cleared when a holder is unbound. Listeners and the poster stay until the next
     * bind overwrites them.
     */
    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
    }


    /**
     * Restores scale 1 and shows the unfocused name and description while hiding their focused
     * twins and the start button. Each setVisibility is mirrored to VdsAgent with the same value.
     */
    private void processUnfocusLogic(final ViewHolder vh, final CourseModel courseModel) {
        vh.view.animate()
                .scaleX(1f)
                .scaleY(1f)
                .start();

        vh.mIvTypeOneNameUnfocus.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(vh.mIvTypeOneNameUnfocus, View.VISIBLE);
        vh.mIvTypeOneDescUnfocus.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(vh.mIvTypeOneDescUnfocus, View.VISIBLE);

        //绑定课程名称
        vh.mIvTypeOneNameUnfocus.setText(courseModel.courseName);
        //绑定描述
        vh.mIvTypeOneDescUnfocus.setText(String.format(Locale.getDefault(), "%d千卡·%d分钟", (int) courseModel.consumedCalories, courseModel.courseDuration));

        vh.mIvTypeOneNameFocus.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(vh.mIvTypeOneNameFocus, View.GONE);
        vh.mIvTypeOneDescFocus.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(vh.mIvTypeOneDescFocus, View.GONE);

        vh.mIvypeOneStartFocus.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(vh.mIvypeOneStartFocus, View.GONE);

    }


    /**
     * Grows the card to 1.1 scale, swaps in the focused texts, points the download manager at this
     * course's URLs and shows the start button. The button's first state comes from TVCache. An
     * asynchronous check then corrects both the cache and the button.
     */
    private void processFocusLogic(final ViewHolder vh, final CourseModel
            courseModel) {
        vh.view.animate()
                .scaleX(1.1f)
                .scaleY(1.1f)
                .start();


        vh.mIvTypeOneNameUnfocus.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(vh.mIvTypeOneNameUnfocus, View.GONE);
        vh.mIvTypeOneDescUnfocus.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(vh.mIvTypeOneDescUnfocus, View.GONE);

        vh.mIvTypeOneNameFocus.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(vh.mIvTypeOneNameFocus, View.VISIBLE);
        vh.mIvTypeOneDescFocus.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(vh.mIvTypeOneDescFocus, View.VISIBLE);

        vh.mIvTypeOneNameFocus.setText(courseModel.courseName);
        vh.mIvTypeOneDescFocus.setText(String.format(Locale.getDefault(), "%d千卡·%d分钟", (int) courseModel.consumedCalories, courseModel.courseDuration));

        //检查下载状态
        CDownLoadManager.getInstance().init(courseModel.resourceUrlList);
        vh.mIvypeOneStartFocus.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(vh.mIvypeOneStartFocus, View.VISIBLE);
        //显示状态
        if (TVCache.getInstance().hasDownload(courseModel.courseId)) {
            // Two looks are used. Progress 100 with NORMAL means ready to start. Progress -1 with
            // DOWNLOADING and white text means resources still need fetching.
            vh.mIvypeOneStartFocus.setProgressText("开始", 100);
            vh.mIvypeOneStartFocus.setState(AnimDownloadProgressButton.NORMAL);
        } else {
            vh.mIvypeOneStartFocus.setProgressText("开始", -1);
            vh.mIvypeOneStartFocus.setState(AnimDownloadProgressButton.DOWNLOADING);
            vh.mIvypeOneStartFocus.setTextColor(Color.parseColor("#FFFFFF"));

        }

        //根据下载状态，页面会自动刷新显示状态，当下载完成下载状态会置true
        CDownLoadManager.checkDownLoadStatus(courseModel.resourceUrlList, new CDownLoadManager.QueryListener() {
            // The cache stores the inverse of isNeed, so true in TVCache means downloaded. Both
            // the blur handler and the next focus read it. The button update is posted through
            // UIHandler.
            @Override
            public void needDownload(final boolean isNeed) {
                //更新下载状态缓存
                TVCache.getInstance().updateHomePageFileStatusMap(courseModel.courseId, !isNeed);
                UIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isNeed) {
                            vh.mIvypeOneStartFocus.setProgressText("开始", -1);
                            vh.mIvypeOneStartFocus.setState(AnimDownloadProgressButton.DOWNLOADING);
                            vh.mIvypeOneStartFocus.setTextColor(Color.parseColor("#FFFFFF"));
                        } else {
                            vh.mIvypeOneStartFocus.setProgressText("开始", 100);
                            vh.mIvypeOneStartFocus.setState(AnimDownloadProgressButton.NORMAL);
                        }

                    }
                });
            }
        });
    }

    /**
     * Looks up each card view once at creation, so bind and focus changes only toggle visibility
     * and text.
     */
    public static class ViewHolder extends Presenter.ViewHolder {
        private final ImageView mIvTypeOnePoster;
        private final TextView mIvTypeOneNameUnfocus;
        private final TextView mIvTypeOneDescUnfocus;
        private final ImgConstraintLayout icl_container;
        private final TextView mIvTypeOneNameFocus;
        private final TextView mIvTypeOneDescFocus;
        private final AnimDownloadProgressButton mIvypeOneStartFocus;


        public ViewHolder(View rootView) {
            super(rootView);

            mIvTypeOnePoster = rootView.findViewById(R.id.iv_type_one_poster);
            mIvTypeOneNameUnfocus = rootView.findViewById(R.id.tv_type_one_name_unfocus);
            mIvTypeOneDescUnfocus = rootView.findViewById(R.id.tv_type_one_desc_unfocus);
            icl_container = rootView.findViewById(R.id.icl_container);
            mIvTypeOneNameFocus = rootView.findViewById(R.id.tv_type_one_name_focus);
            mIvTypeOneDescFocus = rootView.findViewById(R.id.tv_type_one_desc_focus);
            mIvypeOneStartFocus = rootView.findViewById(R.id.tv_type_one_start_focus);
            // Text size and corner radius are passed as pixel values converted from 11 dp and 3 dp
            // for this display.
            mIvypeOneStartFocus.setTextSize(DisplayUtils.dp2px(rootView.getContext(), 11));
            mIvypeOneStartFocus.setButtonRadius(DisplayUtils.dp2px(rootView.getContext(), 3));
        }
    }


}
