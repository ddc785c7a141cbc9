/*
 * Holds shared skeleton-tracking settings in static fields: the chosen engine, the screen
 * orientation, a location-legality flag and a weak reference to a SurfaceView, plus a per-frame
 * Data holder; start opens CameraActivity.
 */
package com.rennorel.android.skeleton;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Size;
import android.view.SurfaceView;

import java.lang.ref.WeakReference;

/**
 * 骨骼引擎管理
 */

public class SkeletonManager {
    private static final String TAG = "SkeletonManager";
    public static final String TAG_FRAME_PROCESS = "FrameProcess";
    public static final int  ENGINE_TYPE_RENNOREL   = 0;
    public static final int  ENGINE_TYPE_TCL_V1   = 1;
    public static final int ENGINE_TYPE_TCL_V2  = 2;
    public static final int ENGINE_TYPE_BYTEDANCE   = 3;
    public static final int ENGINE_TYPE_SENSETIME   = 4;//商汤


    /**
     * When unset it is 0, which equals ENGINE_TYPE_RENNOREL.
     */
    public static int engine;
    public static int screenOrientation = 1; // 屏幕方向
    public static boolean locationIsLegal; // 位置合法性 true:合法  false:非法
    /**
     * The reference is weak so a held view can still be collected, which means get() may return
     * null.
     */
    public static WeakReference<SurfaceView> wSurfaceView;

    /**
     * Bundles one frame: its raw YUV bytes, its bitmap, its size and the head orientation.
     */
    public static class Data {
        public byte[] yuv;
        public int headOrientation;// 0 Default orientation, 1 Rotated 90 degrees,2 Rotated 180 degrees,3 Rotated 270 degrees,/
        public Bitmap bitmap;
        public Size size;
    }



    public static void start(Context context) {
        context.startActivity(new Intent(context, CameraActivity.class));
    }

    public static void init(Context context) {
    }
}
