/*
 * Stand-in for the SenseTime STMobile SDK human-action detector (com.sensetime.stmobile.STMobileHumanActionNative,
 * a proprietary native SDK that is not served). The pose model and the native engine that runs it are not rebuilt
 * and there is no camera here, so detection finds no body. The handle follows the SDK's rules: it can be created
 * only from a model asset that exists and only once a licence was accepted (never: see STMobileAuthentificationNative).
 */
package com.sensetime.stmobile;

import android.content.res.AssetManager;

import com.sensetime.stmobile.model.STHumanAction;
import com.sensetime.stmobile.model.STMobileBodyInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class STMobileHumanActionNative {

    public static final int ST_OK = 0;
    public static final int ST_E_INVALIDARG = -1;
    public static final int ST_E_HANDLE = -2;
    public static final int ST_E_FILE_NOT_FOUND = -7;
    public static final int ST_E_INVALID_AUTH = -13;

    /** ST_PIX_FMT_NV21 */
    public static final int ST_PIX_FMT_NV21 = 3;

    private boolean handleCreated = false;
    private final Map<Integer, Float> params = new HashMap<>();

    public int createInstanceFromAssetFile(String modelName, int config, AssetManager assetManager) {
        if (modelName == null || assetManager == null) {
            return ST_E_INVALIDARG;
        }
        if (!assetExists(modelName, assetManager)) {
            return ST_E_FILE_NOT_FOUND;
        }
        if (!STMobileAuthentificationNative.isAuthorized()) {
            return ST_E_INVALID_AUTH;
        }
        handleCreated = true;
        return ST_OK;
    }

    public int addSubModelFromAssetFile(String modelName, AssetManager assetManager) {
        if (!handleCreated) {
            return ST_E_HANDLE;
        }
        if (modelName == null || assetManager == null) {
            return ST_E_INVALIDARG;
        }
        return assetExists(modelName, assetManager) ? ST_OK : ST_E_FILE_NOT_FOUND;
    }

    public int setParam(int type, float value) {
        if (!handleCreated) {
            return ST_E_HANDLE;
        }
        params.put(type, value);
        return ST_OK;
    }

    /**
     * Detects the bodies in one image. Returns null on a bad argument or without a handle (as the SDK does);
     * otherwise an action with no body: the pose engine is not rebuilt.
     */
    public STHumanAction humanActionDetect(byte[] imageData, int format, long detectConfig, int rotate,
                                           int imageWidth, int imageHeight) {
        if (imageData == null || imageWidth <= 0 || imageHeight <= 0) {
            return null;
        }
        if (format == ST_PIX_FMT_NV21 && imageData.length < imageWidth * imageHeight * 3 / 2) {
            return null;
        }
        if (!handleCreated) {
            return null;
        }
        return new STHumanAction(new STMobileBodyInfo[0]);
    }

    public void destroyInstance() {
        handleCreated = false;
        params.clear();
    }

    private static boolean assetExists(String name, AssetManager assetManager) {
        try (InputStream in = assetManager.open(name)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
