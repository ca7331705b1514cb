/*
 * Gathers positioning inputs (the GPS provider's last fix, a passive fix, Wi-Fi scan results, cell
 * info and Bluetooth beacons) on each tick of the BaseController timer. Each set that is not empty
 * goes to the subclass through onObservations. Subclasses call requestPosition, which posts a
 * track built from those inputs, parses the reply, smooths it through the fusion filter unless the
 * mode is NORMAL_MODE, caches it and delivers it through LocationClient. The has* flags are shared
 * state: collectObservations rewrites them on every tick, and reportModeError reads them later in
 * the same process call. The constructor already starts Wi-Fi scanning, start() starts the timer
 * and every listener, onFirstScan can retime the timer once per session, and stop() tears all of
 * it down and resets the filter.
 */
package com.tallano.location.toolkit.control;

import android.content.Context;
import android.location.Location;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.tallano.location.toolkit.detect.MockLocationChecker;
import com.tallano.location.toolkit.filter.FilterParams;
import com.tallano.location.toolkit.filter.FusionFilter;
import com.tallano.location.toolkit.filter.LocationFilter;
import com.tallano.location.toolkit.filter.NoiseFilterParams;
import com.tallano.location.toolkit.provider.LocationProvider;
import com.tallano.location.toolkit.provider.PassiveLocationProvider;
import com.tallano.location.toolkit.device.LocationCache;
import com.tallano.location.toolkit.device.LocationClient;
import com.tallano.location.toolkit.device.LocationConverter;
import com.tallano.location.toolkit.device.Logger;
import com.tallano.location.toolkit.device.PrivacyUtil;
import com.tallano.location.toolkit.device.RequestUrlBuilder;
import com.tallano.location.toolkit.device.TrackBuilder;
import com.tallano.location.toolkit.device.UrlBuilder;
import com.tallano.location.toolkit.model.BlueToothDevice;
import com.tallano.location.toolkit.model.Config;
import com.tallano.location.toolkit.model.GeoPoint;
import com.tallano.location.toolkit.model.Location2;
import com.tallano.location.toolkit.model.LocationInfo;
import com.tallano.location.toolkit.model.LocationMode;
import com.tallano.location.toolkit.model.LocationResponse;
import com.tallano.location.toolkit.model.LocationTrack;
import com.tallano.location.toolkit.model.PassiveLocation;
import com.tallano.location.toolkit.task.HttpClient;
import com.tallano.location.toolkit.task.HttpResponse;
import com.tallano.location.toolkit.telephony.CellTowerHelper;
import com.tallano.location.toolkit.telephony.DefaultTelephonyStatusMonitor;
import com.tallano.location.toolkit.telephony.TelephonyStatusMonitor;
import com.tallano.location.toolkit.wifi.WifiNetwork;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Base for service controllers; subclasses decide what to do with collected observations and with
 * each parsed server result.
 */
