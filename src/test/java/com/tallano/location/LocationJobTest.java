/*
 * Tests service mode 0 locating through the client, the service and the stub server. Continuous
 * locating is checked for its first answer, its cached later deliveries, the content of the posted
 * track, and that deliveries stop after stopLocation. Once mode must deliver one location and send
 * one report. Unknown transmitters and a missing app key must reach the listener as 1010 and 1008,
 * and without privacy consent nothing is posted or delivered. The last tests check that starting
 * the service logs no device identifiers and that a 5G cell is posted by its cell identity.
 */
package com.tallano.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import com.tallano.location.stubs.PositioningServer;
import com.tallano.location.toolkit.device.DeviceInfo;
import com.tallano.location.toolkit.device.PrivacyUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.CellIdentityNrBuilder;
import org.robolectric.shadows.CellInfoNrBuilder;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Continuous and single location through the client, the service and the stub server (service mode 0). */
public class LocationJobTest extends SdkTestBase {

    private static final String[] PLAZA = {"02:00:00:00:00:03", "02:00:00:00:00:04", "02:00:00:00:00:05"};

    @Test
    public void continuousLocationRepeatsEachIntervalUntilStopped() throws Exception {
        // 3 known access points (one twice) and 9 unknown ones, more than the 10 the option allows
        setWifi("02:00:00:00:00:03", "02:00:00:00:00:04", "02:00:00:00:00:03", "02:00:00:00:00:05",
                "0a:00:00:00:00:01", "0a:00:00:00:00:02", "0a:00:00:00:00:03", "0a:00:00:00:00:04",
                "0a:00:00:00:00:05", "0a:00:00:00:00:06", "0a:00:00:00:00:07", "0a:00:00:00:00:08",
                "0a:00:00:00:00:09");
        // An LTE cell with TAC 4660 and cell id 1002, which must come back as cid in the posted
        // track.
        setCell(0, 4660, 1002);
        WzLocationClientOption option = option(0);
        option.setWifiListMaxCount(5);
        // The custom id and user id must come back as the track's asset id and tenant.
        option.setCustomId("courier-7");
        option.setUserId("tenant-1");
        Recorder recorder = new Recorder();
        WzLocationClient client = newClient(option, recorder);
        client.startLocation();

        // Two deliveries show that the job repeats; the first is the server answer.
        assertTrue(waitFor(() -> recorder.locations.size() >= 2, 15000));
        WzLocation location = recorder.locations.get(0);
        // A tolerance of 0.001 degrees is roughly 110 m of latitude.
        assertEquals(31.2299, location.getLatitude(), 0.001);
        assertEquals(121.4732, location.getLongitude(), 0.001);
        assertEquals("wifi", location.getSource());
        assertTrue(location.getAddress().startsWith("Tallano Plaza"));
        WzLocation last = recorder.locations.get(recorder.locations.size() - 1);
        // getLastKnownLocation must equal the most recent delivered location.
        assertEquals(last, client.getLastKnownLocation());
        // The most recent delivery is expected to be the cached answer, not a new wifi one.
        assertEquals("cache", last.getSource());

        // the job's track (the constructor's fast location posts a cell-only one beside it)
        JSONObject track = new JSONObject(server.requests(PositioningServer.TRACE).stream()
                .filter(t -> t.contains("wifis")).reduce((a, b) -> b).get());
        // The track read here is the last TRACE body that mentions wifis.
        assertEquals("courier-7", track.getJSONObject("asset").getString("id"));
        assertEquals("tenant-1", track.getJSONObject("asset").getString("tenant"));
        JSONObject observed = track.getJSONObject("location");
        // The posted list holds 10 of the 13 scanned entries, and its first entry is the first
        // address scanned.
        assertEquals(10, observed.getJSONArray("wifis").length());
        assertEquals("02:00:00:00:00:03", observed.getJSONArray("wifis").getJSONObject(0).getString("macAddress"));
        assertEquals(1002, observed.getJSONArray("cellulars").getJSONObject(0).getInt("cid"));
        // With no report host set, nothing reaches the REPORT endpoint.
        assertTrue(server.requests(PositioningServer.REPORT).isEmpty());

        client.stopLocation();
        // Half a second lets a delivery already in flight land before the count is taken.
        idleFor(500);
        int delivered = recorder.locations.size();
        idleFor(4500);
        // 4.5 s more with no new delivery shows that the repeat stopped.
        assertEquals(delivered, recorder.locations.size());
    }

