/*
 * Starts playback in a VideoView from a Uri, an app raw resource or a file under the download
 * folder; the raw and file overloads build a Uri and delegate to the Uri overload, looping unless
 * told otherwise.
 */
package com.rennorel.android.core;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.VideoView;

import java.io.File;

/**
 * VideoView 播放管理：本地 oss 文件、raw 资源或任意 Uri
 */
public class VideoViewManager {

    private static final String TAG = "VideoViewManager";

    private VideoView videoView;

    public static void start(Context context, VideoView videoView, Uri uri, final boolean loop) {
        if (videoView == null || uri == null) {
            return;
        }
        // Looping is set once prepared, since the MediaPlayer is only handed out in this callback.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(loop);
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error handled, which keeps VideoView from showing its
                // own error dialog.
                LogHelper.e(TAG, "onError what=" + what + " extra=" + extra);
                return true;
            }
        });
        videoView.setVideoURI(uri);
        // VideoView records the request and begins playing once preparation finishes.
        videoView.start();
    }

    /**
     * 循环播放 raw 资源
     */
    public static void start(Context context, VideoView videoView, int rawId) {
        if (context == null || rawId == 0) {
            return;
        }
        start(context, videoView, Uri.parse("android.resource://" + context.getPackageName() + "/" + rawId), true);
    }

    /**
     * 循环播放已下载到本地的 oss 文件
     */
    public static void start(Context context, VideoView videoView, String ossFileId) {
        start(context, videoView, ossFileId, true);
    }

    public static void start(Context context, VideoView videoView, String ossFileId, boolean loop) {
        if (context == null || ObjectHelper.isIllegal(ossFileId)) {
            return;
        }
        // The file is expected at <download path>/<ossFileId>; a missing file is logged and
        // playback is skipped.
        File file = new File(FileManager.getDownloadPath(context) + File.separator + ossFileId);
        if (!file.exists()) {
            LogHelper.e(TAG, "file not exists: " + file.getAbsolutePath());
            return;
        }
        start(context, videoView, Uri.fromFile(file), loop);
    }

    public void stop() {
        if (videoView != null) {
            videoView.stopPlayback();
            videoView = null;
        }
    }
}
