/*
 * Runs Bluetooth LE scanning under the BaseController timer, but only when the config's mode is
 * INDOORS_BE, and exposes the collected beacons for BaseServiceController to read. init must run
 * before start, because start and both getters go through the manager that init creates. The
 * running flag is set directly on start and stop alongside the base timer calls.
 */
package com.tallano.location.toolkit.control;

import android.content.Context;

import com.tallano.location.toolkit.bluetooth.BlueToothManager;
import com.tallano.location.toolkit.device.Logger;
import com.tallano.location.toolkit.model.AppConfig;
import com.tallano.location.toolkit.model.BlueToothDevice;
import com.tallano.location.toolkit.model.Config;
import com.tallano.location.toolkit.model.LocationMode;

import java.util.List;
import java.util.Map;

public class BlueToothController extends BaseController implements Controller {

    private BlueToothManager blueToothManager;

    private Context context;

    /**
     * This config is replaced on every start, so usingBlue always reflects the latest caller's
     * mode.
     */
    private Config blueToothConfig;

    public BlueToothController(Context context, Config config) {
        this.context = context;
        this.blueToothConfig = config;
    }

    @Override
    public void beforeProcess() {

        // Without a manager the timer is stopped, so later ticks do nothing.
        if (blueToothManager == null) {
            super.stop();
            return;
        }
        if (!blueToothManager.blueToothUsableCheck()) {

        }
    }

    @Override
    public void init(AppConfig appConfig) {
        super.init(appConfig);
        if (blueToothManager == null) {
            blueToothManager = new BlueToothManager(context);
        }
    }

    /**
     * The config is stored before the running check, so a start call that returns early still
     * updates the mode.
     */
    @Override
    public void start(final int interval, int timeout, Config c) {

        try {
            this.blueToothConfig = c;

            if (isRunning()) {
                return;
            }
            if (!usingBlue()) {
                return;
            }
            // A registration or scan failure is swallowed, so the timer still starts and running
            // is still set.
            try {
                blueToothManager.registerBlueTooth();
                blueToothManager.startLeScan();
            } catch (Throwable e) {
                // 底层API有可能出现注册失败的情况
            }
            super.start(interval, timeout, blueToothConfig);
            running = true;
        } catch (Exception e) {
            Logger.e("WzException", e.toString());
        }
    }

    /**
     * Stops LE scanning before the timer and clears running, so the next start can scan again.
     */
    @Override
    public void stop() {
        if (!isRunning()) {
            return;
        }
        if (blueToothManager != null) {
            blueToothManager.stopLeScan();
        }
        super.stop();

        running = false;

    }

    @Override
    public void process() {
        if (!usingBlue()) {
            return;
        }
        if (!isRunning()) {
            return;
        }
        if (blueToothManager == null) {
            return;
        }
    }

    @Override
    public void onDestroy() {
        // Only unregisters the manager. BaseServiceController calls stop() afterwards, and that
        // call ends the scan and the timer.
        if (blueToothManager != null) {
            blueToothManager.unRegister();
        }
    }

    /**
     * 获取目前收集到的蓝牙信标信息
     */
    public List<BlueToothDevice> getBlueToothDevices() {
        // Returns null until init has created the manager.
        if (blueToothManager != null) {
            return blueToothManager.getBlueToothDevices();
        }
        return null;
    }

    /**
     * 获取蓝牙信标信息
     */
    public Map<String, BlueToothDevice> getSmoothMap() {
        // Returns null before init. BaseServiceController removes stale entries through this map's
        // values view.
        if (blueToothManager != null) {
            return blueToothManager.getSmoothMap();
        }
        return null;
    }

    /**
     * 是否使用蓝牙定位
     */
    public boolean usingBlue() {
        return blueToothConfig.locationMode == LocationMode.INDOORS_BE;
    }

}
