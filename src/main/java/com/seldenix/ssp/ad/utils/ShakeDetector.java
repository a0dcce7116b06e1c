/*
 * Turns accelerometer and gyroscope events into one shake callback. Each event refreshes only its
 * own sensor's magnitude, but the check compares both latest values, so one sensor's new reading
 * is judged together with the other's last one. shakeStart and shaken carry the timing between
 * events.
 */
package com.seldenix.ssp.ad.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Listens to the accelerometer and the gyroscope and calls onShake() once, when the acceleration
 * (m/s², gravity included) and the rotation speed (°/s) have both stayed at or above their
 * thresholds for durationMillis.
 */
public class ShakeDetector implements SensorEventListener {
    public interface OnShakeListener {
        void onShake();
    }

    public final OnShakeListener listener;
    public final Context context;
    public final double acceleration;
    public final double rotation;
    public final double durationMillis;

    public double lastAcceleration;
    public double lastRotation;
    /** Sensor time (ns) the thresholds were first passed, -1 while they are not. */
    public long shakeStart = -1;
    public boolean shaken;

    public ShakeDetector(OnShakeListener listener, Context context, double acceleration, double rotation, double durationMillis) {
        this.listener = listener;
        this.context = context;
        this.acceleration = acceleration;
        this.rotation = rotation;
        this.durationMillis = durationMillis;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] v = event.values;
        // Vector length over x, y and z; gyroscope values are in rad/s, so 1 rad/s becomes about
        // 57.3 °/s below.
        double size = Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
        if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            lastRotation = Math.toDegrees(size);
        } else if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            lastAcceleration = size;
        }
        // Values keep updating after the shake, but the callback never fires twice.
        if (shaken) return;
        if (lastAcceleration < acceleration || lastRotation < rotation) {
            // Any event below either threshold restarts the timing, so the duration must be
            // unbroken.
            shakeStart = -1;
        } else if (shakeStart < 0) {
            shakeStart = event.timestamp;
        } else if ((event.timestamp - shakeStart) / 1e6 >= durationMillis) {
            shaken = true;
            listener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
