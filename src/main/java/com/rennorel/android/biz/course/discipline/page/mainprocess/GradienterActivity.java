/*
 * Runs a phone-levelling screen. The window is locked to the current motion's orientation and kept
 * awake. The accelerometer is listened to only between onResume and onPause. Each reading becomes
 * a tilt angle that drives the line view, the degree label and the tip text. Staying within the
 * allowed tilt for the hold time in a row completes the step and notifies the course service. The
 * close button or back aborts instead. The shared completed flag lets only the first of completion
 * or abort take effect and silences any later sensor readings.
 */
package com.rennorel.android.biz.course.discipline.page.mainprocess;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.rennorel.android.R;
import com.rennorel.android.biz.course.discipline.CourseService;
import com.rennorel.android.biz.course.view.GradienterLineView;
import com.rennorel.android.core.BaseActivity;
import com.rennorel.android.core.LogHelper;

/**
 * 摆放手机（水平仪）页：根据重力传感器计算手机偏离竖直面的角度，
 * 在允许范围内保持 2 秒即摆放完成（CourseService.puttingPatternAdjustingCompleted），返回则放弃训练
 */
public class GradienterActivity extends BaseActivity implements SensorEventListener {

    private static final String TAG = "GradienterActivity";

    // 允许的偏离竖直面的角度
    public static final float MAX_TILT_DEGREE = 15f;
    // 保持在范围内的时长
    private static final long HOLD_DURATION_MS = 2000L;

    private SensorManager sensorManager;
    private GradienterLineView gradienterLineView;
    private TextView tvAngle;
    private TextView tvTips;
    /**
     * Start time of the current in-range run, or 0 when the last reading was out of range or the
     * run was reset.
     */
    private long inRangeSince = 0;
    private boolean completed = false;

    @Override
    public int getRootLayout() {
        return R.layout.activity_gradienter;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Orientation and keep-screen-on are applied before super.onCreate, so the screen stays
        // awake while the user steps back from the phone.
        setRequestedOrientation(CourseService.getInstance().isCurrentMotionPortrait()
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        gradienterLineView = findViewById(R.id.glv_gradienter);
        tvAngle = findViewById(R.id.tv_gradienter_angle);
        tvTips = findViewById(R.id.tv_gradienter_tips);
        findViewById(R.id.iv_gradienter_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                abort();
            }
        });
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (sensorManager != null) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (sensor != null) {
                // If the device has no accelerometer, nothing is registered and the tilt never
                // updates, so only close or back leaves this page.
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        // Resetting the hold start stops paused time from counting. Example: in range at t=1000,
        // paused for 5 s, then the first reading after resume would otherwise see 5000 ms elapsed
        // and complete at once.
        inRangeSince = 0;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }
        float tilt = tiltFromVertical(event.values[0], event.values[1], event.values[2]);
        onTiltChanged(tilt, System.currentTimeMillis());
    }

    /**
     * 手机屏幕所在平面与竖直方向的夹角（度），立放时为 0，平放时为 90
     */
    public static float tiltFromVertical(float x, float y, float z) {
        // Gravity split into in-screen and through-screen parts. Upright (0, 9.8, 0) gives
        // atan2(0, 9.8) = 0°. Flat (0, 0, 9.8) gives 90°. Leaning 20° back or forward gives 20°,
        // because abs(z) makes the result range 0–90 either way.
        double inPlane = Math.sqrt(x * x + y * y);
        // An all-zero reading would give atan2(0, 0) = 0 and look perfectly upright, so it is
        // forced to 90 and counts as out of range.
        if (inPlane == 0 && z == 0) {
            return 90f;
        }
        return (float) Math.toDegrees(Math.atan2(Math.abs(z), inPlane));
    }

    private void onTiltChanged(float tilt, long now) {
        if (completed) {
            return;
        }
        gradienterLineView.setAngle(tilt);
        tvAngle.setText(Math.round(tilt) + "°");
        // The bound is inclusive, so a tilt of exactly 15.0 counts as held.
        if (tilt <= MAX_TILT_DEGREE) {
            tvTips.setText(R.string.gradienter_tips_hold);
            // The first in-range reading only starts the clock, and completion needs a later
            // reading at least 2000 ms after it. Example: in range at 1000, 2500 and 3000
            // completes at 3000. An out-of-range reading at 2500 would restart the count.
            if (inRangeSince == 0) {
                inRangeSince = now;
            } else if (now - inRangeSince >= HOLD_DURATION_MS) {
                complete();
            }
        } else {
            tvTips.setText(R.string.gradienter_tips_adjust);
            inRangeSince = 0;
        }
    }

    private void complete() {
        // Set first, so sensor events already queued return early in onTiltChanged and a later
        // abort does nothing.
        completed = true;
        LogHelper.i(TAG, "puttingPatternAdjustingCompleted");
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        // The activity is finished before the course service is told the step completed.
        finish();
        CourseService.getInstance().puttingPatternAdjustingCompleted();
    }

    private void abort() {
        if (completed) {
            return;
        }
        completed = true;
        LogHelper.i(TAG, "puttingPatternAbort");
        finish();
        CourseService.getInstance().puttingPatternAbort(true);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back always goes through abort and its service notification
        // rather than a plain finish.
        abort();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
