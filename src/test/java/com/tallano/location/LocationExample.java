/*
 * Runs the SDK the way a host app would, under Robolectric against the stub positioning server. It
 * sets the app key in the manifest metadata, grants location and phone-state permissions, records
 * privacy consent and binds WzService. It then feeds three plaza access points and one LTE cell to
 * the shadow radios. A client with a printing listener is started, the main looper is idled for 15
 * s, and the test passes if at least one location arrived.
 */
package com.tallano.location;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import com.tallano.location.stubs.PositioningServer;
import com.tallano.location.toolkit.device.PrivacyUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;

import java.util.ArrayList;
import java.util.List;

/** The SDK as an app uses it, against the stubs/ server. Run: mvn test -Dtest=LocationExample */
@RunWith(RobolectricTestRunner.class)
public class LocationExample {

    @Test
    public void locate() throws Exception {
        // Started before any client so the SDK's requests have a server to reach; stopped at the
        // end.
        PositioningServer server = PositioningServer.start();
        // The host: app key (as the app's manifest gives it), permissions, consent, bound WzService.
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        meta.putString("com.tallano.location.appkey", "example-app-key");
        // Writes the metadata into the package info, which is where the app key is read from as if
        // from the manifest.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = meta;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        // Without consent nothing is uploaded, as LocationJobTest checks.
        PrivacyUtil.setIsAgree(app, true);
        WzService service = Robolectric.buildService(WzService.class).create().get();
        // Routes bindService for WzService to the binder of this in-process service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WzService.class),
                service.onBind(new Intent(app, WzService.class)));

        // The phone's radio: three access points in "Tallano Plaza", one LTE cell.
        List<ScanResult> scan = new ArrayList<>();
        for (int i = 3; i <= 5; i++) {
            ScanResult r = new ScanResult();
            r.BSSID = "02:00:00:00:00:0" + i;
            // Levels of -50, -55 and -60 dBm for i = 3, 4 and 5, so 02:00:00:00:00:03 is the
            // strongest.
            r.level = -35 - 5 * i;
            r.SSID = "Tallano-Plaza-" + (i - 2);
            r.frequency = 2412;
            r.capabilities = "[WPA2-PSK-CCMP]";
            scan.add(r);
        }
        shadowOf(app.getSystemService(WifiManager.class)).setScanResults(scan);
        // The scan-results broadcast tells registered receivers that fresh results are available.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        List<CellInfo> cells = new ArrayList<>(); // mutable: the SDK reorders it
        cells.add(CellInfoLteBuilder.newBuilder().setRegistered(true).setCellIdentity(CellIdentityLteBuilder
                .newBuilder().setMcc("460").setMnc("00").setTac(4660).setCi(1002).build()).build());
        shadowOf(app.getSystemService(TelephonyManager.class)).setAllCellInfo(cells);

        // The app: the steps of WzLocationClient's javadoc.
        List<WzLocation> got = new ArrayList<>();
        WzLocationClient client = new WzLocationClient(app);
        // The listener is set before startLocation so that early deliveries are not missed.
        client.setLocationListener(new WzLocationListener() {
            @Override
            public void onLocationReceived(WzLocation l) {
                got.add(l);
                System.out.println("Location " + l.getLatitude() + "," + l.getLongitude() + " ±" + l.getAccuracy()
                        + " m " + l.getSource() + ", " + l.getAddress() + ", scene " + name(l.getMainScene())
                        + "/" + name(l.getSubScene()));
            }

            @Override
            public void onLocationError(WzException error) {
                System.out.println("Location error " + error.getErrorCode());
            }
        });
        client.startLocation();
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
            // Idling the main looper lets callbacks posted to it run, and the sleep gives
            // background work time between idles.
            shadowOf(Looper.getMainLooper()).idle(); // the app's main thread
            Thread.sleep(100);
        }
        // The client is destroyed before the server stops.
        client.onDestroy();
        server.stop();
        // Only checks that something arrived; the printed lines show the details.
        assertFalse("no location arrived", got.isEmpty());
    }

    private static String name(WzPlace place) {
        return place == null ? "-" : place.getName();
    }
}
