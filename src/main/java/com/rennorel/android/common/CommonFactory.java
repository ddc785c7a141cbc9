/*
 * Static helpers that turn course and media models into what screens and players use: local video
 * paths and URIs under the download directory, raw and drawable resource ids looked up by name,
 * Base64 text, calibration points and rectangles per latchedType, scale factors, a compact count
 * label, typefaces and display strings. The methods keep no mutable state. The one shared value is
 * CAMERA_PREVIEW_SIZE, which both getCameraScale and getResizeScale read, so changing it changes
 * both results.
 */
package com.rennorel.android.common;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Size;

import com.rennorel.android.BizApplication;
import com.rennorel.android.biz.coach.model.VideoModel;
import com.rennorel.android.biz.course.discipline.CourseConstants;
import com.rennorel.android.biz.course.model.ImageModel;
import com.rennorel.android.biz.course.model.MotionModel;
import com.rennorel.android.biz.server.utils.FontCache;
import com.rennorel.android.core.FileManager;
import com.rennorel.android.core.LogHelper;
import com.rennorel.android.core.ObjectHelper;
import com.rennorel.android.download.tool.AnalyzeUtils;

import java.io.File;

public class CommonFactory {

    private static final String TAG = CommonFactory.class.getSimpleName();

    /**
     * Gives "" rather than null when ObjectHelper.isIllegal rejects the model; otherwise the url
     * is returned unchanged.
     */
    public static String buildImageUrl(ImageModel model) {
        if (ObjectHelper.isIllegal(model)) {
            return "";
        }
        return model.url;
    }

