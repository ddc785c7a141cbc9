/*
 * Builds a shareable training-report image and lets the user change its background, restore it, or
 * save it to the gallery. A launcher puts a report model and a calorie-histogram JSON string into
 * the intent. initData reads them, sets up cropping and calls buildShareView, which inflates an
 * off-screen share layout, fills it from the report and, after a delay, renders it to a bitmap for
 * the preview. A camera or gallery pick goes through the chooser dialog to the crop manager, and
 * its result file triggers a rebuild with that background. The first build's bitmap is kept as the
 * default, so the recover button can return to it without rebuilding.
 */
package com.rennorel.android.biz.course.discipline.page;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.rennorel.android.BizApplication;
import com.rennorel.android.R;
import com.rennorel.android.biz.course.model.ReportModel;
import com.rennorel.android.biz.course.view.HistogramView;
import com.rennorel.android.biz.login.LoginController;
import com.rennorel.android.common.CommonFactory;
import com.rennorel.android.core.BaseActivity;
import com.rennorel.android.core.DateHelper;
import com.rennorel.android.core.FileManager;
import com.rennorel.android.core.GsonManager;
import com.rennorel.android.core.ImageManager;
import com.rennorel.android.core.LogHelper;
import com.rennorel.android.core.SavePicUtils;
import com.rennorel.android.core.ToastManager;
import com.rennorel.android.core.UIHandler;
import com.rennorel.android.thirdparty.crop.CropManager;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.List;
import java.util.Random;

/**
 * Screen holding the preview, the two background buttons and the share row. Its fields carry the
 * current and default bitmaps, plus flags for the background source and image-load state.
 */
public class ShareCourseReportActivity extends BaseActivity {

    /**
     * Log tag.
     */
    private static final String TAG = ShareCourseReportActivity.class.getSimpleName();

    /**
     * 训练报告关键字.
     */
    private static final String COURSE_REPORT_INFO = "course_report_info";

    /**
     * 卡路里数据的json关键字.
     */
    private static final String COURSE_KCAL_INFO = "course_kcal_info";

    /**
     * 分享视图.
     */
    private ImageView ivShareContent;

    /**
     * 背景图:动态背景图片/原始背景图片/自定义背景图片.
     */
    private ImageView ivShareBg;

    /**
     * 恢复按钮.
     */
    private TextView tvRecover;

    /**
     * 换背景按钮.
     */
    private TextView tvChangebg;

    /**
     * 保存图片.
     */
    private LinearLayout llShareSaveImg;

    /**
     * 微信按钮.
     */
    private LinearLayout llShareWechat;

    /**
     * 朋友圈.
     */
    private LinearLayout llShareMoments;

    /**
     * 内容.
     */
    private Bitmap shareBitmap;

    /**
     * Bitmap from the build that used the original background. It is kept apart so recover can
     * bring it back while shareBitmap points at a custom-background render.
     */
    private Bitmap defShareBitmap;

    /**
     * 报告内容.
     */
    private ReportModel reportModel;

    /**
     * 训练报告里的卡路里消耗数据.
     */
    private String kcalBarData = "";

    /**
     * 数字加粗.
     */
    private Typeface typeface;

    /**
     * 背景资源图.
     */
    private int bgImagesResId;

    /**
     * 更换裁剪.
     * 裁剪.
     */
    private CropManager cropManager;

    /**
     * 当前分享内容背景图是否是原图.
     */
    private boolean isCurShareBgOrigin = true;

    /**
     * 头像加载完成.
     */
    private boolean isAvatarReady = false;

    /**
     * 选择照片.
     */
    private ChooseImageDialog chooseImageDialog;

    /**
     * 大背景加载完成.
     */
    private boolean isBgReady = false;

    /**
     * 二维码加载完成.
     */
    private boolean isQRCodeReady = false;

    private Random random = new Random();

    @Override
    public int getRootLayout() {
        return R.layout.activity_share_course_report;
    }

    /**
     * Binds the preview and action views and wires their clicks. The chooser callbacks call
     * cropManager, which is only created in initData, so they depend on that having run first.
     */
    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initTitleBar();
        titleBarView.setCenterText("分享训练报告");
        titleBarView.setLeftImage(R.drawable.icon_title_bar_left_close);

        ivShareContent = findViewById(R.id.iv_share_content);
        ivShareBg = findViewById(R.id.iv_share_coursebg);
        tvRecover = findViewById(R.id.tv_share_recover);
        tvChangebg = findViewById(R.id.tv_share_changebg);
        llShareSaveImg = findViewById(R.id.ll_share_saveimg);
        llShareWechat = findViewById(R.id.ll_share_wechat);
        llShareMoments = findViewById(R.id.ll_share_moments);

