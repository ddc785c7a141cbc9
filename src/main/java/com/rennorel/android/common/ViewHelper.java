/*
 * Sizes video views to fill the screen at a 16:9 ratio, applies a bundled bold font to text views,
 * and reads a video file's pixel size. The resize methods work out a container size and a content
 * size from ScreenUtils metrics. setVideoDisplayArea then sizes the container and the child inside
 * it. When the two sizes differ, it shifts the child so the child stays centred. Nothing is cached
 * between calls apart from the tag and typeface constants.
 */
package com.rennorel.android.common;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rennorel.android.BizApplication;
import com.rennorel.android.biz.coach.model.VideoModel;
import com.rennorel.android.core.FileManager;
import com.rennorel.android.core.LogHelper;
import com.rennorel.android.core.ScreenUtils;
import com.rennorel.android.download.model.CloudBasisModel;
import com.rennorel.android.download.tool.AnalyzeUtils;

import java.io.File;

public class ViewHelper {

    private static final String TAG = ViewHelper.class.getSimpleName();

    /**
     * Loaded once when the class is first used, so the application instance and its assets must
     * already be available.
     */
    private static final Typeface TYPEFACE = Typeface.createFromAsset(BizApplication.getInstance().getAssets(), "DIN_Alternate_Bold.ttf");

    /**
     * Uses the application's current orientation. Portrait keeps the screen width and sets height
     * to width*16/9, so 1080 becomes 1920. Landscape keeps the screen height and sets width to
     * height*16/9. Integer division truncates.
     */
    public static void resize2BestViewIn916(View view) {
        if (view == null) return;
        int viewWidth, viewHeight;
        if (BizApplication.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            LogHelper.i(TAG,"resize2BestViewIn916 ORIENTATION_PORTRAIT");
            viewWidth = ScreenUtils.getScreenWidth(BizApplication.getInstance());
            viewHeight = viewWidth * 16 / 9;
        } else {
            viewHeight = ScreenUtils.getScreenHeight(BizApplication.getInstance());
            viewWidth = viewHeight * 16 / 9;
        }
        // Skips resizing when either side is 0; for example, a screen width of 0 also gives a
        // height of 0.
        if (viewWidth == 0 || viewHeight == 0) return;
        // Mutates the existing params and sets them back so the view lays itself out again at the
        // new size.
        ViewGroup.LayoutParams glSvlp = view.getLayoutParams();
        glSvlp.width = viewWidth;
        glSvlp.height = viewHeight;
        view.setLayoutParams(glSvlp);
    }

    /**
     * The flag chooses orientation instead of the configuration. Portrait uses the short side as
     * width, so a 1080x2340 screen becomes 1080 by round(1080*16/9f)=1920. Landscape uses the
     * short side as height, giving 1920x1080.
     */
    public static void resize2BestViewIn916(View view, boolean isMotionPortrait) {
        if (view == null) return;
        int screenWidth = ScreenUtils.getScreenWidth(BizApplication.getInstance());
        int screenHeight = ScreenUtils.getScreenHeight(BizApplication.getInstance());
        int viewWidth = isMotionPortrait ? Math.min(screenWidth, screenHeight) : Math.max(screenWidth, screenHeight);
        int viewHeight = isMotionPortrait ? Math.max(screenWidth, screenHeight) : Math.min(screenWidth, screenHeight);
        if (isMotionPortrait) {
            viewHeight = Math.round(viewWidth * 16 / 9f);
        } else {
            viewWidth = Math.round(viewHeight * 16 / 9f);
        }
        if (viewWidth == 0 || viewHeight == 0) return;
        resizeView(view, viewWidth, viewHeight);
    }