    /**
     * AnalyzeUtils extracts the file name from the remote url, and that name is appended to the
     * app's download directory. The resulting Uri wraps a plain file path with no scheme. A null
     * model, an empty url, or any exception from the url analysis or path lookup gives null; the
     * exception is only printed.
     */
    public static Uri getUriFromVideoModel(VideoModel model){
        if(model == null)
            return null;

        if(TextUtils.isEmpty(model.url))
            return null;

        try{
            String videoFileName = AnalyzeUtils.analyzeUrl(model.url).filename;
            String videoFilePath =
                FileManager.getDownloadPath(BizApplication.getInstance())
                    + File.separator
                    + videoFileName;
            return Uri.parse(videoFilePath);

        }catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Builds the same path as getUriFromVideoModel but returns it as a String, so the two must
     * change together.
     */
    public static String getPathFromVideoModel(VideoModel model){
        if(model == null)
            return null;

        if(TextUtils.isEmpty(model.url))
            return null;

        try{
            String videoFileName = AnalyzeUtils.analyzeUrl(model.url).filename;
            String videoFilePath =
                FileManager.getDownloadPath(BizApplication.getInstance())
                    + File.separator
                    + videoFileName;
            return videoFilePath;

        }catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    public static Uri getUriFromRaw(int rawId) {
        // A zero id returns null; otherwise the id is placed numerically in the android.resource
        // path.
        if (rawId == 0) return null;
        return Uri.parse("android.resource://" + BizApplication.getInstance().getPackageName() + "/raw/" + rawId);
    }

    public static final Size CAMERA_PREVIEW_SIZE = new Size(1920, 1080);

    public static int getRawId(Context context, String fileName) {
        LogHelper.i(TAG, "getRawId:" + fileName);
        // Lowercases the name before the lookup; getIdentifier returns 0 when nothing matches, the
        // same value an illegal name gets.
        if (ObjectHelper.isIllegal(fileName)) return 0;
        String str = fileName.toLowerCase();
        return context.getResources().getIdentifier(str, "raw", context.getPackageName());
    }

    public static int getDrawableId(Context context, String resName) {
        if (ObjectHelper.isIllegal(resName)) return 0;
        // Adds a "p" prefix and turns hyphens into underscores, so "A-1" looks up drawable "pa_1";
        // a missing drawable yields 0.
        String str = "p" + resName.replace("-", "_").toLowerCase();
        return context.getResources().getIdentifier(str, "drawable", context.getPackageName());
    }

    public static String base64Encode(String str) {
        if (ObjectHelper.isIllegal(str)) return "";
        // Base64.DEFAULT inserts line breaks and getBytes uses the default charset, so
        // base64Decode must be given text encoded the same way.
        return Base64.encodeToString(str.getBytes(), Base64.DEFAULT);
    }

    public static String base64Decode(String str) {
        if (ObjectHelper.isIllegal(str)) return "";
        byte[] bytes = str.getBytes();
        // Base64.decode throws IllegalArgumentException on malformed input, and nothing here
        // catches it.
        return new String(Base64.decode(bytes, Base64.DEFAULT));
    }

    //需要校正的关键点位置
    public static PointF[] getPositionPointArray(MotionModel model) {
        // "301", "302" and "302-2" each select their own CourseConstants array; any other
        // latchedType, or a null model, gives null. The constant array itself is returned, so a
        // caller that edits it changes it for every later caller.
        if (model == null) return null;
        if ("301".equals(model.latchedType))
            return CourseConstants.POINT_ARRAY;
        else if ("302".equals(model.latchedType))
            return CourseConstants.POINT_ARRAY_2;
        else if ("302-2".equals(model.latchedType))
            return CourseConstants.POINT_ARRAY_3;
        return null;
    }

    //需要校正的位置块
    public static RectF getPositionRect(MotionModel model) {
        // Same latchedType mapping as getPositionPointArray, but it returns the matching
        // CourseConstants rectangle.
        if (model == null) return null;
        if ("301".equals(model.latchedType))
            return CourseConstants.RECT_F;
        else if ("302".equals(model.latchedType))
            return CourseConstants.RECT_F_2;
        else if ("302-2".equals(model.latchedType))
            return CourseConstants.RECT_F_3;
        return null;
    }

    public static float getCameraScale() {
        // With the 1920-wide preview this is 1920 / 960 = 2.0.
        return CAMERA_PREVIEW_SIZE.getWidth() * 1.0f / 960f;
    }

    //按宽高比计算的缩放比
    public static float getResizeScale(int height, int weight) {
        // Only two exact height/weight ratios are scaled: 16:9 divides height by the preview
        // width, and 9:16 divides it by the preview height. Any other ratio, or a zero side, gives
        // 1. For example, 960 by 540 is 16:9, giving 960 / 1920 = 0.5.
        if (height == 0 || weight == 0) return 1f;
        float ratio = (height * 1f) / weight;
        if (ratio == 1.77777778f)
            return (height * 1f) / CAMERA_PREVIEW_SIZE.getWidth();
        if (ratio == 0.5625f)//9:16
            return (height * 1f) / CAMERA_PREVIEW_SIZE.getHeight();
        return 1f;
    }

    //DIN_Alternate_Bold
    public static Typeface getCommonTextTypeface(Context context) {
        return FontCache.getInstance().getTypeface(context, "DIN_Alternate_Bold.ttf");
    }

    public static Typeface getTextTypeface(Context context, String fontName) {
        return FontCache.getInstance().getTypeface(context, fontName);
    }

    /**
     * Numbers below 10000 are printed unchanged. Larger ones are rounded up to the next thousand
     * and shown in units of ten thousand: 10001 gives ceil(10.001) = 11, which prints as 1.1万. For
     * 20000 the result is 2.0, whose zero tenths digit is dropped to give 2万.
     */
    public static String getConvertTenThousandNumber(int num) {
        if (num < 10000) {
            return num + "";
        }

        // 以万为单位，保留一位小数并向上取整
        float tenNum = (float) (Math.ceil(num / 1000f) / 10);
        float floatNum = tenNum * 10 % 10;
        if (floatNum == 0) return (int) tenNum + "万";
        return tenNum + "万";
    }


    //舞动难度：简单、中等、困难
    public static String getDifficultyDanceChineseString(int difficulty) {
        // Unknown values fall through to an empty string, here and in the two similar methods
        // below.
        switch (difficulty) {
            case 0:
                return "简单";
            case 1:
                return "中等";
            case 2:
                return "困难";
        }
        return "";
    }

    public static String getDifficultyDanceString(int difficulty) {
        switch (difficulty) {
            case 0:
                return "Easy";
            case 1:
                return "Normal";
            case 2:
                return "Hard";
        }
        return "";
    }

    public static String getDifficultyString(int difficulty) {
        switch (difficulty) {
            case 0:
                return "初级";
            case 1:
                return "中级";
            case 2:
                return "高强度";
        }
        return "";
    }


    public static String getStateString(int state) {
        switch (state) {
            case 1:
                return "报名中";
            case 2:
                return "已报满";
        }
        // Every state other than 1 or 2, including 0, gets this label.
        return "即将上线";
    }

}
