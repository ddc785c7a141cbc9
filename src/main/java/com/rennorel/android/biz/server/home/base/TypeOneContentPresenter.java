/*
 * Presents a course card that grows on focus, shows a start button reflecting whether its
 * resources are downloaded, and starts the course on click. A click passes the intercept and
 * fetches the course detail. It then either starts the course at once or downloads the resources
 * while the button shows progress, starting the course when the download finishes. The download
 * state is first read from TVCache, then rechecked through CDownLoadManager and written back to
 * TVCache. View updates from callbacks are posted through UIHandler.
 */
package com.rennorel.android.biz.server.home.base;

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

/**
 * 横屏课程卡片（一行3个）：焦点放大、点击拉取详情、下载资源后开始课程
 */
public class TypeOneContentPresenter extends BizTypeOneContentPresenter {

    private static final String TAG = "TypeOneContentPresenter";

    /**
     * Taken from the first parent seen and reused for inflation, Glide, toasts and click checks on
     * every later card.
     */
    protected Context mContext;

    /**
     * Subclasses override this to change the card layout. The ViewHolder looks up the same view
     * ids and accepts any that are missing.
     */
    public int getLayout() {
        return R.layout.item_type_one_layout;
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        if (mContext == null) {
            mContext = parent.getContext();
        }
        View view = LayoutInflater.from(mContext).inflate(getLayout(), parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        // Items of other types leave the view untouched, including any listeners from an earlier
        // bind.
        if (!(item instanceof CourseModel)) {
            return;
        }
        final ViewHolder vh = (ViewHolder) viewHolder;
        final CourseModel courseModel = (CourseModel) item;

        // Starts from the unfocused look, so a recycled view does not keep a previous card's scale
        // or start button.
        processUnfocusLogic(vh, courseModel);

        vh.view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            @Instrumented
            public void onFocusChange(View v, boolean hasFocus) {
                VdsAgent.onFocusChange(this, v, hasFocus);
                if (hasFocus) {
                    processFocusLogic(vh, courseModel);
                } else {
                    processUnfocusLogic(vh, courseModel);
                }
                // The sweep is driven from here because the listener set above is the one focus
                // listener on the card view.
                if (vh.iclContainer != null) {
                    vh.iclContainer.onFocusChange(v, hasFocus);
                }
            }
        });

