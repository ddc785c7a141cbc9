/*
 * Lets the user edit their profile and avatar and saves them to the server. A picked or
 * photographed image is cropped by CropManager to a square file at the local avatar path. That
 * file is shown, its upload slot is requested and it is sent to cloud storage. The resulting URL
 * is then saved through modifyUserInfo. Age, height, weight and gender are checked locally before
 * the save request. Successful replies are copied into LoginController, which also decides whether
 * the back button is hidden and whether fields are prefilled.
 */
package com.rennorel.android.biz.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.rennorel.android.R;
import com.rennorel.android.biz.course.discipline.page.ChooseImageDialog;
import com.rennorel.android.biz.login.LoginController;
import com.rennorel.android.biz.login.model.LoginModel;
import com.rennorel.android.core.BaseActivity;
import com.rennorel.android.core.ImageManager;
import com.rennorel.android.core.LogHelper;
import com.rennorel.android.core.ObjectHelper;
import com.rennorel.android.core.ToastManager;
import com.rennorel.android.core.UIHandler;
import com.rennorel.android.core.http.BaseModel;
import com.rennorel.android.core.http.RequestListener;
import com.rennorel.android.download.upload.CloudUploadListener;
import com.rennorel.android.download.upload.CloudUploadManager;
import com.rennorel.android.http.BizCommonFieldMap;
import com.rennorel.android.http.BizRequest;
import com.rennorel.android.thirdparty.crop.CropManager;
import com.rennorel.android.thirdparty.growingio.GIOManager;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.File;
import java.text.NumberFormat;
import java.util.List;
import java.util.Map;

/**
 * 用户信息编辑
 */
public class UserInfoEditActivity extends BaseActivity {

    private static final String TAG = "UserInfoEditActivity";

    /**
     * 年龄
     */
    private EditText etAge;

    /**
     * 身高
     */
    private EditText etHeight;

    /**
     * 体重
     */
    private EditText etWeight;

    /**
     * 头像
     */
    private ImageView ivAvatar;

    /**
     * 选择图片 dialog
     */
    private ChooseImageDialog chooseImageDialog;

    /**
     * Created in initData and used by the avatar dialog and onActivityResult, so initData must run
     * before the user can tap the avatar.
     */
    private CropManager cropManager;

    /**
     * Holds 0 until a gender is picked or prefilled, which makes checkInfoIsIllegal reject the
     * save. Afterwards it is 1 for the male button and 2 for the female one.
     */
    private int gender;

    /**
     * Edge length in pixels for the cropped avatar. With the "1,1" ratio the saved image is at
     * most 480 by 480.
     */
    private final static int AVATAR_SIZE = 480;