    @Test
    public void onceModeDeliversOneAndReportsItToTheReportHost() {
        setWifi(PLAZA);
        WzLocationClientOption option = option(0);
        option.setOnceLocate(true);
        // With a report host set, the location is also sent to the REPORT endpoint.
        option.setReportHost("api.positioning.example");
        Recorder recorder = new Recorder();
        newClient(option, recorder).startLocation();

        assertTrue(waitFor(() -> recorder.locations.size() >= 1, 10000));
        // Idles 5 s after the first delivery so that any second one would show up.
        idleFor(5000);
        assertEquals(1, recorder.locations.size());
        assertTrue(waitFor(() -> server.requests(PositioningServer.REPORT).size() == 1, 3000));
    }

    @Test
    public void errorsReachTheListener() {
        // unknown transmitters: the server's 404 becomes 1010
        setWifi("0a:00:00:00:00:01", "0a:00:00:00:00:02");
        Recorder unknown = new Recorder();
        newClient(option(0), unknown).startLocation();
        assertTrue(waitFor(() -> unknown.errors.contains(1010), 10000));
        // No location may accompany the error.
        assertTrue(unknown.locations.isEmpty());

        // no app key: 1008 before anything is sent
        setAppKey(null);
        Recorder noKey = new Recorder();
        newClient(option(0), noKey).startLocation();
        // Exact list equality: 1008 is the only error, and it must arrive before startLocation
        // returns, with no wait.
        assertEquals(List.of(1008), noKey.errors);
    }

    @Test
    public void nothingIsUploadedWithoutPrivacyConsent() {
        // Consent is withdrawn before the client is built.
        PrivacyUtil.setIsAgree(app, false);
        setWifi(PLAZA);
        Recorder recorder = new Recorder();
        newClient(option(0), recorder).startLocation();
        // Waits 7 s, longer than the other tests wait for a first answer, and then expects no
        // track and no location.
        idleFor(7000);
        assertTrue(server.requests(PositioningServer.TRACE).isEmpty());
        assertTrue(recorder.locations.isEmpty());
    }

    @Test
    public void theServiceStartLogsNoDeviceIdentifier() {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Plants recognisable IMEI, device id and phone number values so that any log line
        // containing them is caught.
        shadowOf(telephony).setImei("356938035643809");
        shadowOf(telephony).setDeviceId("356938035643809");
        shadowOf(telephony).setLine1Number("+8613800138000");
        // Clears earlier logs so only the service's create and destroy are examined.
        ShadowLog.clear();
        Robolectric.buildService(WzService.class).create().destroy();
        // Also checks the Android ID or preferences UUID and the file UUID; getOrGenUUIDByFile
        // creates the file if it is missing.
        String[] ids = {"356938035643809", "+8613800138000", DeviceInfo.getDeviceId(app),
                DeviceInfo.getOrGenUUIDByFile(app)};
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            for (String id : ids) {
                assertFalse(item.msg, item.msg.contains(id));
            }
        }
    }

    @Test
    public void aFiveGCellIsSentByItsCellIdentity() throws Exception {
        List<CellInfo> cells = new ArrayList<>();
        // An NR cell whose NCI 0x123456789 (4886718345) exceeds the int range, so it must be
        // posted as a long.
        cells.add(CellInfoNrBuilder.newBuilder().setRegistered(true).setCellIdentity(CellIdentityNrBuilder.newBuilder()
                .setMcc("460").setMnc("00").setTac(4660).setNci(0x123456789L).setPci(12).build()).build());
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setAllCellInfo(cells);
        newClient(option(0), new Recorder()); // the constructor's fast location posts the cell
        // Waits for the first TRACE post, which is then read for its cell.
        assertTrue(waitFor(() -> !server.requests(PositioningServer.TRACE).isEmpty(), 5000));
        JSONObject cell = new JSONObject(server.requests(PositioningServer.TRACE).get(0))
                .getJSONObject("location").getJSONArray("cellulars").getJSONObject(0);
        // The full value must arrive as cid, with no truncation to 32 bits.
        assertEquals(0x123456789L, cell.getLong("cid"));
    }
}
