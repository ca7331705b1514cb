/*
 * Scans for Bluetooth LE devices and keeps one record per MAC address with a smoothed RSSI, the
 * latest name and the last-seen time. Call registerBlueTooth before startLeScan, read snapshots
 * with getBlueToothDevices, and finish with unRegister.
 */
package com.tallano.location.toolkit.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.tallano.location.toolkit.device.Logger;
import com.tallano.location.toolkit.model.BlueToothDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 低功耗蓝牙信标扫描，按地址保存平滑后的信号强度与最后扫描时间
 */
@SuppressLint("MissingPermission")
public class BlueToothManager {
    /** 新信号强度所占的权重 */
    private static final double SMOOTH_FACTOR = 0.3;

    private final Context context;
    private BluetoothAdapter adapter;
    /**
     * Concurrent so the scan callback can insert entries while other threads copy the values.
     */
    private final Map<String, BlueToothDevice> smoothMap = new ConcurrentHashMap<String, BlueToothDevice>();

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            String address = result.getDevice().getAddress();
            BlueToothDevice device = smoothMap.get(address);
            if (device == null) {
                device = new BlueToothDevice();
                device.macAddress = address;
                // A first sighting stores the raw RSSI, without smoothing.
                device.signalStrength = result.getRssi();
                smoothMap.put(address, device);
            } else {
                // Keeps 70% of the old value and 30% of the new one: old -70 and new -60 give
                // round(-49 - 18) = -67.
                device.signalStrength = (int) Math.round(device.signalStrength * (1 - SMOOTH_FACTOR)
                        + result.getRssi() * SMOOTH_FACTOR);
            }
            // A packet without a name leaves the known name in place.
            if (result.getScanRecord() != null && result.getScanRecord().getDeviceName() != null) {
                device.name = result.getScanRecord().getDeviceName();
            }
            device.timeStamp = System.currentTimeMillis();
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                // Batched results go through the single-result path; the callback type is not read
                // there.
                onScanResult(0, result);
            }
        }
    };

    public BlueToothManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public void registerBlueTooth() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // Until this runs, adapter is null, so starting or stopping a scan does nothing.
        adapter = manager == null ? null : manager.getAdapter();
    }

    public void unRegister() {
        // Stops scanning before dropping the adapter, because stopLeScan needs the adapter to
        // reach the scanner; clearing the map also discards all smoothing history.
        stopLeScan();
        adapter = null;
        smoothMap.clear();
    }

    public void startLeScan() {
        // No scan starts when Bluetooth is missing or off, or when no LE scanner is returned.
        BluetoothLeScanner scanner = blueToothUsableCheck() ? adapter.getBluetoothLeScanner() : null;
        if (scanner != null) {
            scanner.startScan(scanCallback);
        }
    }

    public void stopLeScan() {
        try {
            BluetoothLeScanner scanner = blueToothUsableCheck() ? adapter.getBluetoothLeScanner() : null;
            if (scanner != null) {
                scanner.stopScan(scanCallback);
            }
        } catch (Exception e) {
            Logger.e("WzException", e.toString());
        }
    }

    /**
     * 蓝牙可用（存在且已打开）
     */
    public boolean blueToothUsableCheck() {
        return adapter != null && adapter.isEnabled();
    }

    public List<BlueToothDevice> getBlueToothDevices() {
        // Returns a new list on each call, but it holds the same device objects that the callback
        // keeps updating.
        return new ArrayList<BlueToothDevice>(smoothMap.values());
    }

    public Map<String, BlueToothDevice> getSmoothMap() {
        return smoothMap;
    }
}