public abstract class BaseServiceController extends BaseController implements
        Controller, WifiController.FirstScanCallback {
    protected Context context;
    protected WifiController wifiController;
    protected TelephonyStatusMonitor telephonyMonitor;
    /**
     * These four flags report which sources had data on the most recent collectObservations call.
     * They hold whether data existed, not whether the current mode uses that source.
     */
    protected boolean hasWifiResult = false;
    protected boolean hasLastLocation = false;
    protected boolean hasCellInfo = false;
    protected boolean hasBluetoothData = false;

    protected LocationProvider locationProvider;
    protected PassiveLocationProvider passiveProvider;

    protected volatile boolean started = false;

    protected int interval = 0;
    /**
     * Set by the first Wi-Fi result after a start so that the timer is retimed only once; stop()
     * clears it for the next session.
     */
    protected volatile boolean firstScanDone = false;

    /**
     * Reused from tick to tick; it is cleared and refilled only when the beacon map has entries.
     */
    private List<BlueToothDevice> bluetoothDevices = new ArrayList<>();

    private LocationFilter locationFilter;
    private FilterParams fastParams;
    private FilterParams slowParams;
    private NoiseFilterParams highNoiseParams;
    private NoiseFilterParams lowNoiseParams;
    private FusionFilter fusionFilter;
    protected BlueToothController bluetoothController;
    /**
     * Order matters here: the Wi-Fi controller gets this object as its first-scan callback before
     * scanning begins. The Bluetooth controller is built on the same default config (5000 ms
     * interval) that is registered with ControllerHub. Scanning is started at 500 ms before
     * start() is called, so Wi-Fi results can already be cached when the first tick runs.
     */
    public BaseServiceController(Context context, Looper looper) {
        this.context = context;
        wifiController = new WifiController();
        wifiController.init(context, this);
        locationProvider = locationProvider != null ? locationProvider : new LocationProvider(context.getApplicationContext(), looper);
        telephonyMonitor = telephonyMonitor != null ? telephonyMonitor : DefaultTelephonyStatusMonitor.getInstance(context.getApplicationContext());
        passiveProvider = new PassiveLocationProvider(context.getApplicationContext(), looper);

        config = new Config();
        config.interval = 5000;
        ControllerHub.getInstance().register(context, config);

        bluetoothController=new BlueToothController(context,config);
        // init creates the Bluetooth manager, which BlueToothController.start needs before it can
        // register or scan.
        bluetoothController.init(appConfig);
        wifiController.start(500, 0, config);
        // Two FilterParams sets and two NoiseFilterParams sets are combined into one FusionFilter,
        // and LocationFilter wraps it. applyFilter sends every non-NORMAL_MODE result through this
        // filter, and the filter keeps history until Reset.
        fastParams = new FilterParams(500.0, 35.0, 8.0);
        slowParams = new FilterParams(50.0, 35.0, 4.0);
        highNoiseParams = new NoiseFilterParams(2.0, 5.0, 600.0);
        lowNoiseParams = new NoiseFilterParams(0.1, 5.0, 600.0);
        fusionFilter = new FusionFilter(fastParams, slowParams, highNoiseParams, lowNoiseParams, 0.3, 5.0);
        locationFilter = new LocationFilter(fusionFilter, 500.0, 8);
        locationFilter.setCascadeFilterParams(500.0, 8, 0.3, 5.0);

    }


    /**
     * Does nothing if the controller is already running, so a repeated start never registers
     * listeners twice. The caller's config replaces the default one, and the use* mode checks read
     * it from then on.
     */
    @Override
    public void start(final int interval, int timeout, Config c) {

        if (isRunning()) {
            return;
        }
        try {
            this.interval = interval;
            this.config = c;
            Logger.e("CONTROL_SERVICE", "[定位]开始业务处理计时器");
            // The base timer starts first. An exception from any later step is caught below, so
            // the timer may end up running while some listeners are not.
            super.start(this.interval, 5000, config);
            locationProvider.startListening();
            passiveProvider.startListening();
            telephonyMonitor.startListen();
            // The Wi-Fi controller is normally running already from the constructor. This call
            // still stores the new config and re-arms its first-scan callback.
            wifiController.start(500, 0, config);
            bluetoothController.start(500, 0, config);
            resetFilterIfWifiAccurate();
        } catch (Exception e) {
            Logger.e("WzException", Log.getStackTraceString(e));
        }
    }

    /**
     * A no-op when not running. Resetting the filter makes the next session's smoothing begin
     * without the old history.
     */
    @Override
    public void stop() {
        if (!isRunning()) {
            return;
        }
        try {
            super.stop();
            Logger.e("CONTROL_SERVICE", "[定位]停止业务处理计时器");
            if (locationProvider != null) {
                locationProvider.stopListening();
            }
            if (wifiController != null) {
                wifiController.stop();
            }
            if (telephonyMonitor != null) {
                telephonyMonitor.stop();
            }
            if (bluetoothController != null)
            {
                bluetoothController.stop();
            }
            if (passiveProvider != null) {
                passiveProvider.stopListening();
            }
            if(locationFilter !=null)
            {
                locationFilter.Reset();
            }
            firstScanDone = false;
        } catch (Exception e) {
            Logger.e("WzException", Log.getStackTraceString(e));
        }
    }

    /**
     * The Wi-Fi and Bluetooth controllers are destroyed first, so the Wi-Fi stop inside stop()
     * then returns early. Unregistering from ControllerHub comes last.
     */
    @Override
    public void onDestroy() {
        if (wifiController != null) {
            wifiController.onDestroy();
        }
        if (bluetoothController != null) {
            bluetoothController.onDestroy();
        }
        if (telephonyMonitor != null) {
            telephonyMonitor.stop();
        }

        stop();
        ControllerHub.getInstance().unregister(context);

    }

    /**
     * Called only when at least one source has data and PrivacyUtil reports consent. The networks
     * passed in have already been deduplicated by MAC.
     */
    protected abstract void onObservations(Vector<WifiNetwork> wifiNetwork, Location2 observations);

    @Override
    public void process() {
        if (!isRunning()) {
            return;
        }
        try {
            // Deduplication edits the vector that WifiController caches, so later reads of that
            // cache also see it without duplicates.
            Vector<WifiNetwork> netWorks = filterDuplicateWifi(wifiController.getLastWifiNetworks());
            Location2 observations = collectObservations(netWorks);
            if (observations == null) {
                return;
            }

            // When every source is empty, the subclass is skipped. Mode errors are still reported,
            // and so is the locate-once stop.
            if ((observations.wifiObservations == null || observations.wifiObservations.size() == 0)
                    && (observations.cellObservations == null || observations.cellObservations.size() == 0)
                    && (observations.gnss == null || observations.gnss.lngLat == null)
                    && (observations.blueToothObservations == null || observations.blueToothObservations.size() == 0)) {

                reportModeError();
                return;
            }

            if (PrivacyUtil.getIsAgree(context)) {
                onObservations(netWorks, observations);
            }
            // Also runs after a successful dispatch, because locate-once sessions depend on it to
            // stop after one cycle.
            reportModeError();
        } catch (Exception e) {
            Logger.e("WzException", Log.getStackTraceString(e));
        }
    }

    /**
     * Sends error 1002 when the sources that matter for the current mode all lack data. For
     * example, HIGHT_ACCURACY needs Wi-Fi, cell and GPS all missing before the error is sent.
     * NORMAL_MODE has no branch here, so it never triggers the error.
     */
    private void reportModeError() {
        if (config.locationMode == LocationMode.HIGHT_ACCURACY) {
            if (!hasWifiResult && !hasCellInfo && !hasLastLocation) {
                LocationClient.getInstance().sendErrorToClient(1002);
            }
        } else if (config.locationMode == LocationMode.BATTERY_SAVING) {
            if (!hasWifiResult && !hasCellInfo) {
                LocationClient.getInstance().sendErrorToClient(1002);
            }
        } else if (config.locationMode == LocationMode.DEVICE_SENSORS) {
            if (!hasLastLocation)
                LocationClient.getInstance().sendErrorToClient(1002);
        }else if (config.locationMode == LocationMode.INDOORS_BE) {
            if (!hasBluetoothData)
                LocationClient.getInstance().sendErrorToClient(1002);
        }
        // Locate-once stops after the first cycle whether or not any error was sent.
        if (config != null && config.isLocateOnce) {
            stop();
        }
    }

    /**
     * Returns the same vector it was given, now with duplicates removed; null passes straight
     * through.
     */
    private Vector<WifiNetwork> filterDuplicateWifi(Vector<WifiNetwork> networks) {
        if (networks == null) {
            return null;
        }
        removeDuplicateMacs(networks);
        return networks;
    }

    /**
     * Keeps the first network for each MAC and drops the later ones. For example, A, B, A becomes
     * A, B.
     */
    private void removeDuplicateMacs(Vector<WifiNetwork> networks) {
        Set<String> seen = new HashSet();
        Iterator<WifiNetwork> it = networks.iterator();
        while (it.hasNext()) {
            WifiNetwork network = it.next();
            if (!seen.add(network.getMACAddress())) {
                it.remove();
            }
        }
    }

    /**
     * Builds a track from the observations, posts it, and turns the reply into a client result or
     * an error code.
     */
    protected void requestPosition(Location2 observations) {

        LocationTrack track = TrackBuilder.getLocationTrack(appConfig, observations, "4.2.0");

        // Service modes 0 and 2 use the trace URL that UrlBuilder resolves from config; every
        // other mode uses the fixed scenarios endpoint.
        String traceUrl = ((config.serviceMode == 0) || (config.serviceMode == 2))
                ? UrlBuilder.getTraceUrl(context, config.traceUrl)
                : "https://api.positioning.example/positioning/scenario/v1/scenarios";
        String requestUrl = traceUrl + "?access_key=" + appConfig.apiKey;

        requestUrl = RequestUrlBuilder.getUrl(requestUrl, config, appConfig);

        HttpResponse response = HttpClient.request(requestUrl, "POST", 10000, track.toJsonString(), false);

        // A non-200 status or an empty body is forwarded as an error carrying the HTTP status
        // code.
        if ((response.code != 200) || TextUtils.isEmpty(response.jsonData)) {
            LocationClient.getInstance().sendErrorToClient(response.code);
        } else {
            LocationResponse wzLoc = TrackUpdater.parseResponse(response.jsonData, config, track);
            // A reply without a position point is reported as 404, and the subclass is not called.
            if (wzLoc == null || wzLoc.location == null || wzLoc.location.position == null || wzLoc.location.position.point == null) {
                LocationClient.getInstance().sendErrorToClient(404);
            } else {

                // The subclass sees the unfiltered response before any smoothing or caching
                // happens.
                onLocationResult(wzLoc);

                // NORMAL_MODE caches and sends the raw server position. Every other mode first
                // smooths it against the provider's last fix.
                if (config.locationMode == LocationMode.NORMAL_MODE) {
                    if (wzLoc == null) {
                        Logger.e("HTTP", "filter res is null");
                        LocationClient.getInstance().sendErrorToClient(404);
                    } else {
                        // The cache entry carries the track id only when config asks for a
                        // location id; otherwise it gets an empty string.
                        LocationCache.cacheLastWzlocation(wzLoc.toJsonString(), config.isNeedLocationid ? track.id : "", context, "com.tallano.location.appkey");

                        LocationClient.getInstance().sendLocationToClient(wzLoc);

                        reportToServer();
                    }
                } else {
                    LocationResponse m = applyFilter(wzLoc, locationProvider != null ? locationProvider.getLastKnownLocation() : null);
                    if (m == null) {
                        Logger.e("HTTP", "filter res is null");
                        LocationClient.getInstance().sendErrorToClient(404);
                    } else {
                        LocationCache.cacheLastWzlocation(m.toJsonString(), config.isNeedLocationid ? track.id : "", context, "com.tallano.location.appkey");

                        LocationClient.getInstance().sendLocationToClient(m);

                        reportToServer();
                    }
                }
            }
        }
    }

    protected abstract boolean onLocationResult(LocationResponse result);

    /**
     * Rebuilds the four has* flags from scratch, then assembles a Location2 that holds only the
     * sources the current mode uses.
     */
    private Location2 collectObservations(Vector<WifiNetwork> netWorks) {
        hasWifiResult = false;
        hasLastLocation = false;
        hasCellInfo = false;
        hasBluetoothData = false;
        boolean isMocking = false;
        if (locationProvider != null && locationProvider.getLastKnownLocation() != null) {

            hasLastLocation = true;

            // A mocked fix sends error 1006 but does not stop collection. The mock state also
            // travels inside Location2.
            isMocking = MockLocationChecker.getIsMocking(locationProvider.getLastKnownLocation(), context);
            if (isMocking) {
                LocationClient.getInstance().sendErrorToClient(1006);
            }

        }

        if (netWorks != null && netWorks.size() > 0) {
            hasWifiResult = true;
        }

        List cellInfos = CellTowerHelper.getAllCellInfo(context, telephonyMonitor);
        if (cellInfos != null && cellInfos.size() > 0) {
            hasCellInfo = true;
        }
        String connectingWifiMacAddress="";
        if (wifiController!=null)
        {
            connectingWifiMacAddress=wifiController.getConnectingWifiMacAddress();
        }
        Location2 location = new Location2(
                usesGps() ? (locationProvider != null && locationProvider.getLastKnownLocation() != null && locationProvider.getLastKnownLocation().getAccuracy() < 50 ? locationProvider.getLastKnownLocation() : null) : null,
                usesWifi() ? (hasWifiResult ? netWorks : null) : null,
                usesCell() ? (hasCellInfo ? cellInfos : null) : null,
                config.wifiListMaxCount,
                connectingWifiMacAddress,
                isMocking);

        // The passive fix is copied into a GeoPoint whatever the mode is.
        if (passiveProvider != null) {
            Location passiveLocation = passiveProvider.getPassiveLastLocation();
            if (passiveLocation != null) {
                location.passive = new PassiveLocation();
                location.passive.point = new GeoPoint();
                location.passive.point.latitude = passiveLocation.getLatitude();
                location.passive.point.longitude = passiveLocation.getLongitude();
                location.passive.point.altitude = passiveLocation.getAltitude();
                location.passive.source="passive";
            }
        }
        // hasBluetoothData becomes true when the map has any entries, even if every entry then
        // turns out to be stale.
        if (bluetoothController != null) {
            Map<String, BlueToothDevice> mapBlueToothDevices=bluetoothController.getSmoothMap();
            if (mapBlueToothDevices !=null && mapBlueToothDevices.size()>0)
            {
                hasBluetoothData=true;
                Iterator<BlueToothDevice> iterator=mapBlueToothDevices.values().iterator();
                bluetoothDevices.clear();
                while (iterator.hasNext()) {
                    BlueToothDevice blueToothDevice = iterator.next();
                    // 超过3000ms未更新的信标移除
                    long currentTimeMillis = System.currentTimeMillis();
                    // A beacon last seen 3000 ms or more ago is removed from the map that
                    // getSmoothMap returned. One seen 2500 ms ago is kept.
                    if (currentTimeMillis - blueToothDevice.timeStamp >= 3000L) {
                        iterator.remove();
                    }else {
                        bluetoothDevices.add(blueToothDevice);
                    }
                }
            }
        }
        // Beacon observations are attached only in INDOORS_BE mode.
        if (usesBluetooth())
        {
            location.blueToothObservations=bluetoothDevices;
        }
        Logger.e("CONTROL_SERVICE", "[定位]信息收集"
                + " gps:" + (locationProvider.getLastKnownLocation() != null ? (locationProvider.getLastKnownLocation().getLatitude() + "," + locationProvider.getLastKnownLocation().getLongitude()) : "null")
                + " wifi:" + (netWorks != null ? netWorks.size() : "null")
                + " cell:" + (cellInfos != null ? cellInfos.size() : "null")
                + " 蓝牙: "+(location.blueToothObservations!= null ? location.blueToothObservations.size() : "null"));

        return location;
    }

    /**
     * Runs on the first Wi-Fi result after each start. If interval passes the range check, the
     * base timer is restarted at that interval with timeout 0. Otherwise the timer set up in
     * start() keeps running.
     */
    @Override
    public void onFirstScan() {
        if (firstScanDone) {
            return;
        }

        Logger.e("CONTROL_SERVICE", "第一次扫描完成");
        firstScanDone = true;

        if (RequestUrlBuilder.isValidValue(interval, Config.MIN_SCAN_INTERVAL, Config.MAX_SCAN_INTERVAL)) {
            super.stop();
            super.start(interval, 0, config);
        }
    }

    /**
     * Smooths a server result in place and returns the same object, or null when the filter
     * rejects the record.
     */
    private LocationResponse applyFilter(LocationResponse wzLoc, Location androidLocation) {
        // When the last delivered position came from Wi-Fi and the current GPS fix is under 50 m,
        // the filter history is cleared, so smoothing restarts from this record.
        resetFilterIfWifiAccurate();

        LocationInfo m = LocationConverter.getLocation(wzLoc, androidLocation);
        m = locationFilter.processLocationRecord(m);
        if (m == null) {
            return null;
        } else if (m.isValid(LocationInfo.VALID_ERROR) && m.m_error != 0) {
            return null;
        }

        wzLoc.location.position.point.longitude = m.m_lon;
        wzLoc.location.position.point.latitude = m.m_lat;
        // The filter time is in seconds and the response uses milliseconds. For example, 1.5
        // becomes 1500.
        wzLoc.location.position.timestamp = (long) (m.m_time * 1000.0);
        // The filtered speed is copied only for gnss-sourced positions; other sources keep their
        // original velocity.
        if ("gnss".equals(wzLoc.location.position.source)) {
            wzLoc.location.position.velocity = m.m_speed;
        }

        wzLoc.location.position.heading = m.m_heading;
        wzLoc.location.position.accuracy = m.m_pos_acc;
        return wzLoc;
    }

    /**
     * These mode checks decide which sources go into Location2. HIGHT_ACCURACY and NORMAL_MODE use
     * GPS, Wi-Fi and cell, BATTERY_SAVING uses Wi-Fi and cell, DEVICE_SENSORS uses GPS, and
     * INDOORS_BE uses Bluetooth only. Wi-Fi also requires allowWifiScan.
     */
    private boolean usesGps() {
        return (config.locationMode == LocationMode.HIGHT_ACCURACY) ||
                (config.locationMode == LocationMode.DEVICE_SENSORS) ||
                (config.locationMode == LocationMode.NORMAL_MODE);
    }

    private boolean usesCell() {
        return (config.locationMode == LocationMode.BATTERY_SAVING) ||
                (config.locationMode == LocationMode.HIGHT_ACCURACY) ||
                (config.locationMode == LocationMode.NORMAL_MODE);
    }

    private boolean usesWifi() {
        return ((config.locationMode == LocationMode.HIGHT_ACCURACY) ||
                (config.locationMode == LocationMode.NORMAL_MODE) ||
                (config.locationMode == LocationMode.BATTERY_SAVING))
                && (config.allowWifiScan);
    }
    private boolean usesBluetooth() {
        return (config.locationMode == LocationMode.INDOORS_BE);
    }
    /**
     * Forwards the location only when UrlBuilder resolves a non-empty report URL.
     */
    private void reportToServer() {
        String reportUrl = UrlBuilder.getReportUrls(context, config.reportUrls);
        if (!TextUtils.isEmpty(reportUrl)) {
            LocationClient.getInstance().sendLocationToServer(appConfig, reportUrl);
        }
    }

    /**
     * Called both at start and before each filter pass, so a session that resumes on Wi-Fi with a
     * fix better than 50 m begins with a fresh filter.
     */
    private void resetFilterIfWifiAccurate() {
        LocationResponse wzloc = LocationClient.getInstance().getLastLocation();
        if (wzloc != null && wzloc.location != null && wzloc.location.position != null) {
            Location locationProviderLoc = null;
            if (locationProvider != null) {
                locationProviderLoc = locationProvider.getLastKnownLocation();
            }

            if (wzloc.location.position.source.equals("wifi") &&
                    ((locationProviderLoc != null) && locationProviderLoc.getAccuracy() < 50)) {

                Logger.e("CONTROL_SERVICE", "m_filter reset .....");

                locationFilter.Reset();
            }
        }
    }
}
