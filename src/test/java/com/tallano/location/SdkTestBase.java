/*
 * Sets up the host for every SDK test, each on a fresh Robolectric application. Before each test
 * it clears the recorded server requests, sets the app key meta-data, grants the permissions, sets
 * the privacy agreement, and creates a WzService whose binder is returned to any bindService for
 * that component. One stub server serves all tests of a class. Clients created through newClient
 * are remembered and destroyed in tear-down, which runs the main looper before and after
 * destroying them and then destroys the service. waitFor drives the main looper while it polls, so
 * work posted there runs in the tests.
 */
package com.tallano.location;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import com.tallano.location.stubs.PositioningServer;
import com.tallano.location.toolkit.device.PrivacyUtil;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part for the SDK's tests: the app's key, permissions, the bound WzService,
 * the phone's radio on Robolectric's shadows, and the stubs/ positioning server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * Static, so one server serves every test of a class; the requests it records are cleared in
     * setUpHost.
     */
    protected static PositioningServer server;
    protected Application app;
    protected ServiceController<WzService> service;
    /**
     * Filled only by newClient; tearDownHost destroys each of these clients.
     */
    protected final List<WzLocationClient> clients = new ArrayList<>();

    /** Records what a client delivers. */
    protected static class Recorder implements WzLocationListener {
        final List<WzLocation> locations = new ArrayList<>();
        final List<Integer> errors = new ArrayList<>();

        @Override
        public void onLocationReceived(WzLocation location) {
            locations.add(location);
        }

        @Override
        public void onLocationError(WzException error) {
            errors.add(error.getErrorCode());
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = PositioningServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUpHost() {
        app = RuntimeEnvironment.getApplication();
        // Clearing here means requests left over from an earlier test in the same class do not
        // count.
        server.clear();
        setAppKey("test-app-key");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.BLUETOOTH_SCAN);
        PrivacyUtil.setIsAgree(app, true);
        // create() runs only the service's creation. Its onBind binder is then registered, so a
        // client's bindService connects to this one instance instead of starting another.
        service = Robolectric.buildService(WzService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WzService.class),
                service.get().onBind(new Intent(app, WzService.class)));
    }

    @After
    public void tearDownHost() {
        idleFor(300); // a client's asynchronous start reaches the service before the client is destroyed
        for (WzLocationClient client : clients) {
            client.onDestroy();
        }
        // Runs work posted by the clients' onDestroy calls before the service itself is destroyed.
        idleFor(300);
        service.destroy();
    }

    /** Sets the app's manifest meta-data key, as an app's own manifest would (null removes it). */
    protected void setAppKey(String key) {
        // A new Bundle replaces any earlier meta-data, so passing null leaves the app with no key
        // at all.
        Bundle metaData = new Bundle();
        if (key != null) {
            metaData.putString("com.tallano.location.appkey", key);
        }
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;
    }

    /** A client as an app makes it, with its listener. */
    protected WzLocationClient newClient(WzLocationClientOption option, Recorder recorder) {
        WzLocationClient client = new WzLocationClient(app, option);
        client.setLocationListener(recorder);
        clients.add(client);
        // Runs the main looper for 200 ms, so work the constructor posted there is done before the
        // test calls startLocation.
        idleFor(200);
        return client;
    }

    protected static WzLocationClientOption option(int serviceMode) {
        WzLocationClientOption option = new WzLocationClientOption();
        // Every test client asks for a location every 2000 ms. The service mode is 0 in most tests
        // and 1 in the scene test.
        option.setInterval(2000);
        option.setServiceMode(serviceMode);
        return option;
    }

    /** Puts these access points in the phone's scan results and announces them. */
    protected void setWifi(String... macs) {
        List<ScanResult> results = new ArrayList<>();
        // Access point i gets SSID "ap" + i and a level of −50 − 5i dBm, so three macs give −50,
        // −55 and −60, all on 2412 MHz.
        for (int i = 0; i < macs.length; i++) {
            ScanResult result = new ScanResult();
            result.BSSID = macs[i];
            result.SSID = "ap" + i;
            result.level = -50 - 5 * i;
            result.frequency = 2412;
            result.capabilities = "[WPA2-PSK-CCMP]";
            results.add(result);
        }
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(results);
        // The broadcast tells receivers of scan results that the new list is available.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    }

    /** Puts one registered LTE cell (or none, when cid is 0) on the phone. */
    protected void setCell(int mnc, int tac, int cid) {
        List<CellInfo> cells = new ArrayList<>();
        // mcc is fixed at "460" and mnc is zero-padded to two digits, for example 1 becomes "01";
        // cid 0 leaves the cell list empty.
        if (cid != 0) {
            cells.add(CellInfoLteBuilder.newBuilder().setRegistered(true).setCellIdentity(
                    CellIdentityLteBuilder.newBuilder().setMcc("460").setMnc(String.format("%02d", mnc))
                            .setTac(tac).setCi(cid).build()).build());
        }
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setAllCellInfo(cells);
    }

    /** Runs the main looper for about this long in real time, as the app's thread would. */
    protected static void idleFor(long millis) {
        // The condition is never true, so waitFor idles until the timeout and then returns false.
        waitFor(() -> false, millis);
    }

    /**
     * Each round idles the main looper, tests the condition and then sleeps 50 ms of real time.
     * After the deadline it tests the condition once more without idling. With a timeout of 0 the
     * loop never runs, so the result is a single check. An interrupt returns false at once.
     */
    protected static boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return condition.getAsBoolean();
    }
}
