package com.tormedex.view;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer between start() and stop() and tells its ShakeListener when the phone
 * is shaken: a change of speed above SHAKE_THRESHOLD between two readings at least 100 ms apart.
 */
public class ShakeDetector implements SensorEventListener {
    /**
     * Compared with the scaled speed below, not with raw m/s².
     */
    private static final int SHAKE_THRESHOLD = 2000;
    private final SensorManager sensorManager;
    private ShakeListener shakeListener;
    private long lastTime;
    private float lastX, lastY, lastZ;

    public ShakeDetector(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setOnShakeListener(ShakeListener listener) {
        shakeListener = listener;
    }

    public void start() {
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            // Resetting lastTime makes the first reading after start() only a baseline, so it
            // cannot fire a shake.
            lastTime = 0;
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stop() {
        if (sensorManager != null) {
            // Unregisters this listener from every sensor it was registered for.
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long now = System.currentTimeMillis();
        // The accelerometer's values[0..2] are x, y and z.
        float x = event.values[0], y = event.values[1], z = event.values[2];
        if (lastTime == 0) {
            lastTime = now;
        } else if (now - lastTime >= 100) {
            // The three axes are summed before differencing. A change of 24 over 100 ms gives 24 /
            // 100 * 10000 = 2400, which is above 2000, so onShake fires.
            float speed = Math.abs(x + y + z - lastX - lastY - lastZ) / (now - lastTime) * 10000;
            lastTime = now;
            if (speed > SHAKE_THRESHOLD && shakeListener != null) {
                shakeListener.onShake();
            }
        }
        lastX = x;
        lastY = y;
        lastZ = z;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
