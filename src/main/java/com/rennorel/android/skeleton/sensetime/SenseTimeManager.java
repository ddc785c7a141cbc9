/*
 * Wraps one shared STMobileHumanActionNative handle for body detection. initHumanAction starts an
 * Accelerometer, then on a background thread checks the license and creates the handle from an
 * asset model. When creation succeeds, that thread also sets parameters and enables body detection
 * by adding detect-config bits and loading the sub-model. humanActionDetect then maps screen and
 * head orientation to an image orientation, runs detection on a frame and returns the detected
 * bodies. Handle creation and sub-model loading share mHumanActionHandleLock.
 */
package com.rennorel.android.skeleton.sensetime;

import android.content.Context;

import com.sensetime.stmobile.STMobileHumanActionNative;
import com.sensetime.stmobile.model.STHumanAction;
import com.sensetime.stmobile.model.STMobileBodyInfo;

public class SenseTimeManager {
    private final static String TAG = SenseTimeManager.class.getSimpleName();
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private volatile static SenseTimeManager instance;

    public static final int HEAD_ORIENTATION_UP = 1;
    public static final int HEAD_ORIENTATION_LEFT = 2;
    public static final int HEAD_ORIENTATION_RIGHT = 3;

    public static final int  SCREEN_ORIENTATION_LANDSCAPE = 0;
    public static final int  SCREEN_ORIENTATION_PORTRAIT = 1;

    private STMobileHumanActionNative mSTMobileHumanActionNative = new STMobileHumanActionNative();
    private final Object mHumanActionHandleLock = new Object();
    /**
     * Detection flags passed to every humanActionDetect call; enableBody ORs extra bits into this
     * value.
     */
    private long mHumanActionDetectConfig = 134217728L;
    private int mHumanActionCreateConfig = 135184;


    public static SenseTimeManager getInstance() {
        if (instance == null) {
            synchronized (SenseTimeManager.class) {
                if (instance == null) {
                    instance = new SenseTimeManager();
                }
            }
        }
        return instance;
    }

    public void initHumanAction(final Context context) {
        // Started before the handle thread, so it runs whether or not handle creation later
        // succeeds.
        new Accelerometer(context).start();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Held across the license check, creation and enableBody; addSubModel takes the
                // same lock again, which Java allows because monitors are reentrant.
                synchronized (mHumanActionHandleLock) {
                    checkLicense(context);
                    int result = mSTMobileHumanActionNative.createInstanceFromAssetFile("M_SenseME_Body_1.6.0.model", mHumanActionCreateConfig, context.getAssets());
                    LogUtils.i(TAG, "create human action handle result: %d", result);
                    // Parameters and the body sub-model are applied only when creation returns 0;
                    // any other result is only logged.
                    if (result == 0) {

                        mSTMobileHumanActionNative.setParam(8, 1.0f);
                        mSTMobileHumanActionNative.setParam(18, 1.0f);

                        mSTMobileHumanActionNative.setParam(17, 1.0f);
                        mSTMobileHumanActionNative.setParam(9, 1.0f);
                        mSTMobileHumanActionNative.setParam(15, 2.0f);
                        mSTMobileHumanActionNative.setParam(25, 1.0f);

                        enableBody(context);

                    }
                }
            }
        }).start();
    }

    public static boolean checkLicense(Context context) {
        boolean check = STLicenseUtils.checkLicense(context);
        LogUtils.i(TAG, "checkLicense " + check);
        return check;
    }

    public void enableBody(Context context) {
        mHumanActionDetectConfig |= 0x18000000L;
        addSubModel(context, "M_SenseME_Body_1.6.0.model");
    }

    /**
     * 从assets加载指定的子模型
     */
    private void addSubModel(Context context, String modelName) {
        synchronized (mHumanActionHandleLock) {
            int result = mSTMobileHumanActionNative.addSubModelFromAssetFile(modelName, context.getAssets());
            LogUtils.i(TAG, "add sub model result: %d", result);
        }
    }

    public STMobileBodyInfo[] humanActionDetect(byte[] imageData, int imageWidth, int imageHeight, int screenOrientation, int headOrientation) {
        long start = System.currentTimeMillis();

        // 传给检测接口的图像方向，只在横屏时根据头部朝向调整
        int currentOrientation = 0;
        // Portrait always yields 0; in landscape, head right gives 3, head left gives 1 and head
        // up stays 0.
        if (screenOrientation == SCREEN_ORIENTATION_LANDSCAPE) {
            if (headOrientation ==  HEAD_ORIENTATION_RIGHT) {
                currentOrientation = SCREEN_ORIENTATION_PORTRAIT+2;
            } else if (headOrientation ==  HEAD_ORIENTATION_LEFT) {
                currentOrientation = SCREEN_ORIENTATION_PORTRAIT ;
            }
        }

        LogUtils.i(TAG, "imageWidth %d imageHeight %d", imageWidth, imageHeight);
        LogUtils.i(TAG, "currentOrientation %d", currentOrientation);
        STHumanAction humanAction = mSTMobileHumanActionNative.humanActionDetect(imageData, 3, mHumanActionDetectConfig, currentOrientation, imageWidth, imageHeight);
        LogUtils.i(TAG, "human action detect cost time: %d", System.currentTimeMillis() - start);
        // A null result from the native call is passed straight through, so callers must handle
        // null as well as an array.
        if (humanAction == null) {
            return null;
        } else {
            return humanAction.bodys;
        }
    }

    /**
     * Lowers the accelerometer direction by one, e.g. 2 gives 1, with the wrap-around handled
     * below.
     */
    private int getCurrentOrientation() {
        int dir = Accelerometer.getDirection();
        int orientation = dir - 1;
        // 方向0对应3，其余方向减1
        return orientation < 0 ? dir ^ 3 : orientation;
    }
}