    public static void resize2BestViewIn916(FrameLayout container, View view, VideoModel videoModel, boolean isMotionPortrait) {
        if (container == null || view == null) return;
        // Gives up when there is no URL or it cannot be parsed into a file name.
        if (videoModel == null || TextUtils.isEmpty(videoModel.url) || AnalyzeUtils.analyzeUrl(videoModel.url) == null)
            return;
        CloudBasisModel cloudBasisModel = AnalyzeUtils.analyzeUrl(videoModel.url);
        if (cloudBasisModel==null){
            return;
        }
        String fileName = cloudBasisModel.filename;
        // The video's size is read from the downloaded local copy, not from the URL.
        String filePath = FileManager.getDownloadPath(BizApplication.getInstance()) + File.separator + fileName;
        int screenWidth = ScreenUtils.getScreenWidth(BizApplication.getInstance());
        int screenHeight = ScreenUtils.getScreenHeight(BizApplication.getInstance());
        int viewWidth = isMotionPortrait ? Math.min(screenWidth, screenHeight) : Math.max(screenWidth, screenHeight);
        int viewHeight = isMotionPortrait ? Math.max(screenWidth, screenHeight) : Math.min(screenWidth, screenHeight);
        //背景容器强制16：9比例（最小的情况）
        if (isMotionPortrait) {
            viewHeight = Math.round(viewWidth * 16 / 9f);
        } else {
            viewWidth = Math.round(viewHeight * 16 / 9f);
        }
        if (viewWidth == 0 || viewHeight == 0) return;
        // Falls back to 1080x1920 when the file is unreadable, so a missing file is treated as a
        // portrait video.
        int[] videoSize = getVideoSize(filePath);
        // Only a landscape video in portrait mode widens the content. For a 1080x1920 container
        // and a 1920x1080 video, the content is round(1920*16/9f)=3413 wide and 1920 tall. It then
        // overflows sideways and is shifted left by 1166.5.
        int contentWidth = isMotionPortrait ? ((videoSize[0] > videoSize[1]) ? Math.round(viewHeight * 16 / 9f) : viewWidth) : viewWidth;
        setVideoDisplayArea(container, view, isMotionPortrait, viewWidth, viewHeight, contentWidth, viewHeight);
    }

    public static void resize2BestLandscapeFullScreen(FrameLayout container, View view) {
        resize2BestFullScreen(false, container, view);
    }

    /**
     * Starts from the screen size oriented by the flag and raises each side to the real screen
     * size if that is larger. It trims the status bar on all-screen devices, then fills the long
     * side at 16:9. Portrait content width is height*9/16; landscape content height is width*9/16.
     */
    public static void resize2BestFullScreen(boolean isMotionPortrait, FrameLayout container, View view) {
        int screenWidth = ScreenUtils.getScreenWidth(BizApplication.getInstance());
        int screenHeight = ScreenUtils.getScreenHeight(BizApplication.getInstance());
        int viewWidth = isMotionPortrait ? Math.min(screenWidth, screenHeight) : Math.max(screenWidth, screenHeight);
        int viewHeight = isMotionPortrait ? Math.max(screenWidth, screenHeight) : Math.min(screenWidth, screenHeight);
        int statusBarHeight = ScreenUtils.getStatusHeight(BizApplication.getInstance());
        LogHelper.i(TAG, "isMotionPortrait : " + isMotionPortrait + " screenWidth : " + viewWidth + " screenHeight : " + viewHeight + " statusBarHeight : " + statusBarHeight);
        //全面屏，全屏显示
        int realScreenWidth = 0;
        int realScreenHeight = 0;
        // Real sizes are used only when exactly two values come back, [0] as width and [1] as
        // height. Otherwise both stay 0 and never override the screen size.
        if (ScreenUtils.getAccurateScreenDpi(BizApplication.getInstance()).length == 2) {
            realScreenWidth = ScreenUtils.getAccurateScreenDpi(BizApplication.getInstance())[0];
            realScreenHeight = ScreenUtils.getAccurateScreenDpi(BizApplication.getInstance())[1];
            LogHelper.i(TAG, "realScreenWidth : " + realScreenWidth + " realScreenHeight : " + realScreenHeight);
        }
        if (realScreenWidth > viewWidth) {
            viewWidth = realScreenWidth;
        }
        if (realScreenHeight > viewHeight) {
            viewHeight = realScreenHeight;
        }
        // The status-bar height is taken off the long side: height in portrait, width in
        // landscape.
        if (ScreenUtils.isAllScreenDevice(BizApplication.getInstance())) {
            if (isMotionPortrait) {
                viewHeight -= statusBarHeight;
            } else {
                viewWidth -= statusBarHeight;
            }
        }
        //根据16：9比例，调整屏幕宽高，全屏（最大的情况）
        int contentWidth = isMotionPortrait ? Math.round(viewHeight * 9 / 16f) : viewWidth;
        int contentHeight = isMotionPortrait ? viewHeight : Math.round(viewWidth * 9 / 16f);
        setVideoDisplayArea(container, view, isMotionPortrait, viewWidth, viewHeight, contentWidth, contentHeight);
    }

