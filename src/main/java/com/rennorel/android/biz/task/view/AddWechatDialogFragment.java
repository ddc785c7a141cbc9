/*
 * Shows a dialog whose title, text and image come from an EnrollPopupModel, supplied through
 * setData or the public field before the view is created. The confirm button requests storage and
 * camera permissions through Acp. When they are granted, the popup image is saved through
 * SavePicUtils, and one second later the launcher activity of the com.tencent.mm package is
 * started. When they are denied, a toast lists the refused permissions. The close icon only
 * dismisses the dialog.
 */
package com.rennorel.android.biz.task.view;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rennorel.android.R;
import com.rennorel.android.biz.coach.model.EnrollPopupModel;
import com.rennorel.android.core.ImageManager;
import com.rennorel.android.core.SavePicUtils;
import com.rennorel.android.core.ToastManager;
import com.rennorel.android.core.UIHandler;
import com.rennorel.android.core.view.BizDialogFragment;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.util.List;

/**
 * 加微信弹窗
 */
public class AddWechatDialogFragment extends BizDialogFragment {

    /**
     * Read in onViewCreated and again in the onGranted callback. It may be null: the texts then
     * keep their layout values and no image is loaded or saved, but the app launch still happens.
     */
    public EnrollPopupModel enrollPopupModel;

    @Override
    public int getRootLayout() {
        return R.layout.add_wechat_dialog_fragment;
    }

    /**
     * The model is copied into the views only here, so calling setData after the view exists does
     * not refresh what is shown.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tvAlertConfirm = view.findViewById(R.id.tv_alert_confirm);
        TextView tvAlertTip = view.findViewById(R.id.tv_alert_tip);
        TextView tvAlert = view.findViewById(R.id.tv_alert);
        ImageView ivWechat = view.findViewById(R.id.iv_wechat);
        if (enrollPopupModel != null) {
            tvAlertTip.setText(enrollPopupModel.enrollPopupContent);
            tvAlert.setText(enrollPopupModel.enrollPopupTitle);
            // An image with a null or empty url is skipped, leaving the layout's own drawable in
            // ivWechat.
            if (enrollPopupModel.enrollPopupImage != null && !TextUtils.isEmpty(enrollPopupModel.enrollPopupImage.url)) {
                ImageManager.load(getActivity(), enrollPopupModel.enrollPopupImage.url, ivWechat);
            }
        }
        tvAlertConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both permissions go in one request; Acp then calls back onGranted or onDenied.
                Acp.getInstance(getActivity()).request(new AcpOptions.Builder()
                                .setPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA")
                                .build(),
                        new AcpListener() {
                            @Override
                            public void onGranted() {//权限允许
                                // Same url guard as the display step; when it fails, saving is
                                // skipped but the delayed launch below still runs.
                                if (enrollPopupModel != null && enrollPopupModel.enrollPopupImage != null && !TextUtils.isEmpty(enrollPopupModel.enrollPopupImage.url)) {
                                    SavePicUtils.save(getActivity(), enrollPopupModel.enrollPopupImage.url);
                                }
                                // The launch is posted 1000 ms later instead of run at once, so
                                // the save call has already been started before the other app
                                // comes to the front.
                                UIHandler.postDelayed(1000L, new Runnable() {
                                    @Override
                                    public void run() {
                                        getWechatApi();
                                    }
                                });
                            }

                            @Override
                            public void onDenied(List<String> permissions) {
                                // List.toString gives the bracketed, comma-separated form, for
                                // example "[android.permission.CAMERA]权限拒绝".
                                ToastManager.show(getActivity(), permissions.toString() + "权限拒绝");
                            }
                        });
            }
        });
        view.findViewById(R.id.iv_biz_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setData(EnrollPopupModel enrollPopupModel) {
        this.enrollPopupModel = enrollPopupModel;
    }


    /**
     * Builds an explicit MAIN/LAUNCHER intent for a fixed component and adds
     * FLAG_ACTIVITY_NEW_TASK. If that component is not installed, startActivity throws
     * ActivityNotFoundException, which is turned into an install-prompt toast.
     */
    private void getWechatApi() {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastManager.show(getActivity(), "检查到您手机没有安装微信，请安装后使用该功能");
        }
    }

}
