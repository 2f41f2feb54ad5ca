/*
 * Watches the accelerometer and calls the listener when any one axis goes past a threshold, with
 * at least a second since the last shake. The page calls onStart and onStop to register and
 * unregister. Each shake also unregisters the helper, so the page has to call onStart again to
 * hear the next one.
 */
package com.velrivik.base.utils;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇检测：加速度超过阈值且距上次触发超过1秒时回调
 */
public class ShakeHelper implements SensorEventListener {
    /**
     * Compared against each axis on its own, in m/s². Gravity alone, about 9.8, stays below it, so
     * a device lying still does not trigger.
     */
    private static final float SHAKE_THRESHOLD = 15f;
    private static final long SHAKE_INTERVAL = 1000;

    private final SensorManager sensorManager;
    private OnShakeHelperListener listener;
    private long lastShakeTime;

    public ShakeHelper(Activity activity) {
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setOnShakeHelperListener(OnShakeHelperListener listener) {
        this.listener = listener;
    }

    public void onStart() {
        if (sensorManager != null) {
            // On a device with no accelerometer nothing is registered, and the listener is simply
            // never called.
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (sensor != null) {
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
            }
        }
    }

    public void onStop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        long now = System.currentTimeMillis();
        // Example: a reading of x=16, y=2, z=9 passes on x alone, but only if more than 1000 ms
        // have passed since the last accepted shake.
        if ((Math.abs(x) > SHAKE_THRESHOLD || Math.abs(y) > SHAKE_THRESHOLD || Math.abs(z) > SHAKE_THRESHOLD)
                && now - lastShakeTime > SHAKE_INTERVAL) {
            // Stamped before the listener runs, so events already queued within the next second
            // are ignored.
            lastShakeTime = now;
            //一次摇动只处理一次，处理完由页面重新onStart
            onStop();
            if (listener != null) {
                listener.onShake();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface OnShakeHelperListener {
        void onShake();
    }
}
