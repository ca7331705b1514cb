/*
 * Drives Wi-Fi scanning: each timer tick asks for a scan, and requests closer together than
 * scanInterval are skipped. Results arrive through onWifiScanComplete, which caches them with a
 * timestamp. getLastWifiNetworks hands out that cache only while it is fresh. The first result
 * after each start notifies the FirstScanCallback. init must run before start, since start
 * registers the manager that init creates.
 */
package com.tallano.location.toolkit.control;

import android.content.Context;
import android.os.Build;

import com.tallano.location.toolkit.device.Logger;
import com.tallano.location.toolkit.model.Config;
import com.tallano.location.toolkit.wifi.AndroidWifiManager;
import com.tallano.location.toolkit.wifi.WifiManager;
import com.tallano.location.toolkit.wifi.WifiNetwork;
import com.tallano.location.toolkit.wifi.WifiScanListener;

import java.util.Vector;

public class WifiController extends BaseController  implements Controller,
        WifiScanListener
{

    private Context context;
    private FirstScanCallback firstScanCallback;
    private WifiManager wifiManager;
    private BatterySavingManager batterySaving;
    /**
     * Minimum gap in milliseconds between scan requests; it is also the base for the staleness
     * check on cached results.
     */
    private volatile int scanInterval = 0;
    /**
     * True from start until the first scan result arrives.
     */
    private boolean firstScan = true;
    private volatile Vector<WifiNetwork> cachedNetworks;
    private volatile long lastResultTime = 0;
    private volatile long lastRequestTime = 0;

    public interface FirstScanCallback {
        public void onFirstScan();
    }

    public void init(Context context, FirstScanCallback callback) {
        this.firstScanCallback = callback;
        this.context = context;
        batterySaving = BatterySavingFactory.getInstance();
        batterySaving.init(context);
        if (wifiManager == null)
        {
            wifiManager = new AndroidWifiManager(context);
        }
    }
    @Override
    public void beforeProcess() {

    }
    /**
     * Ignores -1 and 0. On Android P and later, values below 40000 are raised to 40000; for
     * example, 20000 becomes 40000.
     */
    synchronized void setScanInterval(int interval) {
        try {
            if (interval == -1 || interval==0) {
                return;
            }
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            {
                if(interval < 40000)
                {
                    interval = 40000;
                }
            }
            Logger.e("CONTROL_SERVICE", "[wifi]adjustInterval调整wifi扫描间隔：" + interval);
            scanInterval = interval;
        } catch (Exception e) {
            Logger.e("WzException", e.toString());
        }
    }

    /**
     * firstScan and config are set before the running check, so a start while already running
     * re-arms the first-scan callback and updates config without restarting anything.
     */
    @Override
    public void start(final int interval, int timeout, Config config) {
        firstScan = true;
        try {
            this.config=config;
            if (isRunning()) {
                return;
            }
            super.start(interval, timeout, config);
            wifiManager.register();
            wifiManager.setWifiChangeListener(this);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            {
                // Start always resets the interval to 40000 ms on Android P and later, or 10000 ms
                // before P. Any value from setScanInterval is discarded.
                scanInterval=40000;
            } else {
                scanInterval=10000;
            }
            Logger.e("CONTROL_SERVICE", "[wifi]开始Wi-Fi扫描计时器，当前扫描间隔："+scanInterval);
            running=true;

        } catch (Exception e) {
            Logger.e("WzException", e.toString());
        }
    }

    //停止wifi扫描
    @Override
    public void stop() {
        // Only the listener is deregistered; the cached networks stay, so getLastWifiNetworks can
        // return them until they turn stale.
        try {
            if (!isRunning()) {
                return;
            }
            super.stop();
            wifiManager.deregister();
            Logger.e("CONTROL_SERVICE", "[wifi]停止Wi-Fi扫描计时器");
        } catch (Exception e) {
            Logger.e("WzException", e.toString());
        }
    }

    @Override
    public void onDestroy() {
        // Cancels any pending scan and deregisters again even when stop() returned early because
        // the controller was not running.
        try {
            stop();
            if (wifiManager != null) {
                wifiManager.cancelWifiScan();
                wifiManager.deregister();
            }
        } catch (Exception e) {
            Logger.e("WzException", e.toString());
        }
    }
    @Override
    public void process() {
        if (!isRunning()) {
            return;
        }
        requestScan();
    }

    //返回最新扫描到的wifi数据
    public Vector<WifiNetwork> getLastWifiNetworks() {
        // Results count as stale when they are older than 1.4 × scanInterval or older than 60000
        // ms. For example, a 40000 ms interval gives 56000 ms and a 10000 ms interval gives 14000
        // ms. Before the first result the timestamp is 0, so the cached value is returned, and it
        // is still null at that point.
        if ((lastResultTime>0 && scanInterval >0 && System.currentTimeMillis() - lastResultTime > scanInterval * 1.4)
                || ( lastResultTime>0 && System.currentTimeMillis() - lastResultTime > 60000)) {
            Logger.e("TAG_WIFISCAN","[wifi]结果超时 返回null");
            return null;
        }else {
            Logger.e("TAG_WIFISCAN","[wifi]结果未超时");
        }
        return cachedNetworks;
    }

    @Override
    public void onWifiScanComplete(Vector<WifiNetwork> results) {
        // Null results leave the previous cache and timestamp unchanged, but they still count as
        // the first scan.
        if (results != null) {
            Logger.e("TAG_WIFISCAN","[wifi]扫描结果:"+results.size());
            cachedNetworks = results;
            lastResultTime = System.currentTimeMillis();
        }
        if (firstScan && firstScanCallback != null) {
            firstScanCallback.onFirstScan();
        }
        firstScan = false;
    }

    private boolean isScanThrottled() {
        // True only when the last request is from 1 ms up to scanInterval ms ago. For example,
        // with a 40000 ms interval, a request 15000 ms ago blocks a new one. Before any request
        // the timestamp is 0, so nothing is blocked.
        long sinceLast = System.currentTimeMillis() - lastRequestTime;
        return sinceLast > 0 && sinceLast < scanInterval;
    }

    //扫描wifi
    private void requestScan() {
        // In service mode 1, only the first scan or an active battery-saving state triggers a
        // request; other modes always request one. The request time is updated even when mode 1
        // skips the scan, so the throttle window starts over either way.
        if (isScanThrottled()) {
            return;
        }

        try {
            if (config.serviceMode == 1) {
                if (firstScan) {
                    wifiManager.setWifiChangeListener(this);
                    boolean ret = wifiManager.requestWifiScan();
                    Logger.e("TAG_WIFISCAN", "[wifi]初始状态 开始扫描Wi-Fi 扫描：" + ret);
                } else if (wifiManager != null && batterySaving.isActive()) {
                    wifiManager.setWifiChangeListener(this);
                    boolean ret = wifiManager.requestWifiScan();
                    Logger.e("TAG_WIFISCAN", "[wifi]活跃状态 开始扫描Wi-Fi 扫描：" + ret);
                }
            } else {
                boolean ret = wifiManager.requestWifiScan();
                Logger.e("TAG_WIFISCAN","[wifi]活跃状态 开始扫描Wi-Fi 扫描：" + ret);
            }
            lastRequestTime = System.currentTimeMillis();
        } catch (Exception e) {
            Logger.e("WzException", e.toString());
        }
    }
    public String getConnectingWifiMacAddress()
    {
       // Needs init to have created the manager.
       return wifiManager.getConnectingWifiMacAddress();
    }
    /**
     * Marks the current cache as fresh, so it survives another staleness window without a new
     * scan.
     */
    public void extendTimeOut(){
        lastResultTime = System.currentTimeMillis();
    }

}