        // Bold digit font from assets, applied to the numeric fields of the share layout on every
        // build.
        typeface = Typeface.createFromAsset(getAssets(), "DIN_Alternate_Bold.ttf");

        chooseImageDialog = new ChooseImageDialog();
        chooseImageDialog.setOnChooseListener(new ChooseImageDialog.onChooseListener() {
            @Override
            public void onTopClick() {
                cropManager.pickFromCamera();
            }

            @Override
            public void onBottomClick() {
                cropManager.pickFromGallery();
            }
        });

        tvRecover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only after a custom background was applied. It swaps back to the default
                // render instead of rebuilding, so the original background is not loaded again.
                if (!isCurShareBgOrigin) {
                    if (shareBitmap != null && !shareBitmap.isRecycled()) {
                        shareBitmap = null;
                    }
                    shareBitmap = defShareBitmap;
                    isCurShareBgOrigin = true;
                    ivShareContent.setImageBitmap(shareBitmap);
                }
            }
        });
        tvChangebg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isAdded check stops a second tap from showing the dialog fragment while it
                // is already attached.
                if (chooseImageDialog != null && !chooseImageDialog.isAdded()) {
                    chooseImageDialog.show(getSupportFragmentManager(), ChooseImageDialog.class.getSimpleName());
                }
            }
        });

        llShareSaveImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveImage();
            }
        });
        llShareWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareBitmap != null) {
                }
            }
        });
        llShareMoments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareBitmap != null) {
                }
            }
        });
    }

    /**
     * 获取课程背景图本地路径.
     */
    public static String getCourseBackgroundLocalPath() {
        // Fixed path under the app's external files "share" folder, so every crop overwrites the
        // same course_bg.jpg.
        return FileManager.getExternalFilesDir(BizApplication.getInstance(),
                "share") + File.separator + "course_bg.jpg";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards camera, gallery and crop results to the crop manager, which reports the final
        // file through its crop listener.
        cropManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void initData() {
        super.initData();
        cropManager = new CropManager(this);
        // Ratio and output path are set before any pick, so every cropped result lands at the
        // fixed background path.
        cropManager.setRatio("3,4");
        cropManager.setSaveFilePath(getCourseBackgroundLocalPath());
        cropManager.setCropListener(new CropManager.CropListener() {
            @Override
            public void onCropFile(final String realPath) {
                LogHelper.i(TAG, "onCropFile " + realPath);
                // The result is posted to the UI handler so that inflation and view updates in
                // buildShareView run on the main thread.
                UIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // false marks a custom background: the render replaces shareBitmap but
                        // leaves defShareBitmap as it was.
                        buildShareView(false, new File(realPath));
                    }
                });
            }
        });

        // The report is read back as the Serializable extra written by start. The kcal string may
        // be null or empty, which buildShareView treats as having no chart.
        reportModel = (ReportModel) getIntent().
                getSerializableExtra(COURSE_REPORT_INFO);
        kcalBarData = getIntent().getStringExtra(COURSE_KCAL_INFO);

        if (reportModel.courseImg != null) {
            // A blurred course image fills the page background behind the preview.
            ImageManager.loadBlur(this, reportModel.courseImg.url, ivShareBg);
        }
        // The first build uses the original background and so sets the default bitmap.
        buildShareView(true, null);
    }

    /**
     * Inflates a fresh share layout on each call, fills it from reportModel and the histogram
     * JSON, and schedules the bitmap capture. isOrigin decides whether the result becomes the
     * default render or a custom one.
     */
    private void buildShareView(boolean isOrigin, File file) {
        if (reportModel == null) {
            return;
        }

        if (shareBitmap != null && !shareBitmap.isRecycled()) {
            shareBitmap = null;
        }
        // Load flags are reset for each build and set again by the QR and avatar load callbacks.
        isAvatarReady = false;
        isBgReady = false;
        isQRCodeReady = false;

        // Inflated without a parent, so it is never attached to the window; it exists only to be
        // drawn into a bitmap.
        View viewShare = LayoutInflater.from(this).inflate(R.layout.layout_share_content, null);

        ImageView ivShareCourseBg = viewShare.findViewById(R.id.iv_share_course_bg);
        TextView tvShareUsername = viewShare.findViewById(R.id.tv_share_username);
        TextView tvShareDate = viewShare.findViewById(R.id.tv_share_date);
        CircleImageView ivShareAvatar = viewShare.findViewById(R.id.iv_share_avatar);
        ImageView ivQrcode = viewShare.findViewById(R.id.iv_share_qrcode);
        TextView tvShareCourseName = viewShare.findViewById(R.id.tv_share_course_name);
        TextView tvShareScore = viewShare.findViewById(R.id.tv_share_score);
        tvShareScore.setTypeface(typeface);
        TextView tvShareMotionCount = viewShare.findViewById(R.id.tv_share_motion_count);
        tvShareMotionCount.setTypeface(typeface);
        TextView tvShareMotionDuration = viewShare.findViewById(R.id.tv_share_motion_duration);
        tvShareMotionDuration.setTypeface(typeface);
        TextView tvShareKcal = viewShare.findViewById(R.id.tv_share_kcal);
        tvShareKcal.setTypeface(typeface);
        LinearLayout llShareSummary1 = viewShare.findViewById(R.id.ll_share_summary1);
        LinearLayout llShareSummary2 = viewShare.findViewById(R.id.ll_share_summary2);
        LinearLayout llShareSummary3 = viewShare.findViewById(R.id.ll_share_summary3);
        TextView tvShareSummary1 = viewShare.findViewById(R.id.tv_share_summary1);
        TextView tvShareSummary3 = viewShare.findViewById(R.id.tv_share_summary3);
        TextView tvShareSummary1Date = viewShare.findViewById(R.id.tv_share_summary1_date);
        TextView tvShareSummary2Count = viewShare.findViewById(R.id.tv_share_summary2_count);
        HistogramView hvConsumeSpeed = viewShare.findViewById(R.id.hv_share_consume_speed);
        LinearLayout llNoBar = viewShare.findViewById(R.id.ll_share_nobar);

        // 用户名
        tvShareUsername.setText(LoginController.getUserName());
        // 时间
        tvShareDate.setText(DateHelper.getStringDateByTimestamp(reportModel.ts, "yyyy-MM-dd HH:mm"));
        // 数据
        int day = reportModel.dateSeq + 1;
        // day is dateSeq + 1, so a dateSeq of 0 shows as 第1天. With no schedule name, only the
        // course name and two spaces are shown.
        if (TextUtils.isEmpty(reportModel.scheduleName)) {
            tvShareCourseName.setText(reportModel.courseName + "  ");
        } else {
            tvShareCourseName.setText(reportModel.courseName + "  " + reportModel.scheduleName + "  第" + day + "天");
        }

        // The score is rounded up: 87.2 shows as 88.
        tvShareScore.setText(String.valueOf((int) Math.ceil(reportModel.courseScore)));
        // A null motion list counts as 0 motions.
        int motionCount = reportModel.motionReportList == null ? 0 : reportModel.motionReportList.size();
        tvShareMotionCount.setText(String.valueOf(motionCount));
        int duration = (int) reportModel.courseCompleteTime;
        int minute = duration / 60;
        int sec = duration % 60;
        // Leftover seconds become tenths of a minute, rounded up. For 125 s: minute 2, sec 5,
        // floatSec 0.83, shown as 2.1.
        float floatSec = sec * 10f / 60f;

        // Capping at 9 keeps a single digit. 54 s gives 9.0 and 59 s gives 9.83, and both show as
        // .9, never .10.
        tvShareMotionDuration.setText(minute + "." + (floatSec >= 9 ? 9 : (int) Math.ceil(floatSec)));
        // Calories are rounded to the nearest whole number: 45.5 shows as 46.
        tvShareKcal.setText(String.valueOf(Math.round(reportModel.caloriesConsumed)));

        String coachName = reportModel.coachName;
        // The coach line is hidden for experience courses, or when either the coach name or the
        // schedule name is empty.
        if (reportModel.isExperienceCourse || TextUtils.isEmpty(coachName) || TextUtils.isEmpty(reportModel.scheduleName)) { // 针对课程
            llShareSummary1.setVisibility(View.GONE);
        } else {
            llShareSummary1.setVisibility(View.VISIBLE);
            tvShareSummary1.setText(String.format("· 这是%s教练为我定制训练的  ", coachName));
            tvShareSummary1Date.setText(String.format("第%d天", day));
        }

        // The touch-count line needs at least 15 touches: 14 hides it, and 15 shows "15次".
        if (reportModel.counterFloaterTouch < 15) {
            llShareSummary2.setVisibility(View.GONE);
        } else {
            llShareSummary2.setVisibility(View.VISIBLE);
            tvShareSummary2Count.setText(String.format("%d次", reportModel.counterFloaterTouch));
        }

        // The excellent-motion line appears only when the report names a motion.
        if (!TextUtils.isEmpty(reportModel.excellentMotion)) {
            llShareSummary3.setVisibility(View.VISIBLE);
            tvShareSummary3.setText(String.format("· 训练中%s被识别为  ", reportModel.excellentMotion));
        } else {
            llShareSummary3.setVisibility(View.GONE);
        }

        // 需要加载背景图
        if (isOrigin) {
            // The original background comes from the bgImagesResId resource. A custom one is
            // loaded only if the cropped file exists; otherwise the layout's own background stays.
            ivShareCourseBg.setImageResource(bgImagesResId);
        } else if (file != null && file.exists()) {
            ImageManager.loadFile(this, file, ivShareCourseBg);
        }
        // 二维码
        if (reportModel.downLoadQRImage != null) {
            // The QR image is fetched only when the report carries one, with its URL built through
            // CommonFactory.
            ImageManager.load(this, CommonFactory.buildImageUrl(reportModel.downLoadQRImage), ivQrcode, new ImageManager.onLoadListener() {
                @Override
                public void onReady() {
                    isQRCodeReady = true;
                    LogHelper.i("WRTAG", "ivQRCode onReady");
                }
            });
        }
        // The avatar is always requested, using the logged-in user's avatar address.
        ImageManager.load(this, LoginController.getAvatar(), ivShareAvatar, new ImageManager.onLoadListener() {
            @Override
            public void onReady() {
                isAvatarReady = true;
                LogHelper.i("WRTAG", "ivAvatar onReady");
            }
        });

        // The chart shows only when the JSON parses to a histogram with a calorie list. A null or
        // empty string, a failed parse or a null list shows the no-bar layout, and INVISIBLE keeps
        // the chart's space.
        if (!TextUtils.isEmpty(kcalBarData)) {
            HistogramView.CalorieHistogram calorieHistogram = GsonManager.fromJson(kcalBarData, HistogramView.CalorieHistogram.class);
            if (calorieHistogram == null || calorieHistogram.calories == null) {
                hvConsumeSpeed.setVisibility(View.INVISIBLE);
                llNoBar.setVisibility(View.VISIBLE);
            } else {
                // Needs at least 20 points: 19 points fall back to the no-bar layout, while 20
                // draw the chart.
                if (calorieHistogram.calories.size() >= 20) { // 点数过少则不显示图表
                    hvConsumeSpeed.setVisibility(View.VISIBLE);
                    llNoBar.setVisibility(View.GONE);
                    // The course completion time is passed as the chart's time span.
                    hvConsumeSpeed.show(calorieHistogram, (float) reportModel.courseCompleteTime, false);
                } else { // 无数据时显示
                    hvConsumeSpeed.setVisibility(View.INVISIBLE);
                    llNoBar.setVisibility(View.VISIBLE);
                }
            }
        } else {
            hvConsumeSpeed.setVisibility(View.INVISIBLE);
            llNoBar.setVisibility(View.VISIBLE);
        }

        // Capture runs once, 500 ms after the build, drawing the off-screen layout at 375 by 667.
        // The delay leaves the asynchronous image loads started above time to finish.
        UIHandler.postDelayed(500, new Runnable() {
            @Override
            public void run() {
                // Original builds replace defShareBitmap; custom builds change only shareBitmap.
                // Recover therefore returns to the latest original render.
                if (isOrigin) {
                    isCurShareBgOrigin = true;
                    defShareBitmap = SavePicUtils.layout2Bitmap(ShareCourseReportActivity.this, viewShare, 375, 667);
                    shareBitmap = defShareBitmap;
                } else {
                    isCurShareBgOrigin = false;
                    shareBitmap = SavePicUtils.layout2Bitmap(ShareCourseReportActivity.this, viewShare, 375, 667);
                }
                ivShareContent.setImageBitmap(shareBitmap);
            }
        });
    }

    /**
     * 保存图片到本地.
     */
    public void saveImage() {
        // Does nothing until a bitmap exists. Otherwise it asks for storage permission through Acp
        // and writes the current shareBitmap, whichever background it has.
        if (shareBitmap != null && !shareBitmap.isRecycled()) {
            Acp.getInstance(this).request(new AcpOptions.Builder().setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE).build(), new AcpListener() {
                @Override
                public void onGranted() {
                    int save = SavePicUtils.saveImageToGallery(ShareCourseReportActivity.this, shareBitmap);
                    // Only result code 2 shows the success toast; any other code ends without a
                    // message.
                    if (save == 2) {
                        ToastManager.show(ShareCourseReportActivity.this, "保存成功");
                    }
                }

                @Override
                public void onDenied(List<String> permissions) {
                    ToastManager.show(ShareCourseReportActivity.this, "保存失败，未获取到权限！");
                }
            });
        }
    }

    /**
     * Launcher that packs the report and histogram JSON under the keys initData reads, then plays
     * the entry animation that finish mirrors.
     */
    public static void start(Activity context, ReportModel reportModel, String kcalBarData) {
        Intent intent = new Intent(context, ShareCourseReportActivity.class);
        intent.putExtra(ShareCourseReportActivity.COURSE_REPORT_INFO, reportModel);
        intent.putExtra(ShareCourseReportActivity.COURSE_KCAL_INFO, kcalBarData);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.activity_anim_scenic_in, R.anim.bottom_silent);
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation reverses the one start sets for entry.
        overridePendingTransition(R.anim.bottom_silent, R.anim.activity_anim_scenic_out);
    }
}