        vh.view.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                handleCardClick(courseModel, vh);
            }
        });

        //绑定封面数据，做圆角裁剪
        if (vh.ivPoster != null && courseModel.image != null && !TextUtils.isEmpty(courseModel.image.url)) {
            // The cover loads with a placeholder and is cut with margin 3, border 0, radius 15 and
            // corner type 2, which is CORNER_TOP.
            Glide.with(mContext).load(courseModel.image.url)
                    .apply(new RequestOptions().placeholder(R.drawable.bg_shape_default))
                    .transform(new RoundedCornersTransformation(3, 0, 15, 2))
                    .into(vh.ivPoster);
        }
    }

    /**
     * 点击卡片：检查 -> 课程详情 -> 下载资源 -> 开始课程
     */
    public void handleCardClick(final CourseModel model, final ViewHolder holder) {
        checkStatusBeforeItemClick(mContext, new StatusListener() {
            @Override
            public void onSuccess() {
                fetchCourseDetail(model, holder);
            }
        });
    }

    private void fetchCourseDetail(final CourseModel courseModel, final ViewHolder vh) {
        // A loading event is posted before the request, and both the success and failure paths
        // clear it.
        showLoading(true);
        Map<String, String> map = BizCommonFieldMap.buildCommonFieldMap();
        map.put("courseId", String.valueOf(courseModel.courseId));
        BizRequest.getInstance().fetchTvCourseDetail(map, new RequestListener<BaseModel<CourseModel>>() {
            @Override
            public void onResponse(BaseModel<CourseModel> response) {
                showLoading(false);
                // A missing or illegal response or body shows a retry toast and starts nothing.
                if (ObjectHelper.isIllegal(response) || ObjectHelper.isIllegal(response.data)) {
                    ToastManager.show(BizApplication.getInstance(), "请求异常，请重试！");
                    return;
                }
                CourseModel model = response.data;
                // A null result from isNeedDownLoad leads straight to starting the course with the
                // detailed model; anything else goes through the download.
                if (CDownLoadManager.isNeedDownLoad(model.resourceUrlList) == null) {
                    doStartCourseWithModel(model, vh);
                } else {
                    startDownloadManager(model, vh);
                }
            }

            @Override
            public void onFailure(Throwable exception) {
                showLoading(false);
                ToastManager.show(BizApplication.getInstance(), "请求异常，请重试！");
            }
        });
    }

    private void startDownloadManager(final CourseModel courseModel, final ViewHolder vh) {
        LogHelper.i(TAG, "startDownloadManager");
        // The shared manager is given this course's resource list and listener before the download
        // is triggered.
        CDownLoadManager.getInstance().init(courseModel.resourceUrlList);
        CDownLoadManager.getInstance().setListener(new CDownLoadListener() {
            @Override
            public void onDownLoadBegin() {
                UIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (vh.btnStart != null) {
                            vh.btnStart.setState(AnimDownloadProgressButton.DOWNLOADING);
                            // Begins at 0 with empty text, so the button shows 0%.
                            vh.btnStart.setProgressText("", 0);
                        }
                    }
                });
            }

            @Override
            public void onDownLoadProgress(final int progress) {
                UIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (vh.btnStart != null) {
                            vh.btnStart.setState(AnimDownloadProgressButton.DOWNLOADING);
                            // Empty text makes the button show the progress as a whole-number
                            // percentage.
                            vh.btnStart.setProgressText("", progress);
                        }
                    }
                });
            }

            @Override
            public void onDownLoadFinish(boolean hasShowDialog) {
                UIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Marks the course as downloaded in TVCache, so the next focus shows it
                        // ready before the recheck returns.
                        TVCache.getInstance().updateHomePageFileStatusMap(courseModel.courseId, true);
                        if (vh.btnStart != null) {
                            vh.btnStart.setProgressText("开始", 100);
                            vh.btnStart.setState(AnimDownloadProgressButton.NORMAL);
                        }
                        // The course starts on the UI thread, right after the button is reset to
                        // Start.
                        doStartCourseWithModel(courseModel, vh);
                    }
                });
            }

            @Override
            public void onDownLoadFailure(Throwable t) {
                UIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (vh.btnStart != null) {
                            // A progress of -1 with NORMAL state draws the solid background behind
                            // the Start text.
                            vh.btnStart.setProgressText("开始", -1);
                            vh.btnStart.setState(AnimDownloadProgressButton.NORMAL);
                        }
                        ToastManager.show(BizApplication.getInstance(), "资源下载失败，请重试");
                    }
                });
            }
        });
        // The listener is attached before the download is triggered, so early callbacks have a
        // receiver.
        CDownLoadManager.getInstance().didDownLoadResource();
    }

    private void showLoading(boolean show) {
        EventBusEvents.LoadingAlertEvent loadingAlertEvent = new EventBusEvents.LoadingAlertEvent();
        loadingAlertEvent.isLoading = show;
        EventBusManager.post(loadingAlertEvent);
    }

    /**
     * 执行开始课程
     */
    public void doStartCourseWithModel(CourseModel model, ViewHolder holder) {
        LogHelper.i(TAG, "doStartCourseWithModel");
        // The service's stored course is cleared before the new course is started.
        CourseService.getInstance().mCourseModel = null;
        CourseService.getInstance().startCourseWithModel(model);
    }

    public void processUnfocusLogic(ViewHolder holder, CourseModel item) {
        holder.view.animate().scaleX(1f).scaleY(1f).start();
        if (holder.tvName != null) {
            holder.tvName.setText(item.courseName);
        }
        if (holder.tvDesc != null) {
            // Calories are truncated to a whole number; for example, 120.8 calories and 15 minutes
            // show as 120千卡·15分钟.
            holder.tvDesc.setText(String.format(Locale.getDefault(), "%d千卡·%d分钟", (int) item.consumedCalories, item.courseDuration));
        }
        if (holder.btnStart != null) {
            holder.btnStart.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.btnStart, View.GONE);
        }
    }

    public void processFocusLogic(final ViewHolder holder, final CourseModel item) {
        // A focused card grows by 10 percent in both directions.
        holder.view.animate().scaleX(1.1f).scaleY(1.1f).start();
        if (holder.btnStart == null) {
            return;
        }
        holder.btnStart.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(holder.btnStart, View.VISIBLE);
        // The cached state shows at once; the asynchronous check below may then replace it.
        showStartState(holder, TVCache.getInstance().hasDownload(item.courseId));
        CDownLoadManager.checkDownLoadStatus(item.resourceUrlList, new CDownLoadManager.QueryListener() {
            @Override
            public void needDownload(final boolean isNeed) {
                // The cache is updated before the UI post, so the next focus uses the new answer.
                TVCache.getInstance().updateHomePageFileStatusMap(item.courseId, !isNeed);
                UIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The recheck result is applied to the button on the UI thread.
                        showStartState(holder, !isNeed);
                    }
                });
            }
        });
    }

    private void showStartState(ViewHolder holder, boolean downloaded) {
        if (downloaded) {
            // Downloaded: NORMAL state, so Start appears on the solid background.
            holder.btnStart.setProgressText("开始", 100);
            holder.btnStart.setState(AnimDownloadProgressButton.NORMAL);
        } else {
            // Not downloaded: DOWNLOADING with progress -1 draws only the faint track behind white
            // Start text.
            holder.btnStart.setProgressText("开始", -1);
            holder.btnStart.setState(AnimDownloadProgressButton.DOWNLOADING);
            holder.btnStart.setTextColor(Color.parseColor("#FFFFFF"));
        }
    }

    public static class ViewHolder extends Presenter.ViewHolder {
        public final ImageView ivPoster;
        public final TextView tvName;
        public final TextView tvDesc;
        public final ImgConstraintLayout iclContainer;
        public final AnimDownloadProgressButton btnStart;

        public ViewHolder(View rootView) {
            super(rootView);
            ivPoster = rootView.findViewById(R.id.iv_type_one_poster);
            tvName = rootView.findViewById(R.id.tv_type_one_name);
            tvDesc = rootView.findViewById(R.id.tv_type_one_desc);
            // Only a root that is itself the container gets the light sweep; otherwise this stays
            // null.
            iclContainer = rootView instanceof ImgConstraintLayout ? (ImgConstraintLayout) rootView : null;
            // Any of these views can be missing from a layout and is then null; every use checks
            // for null first.
            btnStart = rootView.findViewById(R.id.tv_type_one_start_focus);
            if (btnStart != null) {
                // Text size and corner radius are set from 11 and 3 dp converted to pixels by
                // DisplayUtils.
                btnStart.setTextSize(DisplayUtils.dp2px(rootView.getContext(), 11));
                btnStart.setButtonRadius(DisplayUtils.dp2px(rootView.getContext(), 3));
            }
        }
    }
}
