/*
 * Checks that setUsingSensor controls whether accelerometer values are posted. sensorDataPosted
 * adds a shadow accelerometer, runs a mode-0 client on two access points until it has a location,
 * and asserts that a sensor listener is registered only when the option is on. It then sends two
 * events, destroys the client, and gathers every "sensorDatas" element from all trace bodies. One
 * test expects both events with their values in order; the other expects none, but still requires
 * some trace to have been posted.
 */
package com.tallano.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.tallano.location.stubs.PositioningServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** setUsingSensor: recorded accelerometer values reach the trace path (posted when the client is destroyed). */
public class SensorJobTest extends SdkTestBase {

    /** Runs a located client, feeds two accelerometer events, destroys it; returns the trace bodies with sensor data. */
    private JSONArray sensorDataPosted(boolean usingSensor) throws Exception {
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(accelerometer);
        setWifi("02:00:00:00:00:03", "02:00:00:00:00:04");
        WzLocationClientOption option = option(0);
        option.setUsingSensor(usingSensor);
        Recorder recorder = new Recorder();
        WzLocationClient client = newClient(option, recorder);
        client.startLocation();
        assertTrue(waitFor(() -> !recorder.locations.isEmpty(), 10000));
        // With the option off the timeout is 0, so waitFor makes a single check without idling and
        // this asserts that no listener is registered at that moment. With it on, the wait may
        // take up to 3 s.
        assertEquals(usingSensor, waitFor(() -> !shadowOf(sm).getListeners().isEmpty(), usingSensor ? 3000 : 0));
        // The events are sent in this order, so the test expects the first posted entry to be
        // {0.5, 9.8, 0.1} and the second to have 0.2 as its third value.
        for (float[] values : new float[][] {{0.5f, 9.8f, 0.1f}, {0.6f, 9.7f, 0.2f}}) {
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(values).setTimestamp(System.nanoTime()).build());
        }
        client.onDestroy();
        // The result of this wait is ignored. With the option off it runs the full 5 s and the
        // collected array stays empty.
        waitFor(() -> server.requests(PositioningServer.TRACE).stream().anyMatch(b -> b.contains("sensorDatas")), 5000);
        JSONArray found = new JSONArray();
        for (String body : server.requests(PositioningServer.TRACE)) {
            JSONArray data = new JSONObject(body).optJSONArray("sensorDatas");
            // Bodies without the key give null and add nothing.
            for (int i = 0; data != null && i < data.length(); i++) {
                found.put(data.get(i));
            }
        }
        return found;
    }

    @Test
    public void sensorValuesReachTheServer() throws Exception {
        JSONArray data = sensorDataPosted(true);
        // Exactly one entry per sent event, so a repeated or dropped event fails here.
        assertEquals(2, data.length());
        JSONObject first = data.getJSONObject(0);
        assertEquals(Sensor.TYPE_ACCELEROMETER, first.getInt("type"));
        JSONArray values = first.getJSONArray("values");
        assertEquals(0.5, values.getDouble(0), 1e-5);
        assertEquals(9.8, values.getDouble(1), 1e-5);
        assertEquals(0.1, values.getDouble(2), 1e-5);
        assertEquals(0.2, data.getJSONObject(1).getJSONArray("values").getDouble(2), 1e-5);
    }

    @Test
    public void nothingIsSentWithTheOptionOff() throws Exception {
        assertEquals(0, sensorDataPosted(false).length());
        assertFalse(server.requests(PositioningServer.TRACE).isEmpty()); // the location job ran
    }
}
