/*
 * Runs pose detection on camera frames. yuv2rgb turns a raw YUV frame into an ARGB bitmap through
 * GPUImage's native converter, and run2 passes a bitmap with its size to a TensorFlow Lite
 * classifier and returns the detected joints as a Human. The classifier is created from the
 * pose.tflite asset on the first run2 call and reused by the shared instance afterwards.
 */
package com.rennorel.android.skeleton;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.nio.IntBuffer;

import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary;

public class SkeletonEngine {

    private static final String TAG = "SkeletonEngine";
    private static volatile SkeletonEngine instance;   //volatile防止指令重排  双重检测
    private Classifier classifier;

    private static final int INPUT_SIZE = 368;
    private static final String MODEL_PATH = "pose.tflite";

    public static SkeletonEngine getInstance() {
        if (instance == null) {
            synchronized (SkeletonEngine.class) {
                if (instance == null) {
                    instance = new SkeletonEngine();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null if the asset cannot be opened or decoded.
     */
    private Bitmap getImageFromAssetsFile(Context context, String fileName) {
        Bitmap image = null;
        AssetManager am = context.getResources().getAssets();
        try {
            InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }


    public Human run2(Context context,int n, int m,Bitmap rgbFrameBitmap) {
        // 首次调用时初始化
        if (classifier == null) {
            try {
                classifier = TensorFlowImageClassifier.create(context.getAssets(), MODEL_PATH, INPUT_SIZE);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

       return classifier.recognizeImage(rgbFrameBitmap,n,m);
    }
    public Bitmap yuv2rgb(byte [] bytes, int n,int m){
        // There is one int per pixel: a 640x480 frame needs 307200 ints, each filled by the native
        // call and read as one ARGB colour by createBitmap.
        int[] rgb = IntBuffer.allocate(n * m).array();
        GPUImageNativeLibrary.YUVtoRBGA(bytes,n,m, rgb);
        return Bitmap.createBitmap(rgb, n, m, Bitmap.Config.ARGB_8888);
    }
}
