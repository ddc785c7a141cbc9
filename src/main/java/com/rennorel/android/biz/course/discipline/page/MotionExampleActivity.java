/*
 * Shows the demonstration page for one motion, using a MotionModel that start() packs into the
 * launching intent under "data" and initData reads back. showContent puts the model's name in the
 * title bar, plays its video through VideoViewManager and shows its description. A seek bar
 * chooses a quota, starting at 10: while dragging, the number label slides to follow the thumb; on
 * release, the start button text and the model's timing fields are rewritten. Tapping start hands
 * that mutated model to CourseService.
 */
package com.rennorel.android.biz.course.discipline.page;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.Nullable;

import com.rennorel.android.R;
import com.rennorel.android.biz.course.discipline.CourseService;
import com.rennorel.android.biz.course.model.MotionModel;
import com.rennorel.android.core.BaseActivity;
import com.rennorel.android.core.LogHelper;
import com.rennorel.android.core.ObjectHelper;
import com.rennorel.android.core.VideoViewManager;

import java.text.MessageFormat;

/**
 * 动作示范页Activity
 */
public class MotionExampleActivity extends BaseActivity {

    private static final String TAG = MotionExampleActivity.class.getSimpleName();

    private TextView tvQuota;
    private SeekBar sbQuota;
    private TextView tvStart;
    private VideoView videoView;
    private TextView tvDetail;

    /**
     * Read from the intent, overwritten by updateStartText, then passed as is to CourseService on
     * click.
     */
    private MotionModel motionModel;

    @Override
    public int getRootLayout() {
        return R.layout.activity_motion_example;
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initTitleBar();

        tvQuota = (TextView) findViewById(R.id.tv_quota);
        sbQuota = (SeekBar) findViewById(R.id.sb_quota);
        tvStart = (TextView) findViewById(R.id.tv_motion_example_start);
        videoView = (VideoView) findViewById(R.id.vv_motion_example);
        tvDetail = (TextView) findViewById(R.id.tv_motion_example_detail);

        sbQuota.setProgress(10);
        // Deferred with post so the seek bar has been laid out and has a measured width; seeding
        // updateStartText with 10 also sets the model's timing fields when the model is already
        // loaded.
        sbQuota.post(new Runnable() {
            @Override
            public void run() {
                updateProgressText(10);
                updateStartText(10);
            }
        });
        sbQuota.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateProgressText(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                LogHelper.i(TAG, "onStopTrackingTouch progress:" + sbQuota.getProgress());
                // The model is updated only when the thumb is released, not on every progress
                // change while dragging.
                updateStartText(seekBar.getProgress());
            }
        });
        tvStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CourseService.getInstance().startCourseWithMotion(motionModel);
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        Intent intent = getIntent();
        motionModel = (MotionModel) intent.getSerializableExtra("data");
        // When ObjectHelper rejects the model, showContent is skipped, so the title, video and
        // description stay unset.
        if (ObjectHelper.isIllegal(motionModel)) {
            return;
        }
        showContent();
    }

    @Override
    public void showContent() {
        super.showContent();
        if (ObjectHelper.isIllegal(motionModel)) {
            return;
        }
        titleBarView.setCenterText(motionModel.motionName);

        VideoViewManager.start(this, videoView, motionModel.video.ossFileId);

        tvDetail.setText(motionModel.description);

    }

    private void updateProgressText(int progress) {
        tvQuota.setText(String.valueOf(progress));
        // Measuring with UNSPECIFIED gives the label's natural width for the text just set.
        int w1 = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h1 = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        tvQuota.measure(w1, h1);
        int tvWidth = tvQuota.getMeasuredWidth();

        int w2 = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h2 = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        tvQuota.measure(w2, h2);
        // The bar's width comes from its last layout pass.
        int sbWidth = sbQuota.getMeasuredWidth();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tvQuota.getLayoutParams();

        // Equals progress / max × (bar width − label width), so at max the label's right edge
        // meets the bar's end; e.g. max 100, bar 600, label 40, progress 10 gives 60 − 4 = 56.
        int actualwidth = (int) ((progress * 1.0 / sbQuota.getMax() * sbWidth) - (progress * 1.0 * tvWidth / sbQuota.getMax()));
        params.leftMargin = actualwidth;
        tvQuota.setLayoutParams(params);
    }

    private void updateStartText(int progress) {
        // MessageFormat groups large numbers, so 1000 would show as "1,000".
        tvStart.setText(MessageFormat.format("俯卧撑 x {0}", progress));

        if (motionModel == null) {
            return;
        }

        // Type 0 treats the quota as a hold time, so the countdown equals it; other types treat it
        // as rounds.
        if (motionModel.motionType == 0) {
            motionModel.holdingTime = progress;
            motionModel.motionCountdown = progress;
        } else {
            motionModel.roundCount = progress;
            // A non-positive round duration falls back to 1; e.g. 2.5 × 3 rounds = 7.5, truncated
            // to 7.
            float roundCountdown = motionModel.oneRoundDuration > 0 ? motionModel.oneRoundDuration : 1;
            motionModel.motionCountdown = (int) (roundCountdown * progress);
        }
    }

    /**
     * The model travels as a Serializable extra, so the page gets a deserialized copy.
     */
    public static void start(Context context, MotionModel motionModel) {
        Intent intent = new Intent(context, MotionExampleActivity.class);
        intent.putExtra("data", motionModel);
        context.startActivity(intent);
    }
}
