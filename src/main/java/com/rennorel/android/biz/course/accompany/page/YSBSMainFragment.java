/*
 * Base playback fragment: subclasses supply the layout id, the inflated view is passed to the
 * commonInit hook, and player progress sent to handleTimeline is forwarded to the course service.
 */
package com.rennorel.android.biz.course.accompany.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.rennorel.android.biz.course.accompany.service.YSBSCourseService;
import com.rennorel.android.core.LogHelper;

/**
 * 伴随课/舞蹈课播放页基类：加载 getLayoutId() 布局，把视频进度交给课程服务
 */
public abstract class YSBSMainFragment extends Fragment {

    private static final String TAG = "YSBSMainFragment";

    public abstract int getLayoutId();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        commonInit(view);
        return view;
    }

    /**
     * 布局加载后的公共初始化
     */
    public void commonInit(View view) {
    }

    /**
     * 视频播放进度（毫秒）：课程服务据此切换当前动作
     */
    public void handleTimeline(long currentPosition, long duration) {
        // Exceptions from the service are logged and swallowed, so an error in one progress update
        // does not propagate to the caller.
        try {
            YSBSCourseService.getInstance().videoSeekTiming(currentPosition, duration);
        } catch (Exception e) {
            LogHelper.e(TAG, "handleTimeline Exception " + e.getMessage());
        }
    }
}
