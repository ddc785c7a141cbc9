/*
 * Plays the current course's video in a landscape full-screen player, with a blurred backdrop and
 * a loading view covering it until playback begins. onViewCreated attaches an icon component and
 * calls handlePortraitCourseVideo, which either starts the course URL directly or first asks the
 * server to presign it and then starts the returned URL. startVideo creates a GSYManager and
 * registers a listener; progress callbacks feed handleTimeline, which passes each position to the
 * icon fragment and LocalHttpServer. A one-second timer marks loading as failed if the overlay is
 * still up after ten ticks. Completion finishes the activity once, and onStop releases the player
 * and the timer.
 */
package com.rennorel.android.biz.course.accompany.page;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rennorel.android.BizApplication;
import com.rennorel.android.R;
import com.rennorel.android.biz.course.accompany.service.YSBSCourseService;
import com.rennorel.android.biz.course.component.justdance.JustDanceIconComponent;
import com.rennorel.android.biz.course.component.justdance.JustDanceIconFragment;
import com.rennorel.android.biz.course.model.CourseModel;
import com.rennorel.android.biz.server.LocalHttpServer;
import com.rennorel.android.biz.server.view.LoadingVideoView;
import com.rennorel.android.common.EventBusEvents;
import com.rennorel.android.common.ViewHelper;
import com.rennorel.android.core.EventBusManager;
import com.rennorel.android.core.ImageManager;
import com.rennorel.android.core.LogHelper;
import com.rennorel.android.core.NetworkManager;
import com.rennorel.android.core.ObjectHelper;
import com.rennorel.android.core.http.BaseModel;
import com.rennorel.android.core.http.RequestListener;
import com.rennorel.android.http.BizCommonFieldMap;
import com.rennorel.android.http.BizRequest;
import com.rennorel.android.thirdparty.gsy.BizGSYVideoPlayer;
import com.rennorel.android.thirdparty.gsy.GSYManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class YSJDMainFragment extends YSBSMainFragment {

    private static final String TAG = YSJDMainFragment.class.getSimpleName();
    private BizGSYVideoPlayer bizGSYVideoPlayer;
    private ImageView bgLoading;
    private LoadingVideoView loadingView;
    /**
     * Highest progress position forwarded so far; 0 means nothing has been forwarded yet, so the
     * first nonzero tick always passes.
     */
    private long lastCurrentPos = 0;
    /**
     * Never reset, so the completion steps in onComplete run at most once per fragment instance.
     */
    private boolean isVideoCompleted;
    private JustDanceIconComponent justDanceIconComponent;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogHelper.i(TAG, "onCreateView");

        View view = inflater.inflate(getLayoutId(), container, false);
        bizGSYVideoPlayer = view.findViewById(R.id.bizGSYVideoPlayer);
        bgLoading = view.findViewById(R.id.iv_jd_loading_bg);
        // The blurred backdrop stays behind the loading view until the listener reports playing.
        ImageManager.loadBlur(getActivity(), R.drawable.bg_jd_loading_video, bgLoading);
        loadingView = view.findViewById(R.id.view_loading_video);
        // Runs after bizGSYVideoPlayer is looked up, because the resize takes the player as an
        // argument.
        commonInit(view);
        return view;
    }

    @Override
    public void commonInit(View view) {
        FrameLayout flContainer = view.findViewById(R.id.fl_videoview_container);
        ViewHelper.resize2BestLandscapeFullScreen(flContainer, bizGSYVideoPlayer);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        justDanceIconComponent = new JustDanceIconComponent();
        // Using the child fragment manager ties the icon fragment's lifecycle to this fragment.
        justDanceIconComponent.add(getChildFragmentManager(), R.id.v_justdance_icon_container);

        try {
            loadingView.setVisibility(View.VISIBLE);
            bgLoading.setVisibility(View.VISIBLE);
            // The overlay is shown before URL resolution starts, so it covers the gap until
            // onPlaying hides it.
            loadingView.setStatus(LoadingVideoView.STATUS_LOADING, 0);

            handlePortraitCourseVideo();
        } catch (Exception e) {
            // Exceptions are only logged, which leaves the loading overlay on screen.
            LogHelper.i(TAG, "startWithMute Exception " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void handleTimeline(long currentPosition, long durationPosition) {
        // The parent, the icon fragment and the local server all receive the same position pair,
        // in that order.
        super.handleTimeline(currentPosition, durationPosition);
        if (justDanceIconComponent != null) {
            JustDanceIconFragment justDanceIconFragment = (JustDanceIconFragment) justDanceIconComponent.getFragment();
            justDanceIconFragment.handleTimeline(currentPosition, durationPosition);
        }
        LocalHttpServer.getInstance().handleTimeline(currentPosition, durationPosition);
    }

    private void handlePortraitCourseVideo() {
        CourseModel course = YSBSCourseService.getInstance().currentCourse();
        // Each early return here leaves the loading overlay visible with no player and no timeout
        // timer, because startVideo is never reached.
        if (null == course) {
            return;
        }

        if (course.courseVideo == null) {
            return;
        }

        String url = course.courseVideo.url;

        if (TextUtils.isEmpty(url)) {
            return;
        }

        // Videos on the resource host are played directly; others are presigned first
        if (url.contains("resource.coachview.cn")) {
            // The URL is played without a server round trip after removing a fixed substring from
            // it.
            startVideo(url.replace("coachview-online.", ""));
        } else {
            Map<String, String> fieldMap = BizCommonFieldMap.buildCommonFieldMap();
            // The unsigned URL goes to the server under the key urlNotSigned, along with the
            // common request fields.
            fieldMap.put("urlNotSigned", url);
            BizRequest.getInstance().presignUrl(fieldMap, new RequestListener<BaseModel<JsonElement>>() {
                @Override
                public void onResponse(BaseModel<JsonElement> model) {
                    LogHelper.i(TAG, "presignUrl onResponse");
                    // Any invalid or empty response returns silently; only onFailure offers a
                    // retry through the refresh button.
                    if (ObjectHelper.isIllegal(model) || model.isIllegal()
                            || ObjectHelper.isIllegal(model.data) || model.data.isJsonNull()) {
                        return;
                    }
                    JsonObject object = model.data.getAsJsonObject();

                    if (ObjectHelper.isIllegal(object)) {
                        return;
                    }

                    JsonElement urlElem = object.get("url");
                    if (urlElem != null && !urlElem.isJsonNull()) {
                        // This local url shadows the outer one; it holds the presigned address
                        // returned in the data object.
                        String url = urlElem.getAsString();
                        startVideo(url);
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    LogHelper.i(TAG, "presignUrl onFailure " + throwable.toString());
                    loadingView.setStatus(LoadingVideoView.STATUS_FAILED, 0);
                    // Refreshing retries the whole resolution, including the presign request.
                    loadingView.setOnRefreshListener(() -> handlePortraitCourseVideo());
                }
            });
        }
    }

    private void setGSYListener() {
        gsyManager.setGSYListener(new GSYManager.GSYListener() {
            @Override
            public void onProgress(long current, long max, String cacheSize) {
                // Ticks with a zero position or zero duration are ignored entirely, including the
                // cache-size update.
                if (current == 0 || max == 0) {
                    return;
                }
                // Only forward-moving positions are forwarded. With lastCurrentPos at 5000, a tick
                // at 4800 is dropped and lastCurrentPos stays at 5000.
                if (lastCurrentPos == 0 || current > lastCurrentPos) {
                    handleTimeline(current, max);
                    lastCurrentPos = current;
                }

                if (loadingView.getVisibility() == View.VISIBLE) {
                    loadingView.updateLoadingText(cacheSize);
                }
            }

            @Override
            public void onComplete() {
                // The order is: report completion to the service, release the player, finish the
                // activity, then post the finished event.
                if (!isVideoCompleted) {
                    isVideoCompleted = true;
                    LogHelper.i(TAG, "onCompletion");
                    YSBSCourseService.getInstance().videoComplete();
                    gsyManager.release();
                    getActivity().finish();
                    EventBusManager.post(new EventBusEvents.WSFinishedEvent());
                }
            }

            @Override
            public void onPlaying() {
                LogHelper.i(TAG, "GSYManager onBuffering");
                EventBusEvents.VideoPlayerStateEvent event = new EventBusEvents.VideoPlayerStateEvent();
                // Status 2 is posted here and status 3 in onBuffering; listeners elsewhere tell
                // the two states apart by these values.
                event.status = 2;
                EventBusManager.post(event);

                // Once playback starts the overlay is hidden, so the failed status set below does
                // not become visible at this point.
                loadingView.setVisibility(View.GONE);
                bgLoading.setVisibility(View.GONE);

                if (!NetworkManager.isAvailable(BizApplication.getInstance())) {
                    loadingView.setStatus(LoadingVideoView.STATUS_FAILED, 0);
                }
            }

            @Override
            public void onBuffering() {
                LogHelper.i(TAG, "GSYManager onBuffering");
                EventBusEvents.VideoPlayerStateEvent event = new EventBusEvents.VideoPlayerStateEvent();
                event.status = 3;
                EventBusManager.post(event);

                // Buffering brings the overlay back in the loading state, and switches it to
                // failed if the network is down.
                loadingView.setVisibility(View.VISIBLE);
                bgLoading.setVisibility(View.VISIBLE);
                loadingView.setStatus(LoadingVideoView.STATUS_LOADING, 0);

                if (!NetworkManager.isAvailable(BizApplication.getInstance())) {
                    loadingView.setStatus(LoadingVideoView.STATUS_FAILED, 0);
                }
            }
        });
    }

    /**
     * Replaced on each startVideo call; onStop and the refresh listener clear its listener before
     * releasing it, so a released player no longer calls into this fragment.
     */
    private GSYManager gsyManager;
    private ScheduledExecutorService scheduledExecutorService;
    /**
     * Counts timer ticks since the most recent startVideo call.
     */
    private int timeoutScheduledCount;

    private void startVideo(String url) {
        gsyManager = new GSYManager();
        setGSYListener();
        gsyManager.startPlay(bizGSYVideoPlayer, url, false, false);

        if (!NetworkManager.isAvailable(BizApplication.getInstance())) {
            loadingView.setStatus(LoadingVideoView.STATUS_FAILED, 0);
        }

        loadingView.setOnRefreshListener(() -> {
            // With no network the refresh does nothing, which keeps the current player and the
            // failed state.
            if (!NetworkManager.isAvailable(BizApplication.getInstance())) {
                return;
            }

            gsyManager.setGSYListener(null);
            gsyManager.release();
            // The recursive call builds a new manager and listener and re-arms the timeout timer.
            startVideo(url);
        });

        // Ticks once a second; after 10 ticks still loading, show the failed state
        stopTimeoutScheduledExecutorService();
        timeoutScheduledCount = 0;
        scheduledExecutorService = new ScheduledThreadPoolExecutor(1);
        // The initial delay is 0, so ticks run at 0, 1, …, 9 seconds and the count reaches 10
        // about nine seconds after start.
        scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                timeoutScheduledCount++;

                if (timeoutScheduledCount == 10) {
                    // The check runs on the UI thread. If the overlay is already hidden, the
                    // executor keeps running, but later ticks pass 10 and do nothing until it is
                    // stopped.
                    loadingView.post(() -> {
                        if (loadingView.getVisibility() == View.VISIBLE) {
                            loadingView.setStatus(LoadingVideoView.STATUS_FAILED, 0);
                            stopTimeoutScheduledExecutorService();
                        }
                    });
                }
            }
        }, 0, 1, TimeUnit.SECONDS);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause and resume go to GSYVideoManager's static methods rather than to gsyManager.
        GSYVideoManager.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        GSYVideoManager.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        LogHelper.i(TAG, "onStop");
        // gsyManager stays null when no URL was ever started, for example when the course has no
        // video.
        if (gsyManager != null) {
            gsyManager.setGSYListener(null);
            gsyManager.release();
        }
        stopTimeoutScheduledExecutorService();
        // Releases all players held by the library, in addition to the instance released above.
        GSYVideoManager.releaseAllVideos();
    }

    private void stopTimeoutScheduledExecutorService() {
        try {
            if (scheduledExecutorService != null) {
                // shutdownNow stops future ticks. Nulling the field lets a second call skip the
                // shutdown.
                scheduledExecutorService.shutdownNow();
                scheduledExecutorService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getLayoutId() {
        // The layout must define every view id looked up in onCreateView, commonInit and
        // onViewCreated.
        return R.layout.fragment_ysjd_main;
    }
}
