/*
 * Runs a client against the stub positioning server on Robolectric, with Wi-Fi, cell and GPS state
 * faked, and checks three cases. In HIGHT_ACCURACY mode a second GPS fix that jumps far from the
 * first is answered with error 1010, and every recorded location keeps the first latitude. In
 * BATTERY_SAVING mode, with Wi-Fi disabled and no cell, the client reports 1002 and no trace body
 * carries a "wifis" key. A mocked GPS fix gives 1006 and is marked as mocked in the last posted
 * track. setGps must come after startLocation, because it waits for the service's GPS request.
 */
package com.tallano.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import com.tallano.location.stubs.PositioningServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.util.List;

/** Location modes: what each mode collects, the position filter, and mocked GPS. */
public class ModeFilterJobTest extends SdkTestBase {

    /**
     * Builds a 5 m GPS fix stamped with wall time and with Robolectric's elapsed clock, which is
     * read after a 2 s advance, so two calls are at least 2 s apart on that clock. If no GPS
     * request is registered within 5 s, the assertion fails before anything is simulated.
     */
    private void setGps(double latitude, double longitude, boolean mock) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        // past the 1 s minimum interval of the service's GPS request, on Robolectric's clock
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        fix.setMock(mock);
        ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // the service listens once the client's start has reached it
        assertTrue(waitFor(() -> !gps.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty(), 5000));
        // Delivers the fix to the listeners registered on the shadowed LocationManager.
        gps.simulateLocation(fix);
    }

    @Test
    public void highAccuracyRejectsAJumpBeyondTheSpeedGate() {
        // With no arguments the scan results are set to an empty list, and cid 0 on the next line
        // puts no cell, so GPS is the only source left.
        setWifi();
        setCell(0, 0, 0);
        WzLocationClientOption option = option(0);
        option.setLocationMode(WzLocationMode.HIGHT_ACCURACY);
        Recorder recorder = new Recorder();
        newClient(option, recorder).startLocation();
        setGps(31.2299, 121.4732, false);
        // The first delivered location must carry the source "gnss" from the fix sent just before.
        assertTrue(waitFor(() -> recorder.locations.size() >= 2, 10000));
        assertEquals("gnss", recorder.locations.get(0).getSource());

        // 11 km within one interval: the filter does not pass it through
        setGps(31.3299, 121.4732, false);
        // The recorded locations are checked after the error arrives, so any location delivered
        // after the jump must also sit within 0.001° of 31.2299.
        assertTrue(waitFor(() -> recorder.errors.contains(1010), 8000));
        for (WzLocation location : recorder.locations) {
            assertEquals(31.2299, location.getLatitude(), 0.001);
        }
    }

    @Test
    public void batterySavingWithWifiOffAndNoCellGives1002() {
        setWifi();
        setCell(0, 0, 0);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        WzLocationClientOption option = option(0);
        option.setLocationMode(WzLocationMode.BATTERY_SAVING);
        Recorder recorder = new Recorder();
        newClient(option, recorder).startLocation();
        assertTrue(waitFor(() -> recorder.errors.contains(1002), 10000));
        // The check is a plain text search of each trace body for the key "wifis".
        assertTrue(server.requests(PositioningServer.TRACE).stream().noneMatch(t -> t.contains("wifis")));
    }

    @Test
    public void mockedGpsFixGives1006AndIsMarkedInTheTrack() throws Exception {
        setWifi();
        setCell(0, 0, 0);
        Recorder recorder = new Recorder();
        newClient(option(0), recorder).startLocation();
        setGps(31.2299, 121.4732, true);
        assertTrue(waitFor(() -> recorder.errors.contains(1006), 10000));
        assertTrue(waitFor(() -> !server.requests(PositioningServer.TRACE).isEmpty(), 5000));
        List<String> tracks = server.requests(PositioningServer.TRACE);
        // Reads the newest posted track and its location.gnss object, the one that follows the
        // mocked fix.
        JSONObject gnss = new JSONObject(tracks.get(tracks.size() - 1)).getJSONObject("location").getJSONObject("gnss");
        assertTrue(gnss.getBoolean("mocked"));
    }
}