    /**
     * 设置视频的显示区域，容器的尺寸和内容的尺寸，（高，宽）至少一个尺寸相同
     */
    private static void setVideoDisplayArea(FrameLayout container, View view, boolean isMotionPortrait, int viewWidth, int viewHeight, int contentWidth, int contentHeight) {
        // The container takes the full view size. The child must sit in a FrameLayout because its
        // params are cast to FrameLayout.LayoutParams.
        int containerWidth = viewWidth;
        int containerHeight = viewHeight;
        resizeView(container, containerWidth, containerHeight);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        layoutParams.width = contentWidth;
        layoutParams.height = contentHeight;
        layoutParams.gravity = isMotionPortrait ? Gravity.CLIP_HORIZONTAL : Gravity.CLIP_VERTICAL;
        view.setLayoutParams(layoutParams);
        //内容尺寸与容器不一致时，平移内容使其居中
        LogHelper.i(TAG, "contentHeight : " + contentHeight + " containerHeight : " + containerHeight + " contentWidth : " + contentWidth + " containerWidth : " + containerWidth);
        // Centres only along the axis that can overflow: X in portrait, Y in landscape. The shift
        // is half the size difference.
        if (containerWidth != contentWidth || containerHeight != contentHeight) {
            float diff_H = contentHeight - containerHeight;
            float diff_W = contentWidth - containerWidth;
            if (isMotionPortrait) {
                // A negative difference gives a positive shift. For example, content 1080 wide in
                // a 1200 container gives diff -120 and a shift of +60.
                float transX = -diff_W / 2.0f;
                view.setTranslationX(transX);
                LogHelper.i(TAG, "transX : " + diff_W);
            } else {
                float transY = -diff_H / 2.0f;
                view.setTranslationY(transY);
                LogHelper.i(TAG, "transY : " + transY);
            }
        }
    }

    private static void resizeView(View view, int width, int height) {
        ViewGroup.LayoutParams glSVLp = view.getLayoutParams();
        glSVLp.width = width;
        glSVLp.height = height;
        view.setLayoutParams(glSVLp);
    }

    public static void setTextFontType(TextView textView) {
        textView.setTypeface(TYPEFACE);
    }

    /**
     * Returns {width, height} in pixels. Errors from opening the file or parsing the metadata are
     * logged and not thrown.
     */
    public static int[] getVideoSize(String videoPath) {
        int[] size = new int[]{1080, 1920};
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoPath);
            String vWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String vHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            // Both values must be present before the defaults are replaced.
            if (!TextUtils.isEmpty(vWidth) && !TextUtils.isEmpty(vHeight)) {
                size[0] = Integer.parseInt(vWidth);
                size[1] = Integer.parseInt(vHeight);
            }
        } catch (Exception e) {
            LogHelper.i(TAG, e.toString());
        }
        return size;
    }
}
