/*
 * Robolectric tests of INDOORS_BE mode built on SdkTestBase. startIndoors turns on the shadow
 * Bluetooth adapter, sets Wi-Fi and a cell, and starts a client that feeds a Recorder. The first
 * test waits for the client to register a BLE scan callback, feeds it two beacon results every 500
 * ms until a location arrives, then checks the source, the coordinates, and that the posted track
 * carries only beacons. The second test sends no beacons and expects error 1002 with no location.
 */
package com.tallano.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import com.tallano.location.stubs.PositioningServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Indoor location from BLE beacons (INDOORS_BE): the stub answers from the beacons only. */
public class BluetoothJobTest extends SdkTestBase {

    /**
     * Turns the adapter on before the client starts, so the job finds Bluetooth already enabled.
     */
    private Recorder startIndoors(BluetoothAdapter adapter) {
        shadowOf(adapter).setEnabled(true);
        setWifi("02:00:00:00:00:03", "02:00:00:00:00:04"); // known, but must not be posted in this mode
        setCell(0, 0, 0);
        WzLocationClientOption option = option(0);
        option.setLocationMode(WzLocationMode.INDOORS_BE);
        Recorder recorder = new Recorder();
        newClient(option, recorder).startLocation();
        return recorder;
    }

    @Test
    public void beaconsGiveABluetoothLocationInTheCafe() throws Exception {
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        Recorder recorder = startIndoors(adapter);
        // The job registers its scan callback asynchronously, so the test polls up to 5 s for it
        // and then takes the first one.
        assertTrue(waitFor(() -> !shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty(), 5000));
        ScanCallback cb = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        // Single-element array so the lambda can move the next send time forward; the starting 0
        // makes the first poll send at once.
        long[] next = {0};
        assertTrue(waitFor(() -> {
            if (System.currentTimeMillis() >= next[0]) { // beacons older than 3 s are dropped
                next[0] = System.currentTimeMillis() + 500;
                for (String mac : new String[] {"0C:00:00:00:00:01", "0C:00:00:00:00:02"}) {
                    // Both beacons are reported at RSSI -60 with the current nanoTime, so each
                    // round looks freshly seen.
                    cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
                            new ScanResult(adapter.getRemoteDevice(mac), null, -60, System.nanoTime()));
                }
            }
            return !recorder.locations.isEmpty();
        }, 15000));

        WzLocation location = recorder.locations.get(0);
        assertEquals("bluetooth", location.getSource());
        // A tolerance of 0.0003 degrees, about 33 m of latitude, leaves room around the stub's
        // beacon-based answer.
        assertEquals(31.2308, location.getLatitude(), 0.0003);
        assertEquals(121.4742, location.getLongitude(), 0.0003);
        JSONObject posted = null;
        // Keeps the last TRACE body whose location has a non-empty bluetooths array, passing over
        // tracks without beacons.
        for (String body : server.requests(PositioningServer.TRACE)) {
            JSONObject loc = new JSONObject(body).optJSONObject("location");
            if (loc != null && loc.has("bluetooths") && loc.getJSONArray("bluetooths").length() > 0) {
                posted = loc;
            }
        }
        assertNotNull("no track with beacons", posted);
        JSONArray beacons = posted.getJSONArray("bluetooths");
        assertEquals(2, beacons.length());
        assertTrue(beacons.toString().contains("0C:00:00:00:00:01") && beacons.toString().contains("0C:00:00:00:00:02"));
        // Neither wifis nor cellulars may be present, even though the setup supplied known access
        // points and a cell.
        assertFalse(posted.has("wifis") || posted.has("cellulars"));
    }

    @Test
    public void noBeaconGives1002() {
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        Recorder recorder = startIndoors(adapter);
        // With no scan results, the job must report 1002 within 10 s and deliver no location.
        assertTrue(waitFor(() -> recorder.errors.contains(1002), 10000));
        assertTrue(recorder.locations.isEmpty());
    }
}
