/*
 * Records sensor samples into the shared SensorBuffer singleton and uploads them once, when
 * recording stops. While the controller is started, start does nothing. beforeProcess stops it
 * once more than trackConfig.sensorMaxLength milliseconds have passed since recording began. stop
 * ends recording and unregisters the listener first, then calls process to post the buffered
 * track, but only if the controller was started. It then clears isStarted, so a second stop
 * uploads nothing.
 */
package com.tallano.location.toolkit.control;

import android.content.Context;

import com.tallano.location.toolkit.sensor.SensorBuffer;
import com.tallano.location.toolkit.device.Logger;
import com.tallano.location.toolkit.device.TrackBuilder;
import com.tallano.location.toolkit.device.UrlBuilder;
import com.tallano.location.toolkit.model.Config;
import com.tallano.location.toolkit.model.LocationTrack;
import com.tallano.location.toolkit.task.HttpTask;

public class SensorController extends BaseController implements Controller {
    private SensorBuffer sensorBuffer;
    /**
     * Stays 0 until recording starts. Before any start, isSensorTimeout therefore compares the
     * full current epoch time against sensorMaxLength.
     */
    private long lastStartTime = 0;
    private Context context;

    public SensorController(Context context, int frequency) {
        this.context = context;
        sensorBuffer = SensorBuffer.getInstance();
        sensorBuffer.init(context, frequency);
    }

    private boolean isSensorTimeout() {
        // Example: with sensorMaxLength 60000, a call 60001 ms after startRecording reports a
        // timeout.
        if (System.currentTimeMillis() - lastStartTime > trackConfig.sensorMaxLength) {
            return true;
        }
        return false;
    }


    @Override
    public void beforeProcess() {
        if (isSensorTimeout())
            stop();
    }

    @Override
    public void start(int interval, int timeout, Config config) {
        Logger.e("CONTROL_SERVICE", "startSensor: ");
        if (isStarted)
            return;
        // A null config is replaced by defaults here, but super.start still receives the original
        // argument, which may be null.
        trackConfig = config == null ? new Config() : config;
        // Recording and the start timestamp are set before the base start runs.
        startRecording();
        super.start(interval, timeout, config);
        isStarted = true;
    }

    private void startRecording() {
        sensorBuffer.registerListener();
        sensorBuffer.startRecord();
        lastStartTime = System.currentTimeMillis();
    }

    @Override
    public void stop() {
        Logger.e("CONTROL_SERVICE", "stopSensor: ");
        if (sensorBuffer != null) {
            sensorBuffer.stopRecord();
            sensorBuffer.unRegisterListener();
        }
        // The upload happens only from the started state. This stops a repeated stop, or onDestroy
        // after a stop, from posting again.
        if (isStarted)
            process();
        super.stop();
        isStarted=false;
    }

    @Override
    public void onDestroy() {
        stop();
    }

    @Override
    public void process() {
        if (sensorBuffer == null)
            return;
        LocationTrack locationTrack = TrackBuilder.getSensorTrack(appConfig, sensorBuffer, "4.2.0");
        Logger.e("DATASET", "Sensor: " + locationTrack.toJsonString());
        // Nothing is sent when there is no sensor data, or when the first entry has no values.
        if (locationTrack.sensorDatas == null || locationTrack.sensorDatas.size() <= 0 || locationTrack.sensorDatas.get(0).values == null || locationTrack.sensorDatas.get(0).values.size() <= 0) {
            return;
        }
        // The listener is null, so the upload's result is ignored.
        HttpTask task = new HttpTask(trackConfig.httpTimeout, appConfig.userAgent, "POST", UrlBuilder.getTraceUrl(context, trackConfig.traceUrl) + "?access_key=" + appConfig.apiKey, locationTrack.toJsonString(), false, null);
        task.execute();
    }
}
