/*
 * Process-wide buffer of accelerometer, gyroscope and magnetometer samples. Call init first and
 * then registerListener; events then arrive continuously but are stored only between startRecord
 * and stopRecord. Samples accumulate until resetList, getSensorData hands out snapshot copies, and
 * the instance's monitor guards the list.
 */
package com.tallano.location.toolkit.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.tallano.location.toolkit.model.Config;
import com.tallano.location.toolkit.model.SensorData;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录加速度计、陀螺仪和磁力计的采样
 */
public class SensorBuffer implements SensorEventListener {
    private static final SensorBuffer instance = new SensorBuffer();
    private static final int[] SENSOR_TYPES = {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE,
            Sensor.TYPE_MAGNETIC_FIELD};

    private SensorManager sensorManager;
    /** 采样频率，次/秒 */
    private int frequency = 20;
    /**
     * Volatile so that flag changes made on any thread are seen by the sensor callback thread.
     */
    private volatile boolean recording = false;
    private final List<SensorData> sensorData = new ArrayList<SensorData>();

    public static SensorBuffer getInstance() {
        return instance;
    }

    public void init(Context context, int frequency) {
        sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        this.frequency = Config.getValidValue(frequency, Config.MIN_FREQUENCY, Config.MAX_FREQUENCY);
    }

    public void registerListener() {
        for (int type : SENSOR_TYPES) {
            Sensor sensor = sensorManager.getDefaultSensor(type);
            if (sensor != null) {
                // The period is given in microseconds: 20 samples per second gives 1000000 / 20 =
                // 50000. Sensors the device lacks are skipped.
                sensorManager.registerListener(this, sensor, 1000000 / frequency);
            }
        }
    }

    public void unRegisterListener() {
        // Unregisters all three sensors at once; samples already recorded are kept.
        sensorManager.unregisterListener(this);
    }

    public void startRecord() {
        recording = true;
    }

    public void stopRecord() {
        recording = false;
    }

    /**
     * Returns a shallow copy, so callers can iterate over it while new samples keep arriving.
     */
    public synchronized List<SensorData> getSensorData() {
        return new ArrayList<SensorData>(sensorData);
    }

    public synchronized void resetList() {
        sensorData.clear();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (!recording) {
            return;
        }
        SensorData data = new SensorData();
        data.type = event.sensor.getType();
        // Uses wall-clock milliseconds, not the event's own timestamp.
        data.timestamp = System.currentTimeMillis();
        for (float value : event.values) {
            data.values.add(value);
        }
        synchronized (this) {
            sensorData.add(data);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