    @Override
    public void initData() {
        super.initData();
        cropManager = new CropManager(this);
        cropManager.setRatio("1,1");
        cropManager.setMaxWidthAndHeight(AVATAR_SIZE, AVATAR_SIZE);
        // The crop result overwrites the file at the local avatar path, which handleAvatar reads
        // first. This is how the new picture appears before the upload finishes.
        cropManager.setSaveFilePath(LoginController.getAvatarLocalPath());
        cropManager.setCropListener(new CropManager.CropListener() {
            @Override
            public void onCropFile(final String filePath) {
                LogHelper.i(TAG, "onCropFile " + filePath);
                // The crop callback may not arrive on the main thread. The ImageView update and
                // the request are posted to the UI handler.
                UIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Display comes first, so the user sees the new avatar even if the upload
                        // later fails.
                        handleAvatar();
                        uploadAvatar(filePath);
                    }
                });
            }
        });
    }

    /**
     * 上传头像
     *
     * @param filePath path
     */
    private void uploadAvatar(final String filePath) {
        // Asks for one upload slot ("fileCount" 1) of type "1". The reply's first file entry
        // describes where the cropped image goes.
        final Map<String, String> map = BizCommonFieldMap.buildCommonFieldMap();
        map.put("type", "1");
        map.put("fileCount", "1");
        BizRequest.getInstance().getUploadConfig(map, new RequestListener<BaseModel<UploadConfigModel>>() {
            @Override
            public void onResponse(BaseModel<UploadConfigModel> response) {
                // A null reply or empty file list reaches this handler and ends silently without a
                // toast. Only onFailure shows the error.
                handleUploadAvatar(response, filePath);
            }

            @Override
            public void onFailure(Throwable t) {
                ToastManager.show(UserInfoEditActivity.this, "头像上传失败");
            }
        });
    }

    /**
     * 处理头像上传
     *
     * @param response     response
     * @param imageLocalPath imageLocalPath
     */
    private void handleUploadAvatar(BaseModel<UploadConfigModel> response, final String imageLocalPath) {

        if (response == null) {
            return;
        }
        if (response.data == null) {
            return;
        }
        if (TextUtils.isEmpty(imageLocalPath)) {
            return;
        }

        List<UploadFilePathModel> files = response.data.files;
        if (files == null) {
            return;
        }
        if (files.isEmpty()) {
            return;
        }

        // Only the first slot is used, matching the single file requested.
        final UploadFilePathModel uploadFilePathModel = files.get(0);
        CloudUploadManager cloudUploadManager = new CloudUploadManager(uploadFilePathModel, imageLocalPath);
        cloudUploadManager.processUploadLogic();
        cloudUploadManager.setListener(new CloudUploadListener() {
            @Override
            public void onUploadSuccess() {
                LogHelper.i(TAG, "onUploadSuccess");

                // The final image URL is built from the same slot model that described the upload
                // target.
                String avatarUrl = uploadFilePathModel.buildUrl();
                LogHelper.i(TAG, "avatar " + avatarUrl);
                final Map<String, String> map = BizCommonFieldMap.buildCommonFieldMap();
                // Only the image URL is sent here. Other profile fields come from the common field
                // map alone.
                map.put("imageUrl", avatarUrl);
                BizRequest.getInstance().modifyUserInfo(map, new RequestListener<BaseModel<LoginModel>>() {
                    @Override
                    public void onResponse(BaseModel<LoginModel> response) {
                        if (response.isIllegal()) {
                            return;
                        }
                        if (response.data == null) {
                            return;
                        }
                        // The stored avatar URL is taken from the server reply, not from the URL
                        // that was sent. The save button later submits this stored value.
                        LoginController.setAvatar(response.data.avatarUrl);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        ToastManager.show(UserInfoEditActivity.this, "头像上传失败");
                    }
                });
            }

            @Override
            public void onUploadBegin() {
                LogHelper.i(TAG, "onUploadBegin");
            }

            @Override
            public void onUploadFailure() {
                ToastManager.show(UserInfoEditActivity.this, "头像上传失败");
            }
        });
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initTitleBar();
        // init view
        etAge = (EditText) findViewById(R.id.et_age);
        etHeight = (EditText) findViewById(R.id.et_height);
        etWeight = (EditText) findViewById(R.id.et_weight);
        RelativeLayout rlAvatar = (RelativeLayout) findViewById(R.id.rl_avatar);
        ivAvatar = (ImageView) findViewById(R.id.iv_user_info_edit_avatar);
        final TextView userName = (TextView) findViewById(R.id.tv_user_info_edit_name);
        TextView tvLogout = (TextView) findViewById(R.id.tv_logout);
        RadioGroup rgUserInfoEditChooseGender = (RadioGroup) findViewById(R.id.rg_user_info_edit_choose_gender);

        // New users must finish this form, so the title bar back button is hidden for them.
        if (LoginController.isNeedUserInfoSetting()) {
            // 是新用户 禁止返回键
            titleBarView.hideBack();
        }

        // data
        titleBarView.setCenterText("个人资料");
        // Shows the cached local file if one exists, otherwise the remote avatar URL.
        handleAvatar();
        userName.setText(LoginController.getUserName());

        // bind listener
        tvLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                // Despite its name, tvLogout acts as the save button. It validates the three
                // fields and gender, then submits them.
                VdsAgent.onClick(this, view);
                String age = etAge.getText().toString();
                String height = etHeight.getText().toString();
                String weight = etWeight.getText().toString();

                if (checkInfoIsIllegal(age, height, weight)) {
                    return;
                }

                final Map<String, String> map = BizCommonFieldMap.buildCommonFieldMap();

                map.put("age", age);
                map.put("height", height);
                map.put("weight", weight);
                map.put("gender", String.valueOf(gender));
                // Uses the avatar URL already stored in LoginController, so a pending upload that
                // has not finished is not included.
                map.put("imageUrl", LoginController.getAvatar());

                if (LoginController.isNeedUserInfoSetting()) {
                    // The registration event is tracked before the request's outcome is known. It
                    // fires even if the save then fails.
                    GIOManager.track("client_register_succeeded");
                }

                BizRequest.getInstance().modifyUserInfo(map, new RequestListener<BaseModel<LoginModel>>() {
                    @Override
                    public void onResponse(BaseModel<LoginModel> response) {
                        if (ObjectHelper.isIllegal(response) || ObjectHelper.isIllegal(response.data)) {
                            ToastManager.show(UserInfoEditActivity.this, "保存失败");
                            return;
                        }

                        // Stored values are taken from the server reply, so LoginController
                        // reflects what the server accepted.
                        LoginController.setAge(response.data.age);
                        LoginController.setHeight(response.data.height);
                        LoginController.setWeight(response.data.weight);
                        LoginController.setGender(response.data.gender);

                        // The coach name and image are stored only when the portrait image is
                        // present. A coach without one leaves the previous values untouched.
                        if (response.data.vipCoach != null) {
                            if (response.data.vipCoach.portraitImage != null) {
                                LoginController.setVipCoachName(response.data.vipCoach.coachName);
                                LoginController.setCoachImageUrl(response.data.vipCoach.portraitImage.url);
                            }
                        }

                        // Runs only after a successful save.
                        LoginController.processVerify(UserInfoEditActivity.this);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        ToastManager.show(UserInfoEditActivity.this, "保存失败");

                    }
                });
            }
        });

        // Returning users get their stored values prefilled. New users start with empty fields and
        // gender 0.
        if (!LoginController.isNeedUserInfoSetting()) {
            // 老用户数据返填
            etAge.setText(String.valueOf(LoginController.getAge()));
            // The default-locale NumberFormat drops trailing zeros. For example, a stored height
            // of 175.0 shows as "175" and 62.5 shows as "62.5".
            NumberFormat numberFormat = NumberFormat.getInstance();
            String height = numberFormat.format(LoginController.getHeight());
            etHeight.setText(height);
            String weight = numberFormat.format(LoginController.getWeight());
            etWeight.setText(weight);
            // gender is set directly because the change listener is attached below. check() at
            // this point does not update the field.
            gender = LoginController.getGender();
            // Any stored value other than 1 selects the female button.
            rgUserInfoEditChooseGender.check(gender == 1 ? R.id.rb_user_info_edit_male : R.id.rb_user_info_edit_female);

            // Moves each cursor to the end of its prefilled text so the user can edit or delete
            // from there.
            etAge.setSelection(etAge.getText().length());
            etHeight.setSelection(etHeight.getText().length());
            etWeight.setSelection(etWeight.getText().length());
        }

        rgUserInfoEditChooseGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            @Instrumented
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                VdsAgent.onCheckedChanged(this, group, checkedId);
                LogHelper.i(TAG, "onCheckedChanged checkedId:" + checkedId);
                // Any checked id other than the male button maps to 2. The field then never
                // returns to 0 once a choice is made.
                gender = checkedId == R.id.rb_user_info_edit_male ? 1 : 2;
            }
        });

        chooseImageDialog = new ChooseImageDialog();
        chooseImageDialog.setOnChooseListener(new ChooseImageDialog.onChooseListener() {
            @Override
            public void onTopClick() {
                // The dialog's top option opens the camera and the bottom option opens the
                // gallery. Both results come back through onActivityResult into cropManager.
                cropManager.pickFromCamera();
            }

            @Override
            public void onBottomClick() {
                cropManager.pickFromGallery();
            }
        });

        rlAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // 选择图片
                if (chooseImageDialog != null) {
                    // Repeated taps while the dialog is showing do not add it a second time.
                    if (!chooseImageDialog.isAdded()) {
                        chooseImageDialog.show(getSupportFragmentManager(),
                                ChooseImageDialog.class.getSimpleName());
                    }
                }
            }
        });
    }

    /**
     * The local crop file takes priority over the remote URL. That file exists once a crop has
     * been saved to the avatar path.
     */
    private void handleAvatar() {
        File f = new File(LoginController.getAvatarLocalPath());
        if (f.exists()) {
            ImageManager.loadFile(this, f, ivAvatar);
        } else {
            ImageManager.load(this, LoginController.getAvatar(), ivAvatar);
        }
    }

    /**
     * 检查是否非法
     *
     * @param age    age
     * @param height height
     * @param weight weight
     * @return 返回值: 是否非法
     */
    private boolean checkInfoIsIllegal(String age, String height, String weight) {
        // No gender chosen yet. This can only happen for a new user who has not tapped a button.
        if (gender <= 0) {
            ToastManager.show(this, "我们将基于您的信息，计算运动中消耗的热量");
            return true;
        }

        //年龄约束，且不可为小数
        if (ObjectHelper.isIllegal(age) || age.length() > 2 || age.contains(".")
                || Integer.parseInt(age) < 1 || Integer.parseInt(age) > 99) {
            ToastManager.show(this, "请输入1～99岁之间的年龄");
            return true;
        }

        //身高约束
        if (ObjectHelper.isIllegal(height)) {
            ToastManager.show(this, "请输入120～220cm之间的身高");
            return true;
        }

        // Height may have decimals and the bounds are inclusive. "119.9" is rejected and "220" is
        // accepted.
        float iHeight = Float.parseFloat(height);
        if (iHeight < 120 || iHeight > 220) {
            ToastManager.show(this, "请输入120～220cm之间的身高");
            return true;
        }

        //体重约束
        if (ObjectHelper.isIllegal(weight)) {
            ToastManager.show(this, "请输入30～150kg之间的体重");
            return true;
        }

        // Weight bounds are also inclusive floats: "30" passes and "150.1" fails.
        float iWeight = Float.parseFloat(weight);
        if (iWeight < 30 || iWeight > 150) {
            ToastManager.show(this, "请输入30～150kg之间的体重");
            return true;
        }

        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Camera, gallery and crop results are forwarded to cropManager, which ends in onCropFile.
        super.onActivityResult(requestCode, resultCode, data);
        if (cropManager != null) {
            cropManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public int getRootLayout() {
        return R.layout.activity_user_info_edit;
    }

    /**
     * The back key never closes this screen, for new and returning users alike.
     */
    @Override
    public void onBackPressed() {
        // 屏蔽返回键
    }
}
