/*
 * Full-screen launch screen that sets a custom screen density and hides the status bar with the
 * splash colour. On Android 5.0 and later it opens GamoraMainActivity at once and finishes itself;
 * on older versions it stays on this screen. The back key is ignored, and when the activity stops
 * it stops any video and finishes, so it does not remain in the back stack.
 */
package com.rennorel.android.biz.splash;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rennorel.android.R;
import com.rennorel.android.biz.server.view.GamoraMainActivity;
import com.rennorel.android.common.ScreenAdaptiveManager;
import com.rennorel.android.core.BaseActivity;
import com.rennorel.android.core.DeviceManager;
import com.rennorel.android.core.PermissionHelper;
import com.rennorel.android.core.VideoViewManager;

/**
 * 启动闪屏页
 */
public class SplashActivity extends BaseActivity {

    private VideoViewManager videoViewManager;
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final String[] PERMISSIONS_MINIMUM = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private PermissionHelper.PermissionsListener permissionsListener;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before super.onCreate so the custom density is already set when the base class does
        // its own setup.
        ScreenAdaptiveManager.setCustomDensity(this);
        super.onCreate(savedInstanceState);
        hideStatusBarMode(true, getResources().getColor(R.color.splash_red));


        // Below Android 5.0 nothing further happens, and because back presses are ignored the user
        // remains on this screen.
        if (DeviceManager.getSDKint() < Build.VERSION_CODES.LOLLIPOP) {
            //android 5.0版本以下，不做任何操作
        } else {
            doPermissionCheckSuccess();
        }
    }

    /**
     * Starts the main screen and then finishes, so pressing back from the main screen does not
     * return here.
     */
    private void doPermissionCheckSuccess() {
        startActivity(new Intent(SplashActivity.this, GamoraMainActivity.class));
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results that arrive with no listener registered are dropped.
        if (permissionsListener == null) {
            return;
        }
        if (PermissionHelper.isGranted(grantResults)) {
            permissionsListener.onGranted();
        } else {
            permissionsListener.onDenied();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (videoViewManager != null) {
            videoViewManager.stop();
        }
        // Finishing in onStop means that if the app goes to the background, the splash is closed
        // rather than kept for a later return.
        finish();
    }

    @Override
    public void onBackPressed() {
        //禁止返回键退出
    }


    @Override
    public int getRootLayout() {
        return R.layout.activity_splash;
    }

}
