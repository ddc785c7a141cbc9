/*
 * Turns accelerometer readings into one of four orientation codes held in a static field, so all
 * instances share it and getDirection reads it without an instance. start registers the listener
 * once and stop unregisters it. The hasStarted flag makes repeated calls of either do nothing.
 */
package com.rennorel.android.skeleton.sensetime;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 通过重力传感器判断设备朝向（商汤 demo）：
 * 0 - 逆时针 90°，1 - 正常竖屏，2 - 顺时针 90°，3 - 倒置
 */
public class Accelerometer {

    public static final int DEG0 = 0;
    public static final int DEG90 = 1;
    public static final int DEG180 = 2;
    public static final int DEG270 = 3;

    /**
     * Reset to DEG90 on each start and kept until a decisive reading arrives.
     */
    private static int rotation = DEG90;

    private final SensorManager sensorManager;
    private boolean hasStarted = false;

    private final SensorEventListener accListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
                return;
            }
            float x = event.values[0];
            float y = event.values[1];
            // A reading decides only when gravity along x or y exceeds 3 m/s², so a device lying
            // nearly flat keeps its last value. The larger axis wins: x = -8, y = 2 gives DEG180;
            // x = 1, y = 9.5 gives DEG90.
            if (Math.abs(x) > 3 || Math.abs(y) > 3) {
                if (Math.abs(x) > Math.abs(y)) {
                    rotation = x > 0 ? DEG0 : DEG180;
                } else {
                    rotation = y > 0 ? DEG90 : DEG270;
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public Accelerometer(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void start() {
        if (hasStarted || sensorManager == null) {
            return;
        }
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // With no accelerometer, start does nothing and rotation keeps its earlier value.
        if (sensor == null) {
            return;
        }
        hasStarted = true;
        rotation = DEG90;
        sensorManager.registerListener(accListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void stop() {
        if (!hasStarted || sensorManager == null) {
            return;
        }
        hasStarted = false;
        sensorManager.unregisterListener(accListener);
    }

    public static int getDirection() {
        return rotation;
    }
}
