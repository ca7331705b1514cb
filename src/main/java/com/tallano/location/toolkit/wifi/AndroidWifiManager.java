/*
 * Wraps the platform Wi-Fi service and listens for its scan-results broadcast, turning raw scan
 * results into WifiNetwork objects tagged with authentication and cipher capability pairs. A
 * caller registers the receiver, sets a listener and requests a scan. requestWifiScan sets the
 * scanning flag and the request time. onReceive clears the flag, stamps lastScanTime, parses the
 * results and hands them to the listener. On an emulator, result reads return a fixed sample list
 * and state queries report Wi-Fi as enabled. Exceptions from the system service are swallowed and
 * reported as false, null, an empty string or UNKNOWN.
 */
package com.tallano.location.toolkit.wifi;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.text.TextUtils;

import com.tallano.location.toolkit.device.Logger;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class AndroidWifiManager extends BroadcastReceiver
  implements WifiManager
{
  /**
   * Receives parsed results from onReceive; while null, broadcasts are still parsed but nothing is
   * delivered.
   */
  private WifiScanListener listener = null;

  private android.net.wifi.WifiManager systemWifiManager = null;

  private Context context = null;

  /**
   * Wall-clock time of the last scan-results broadcast, 0 until one arrives; copied into every
   * parsed network's timestamp.
   */
  private long lastScanTime = 0L;

  /**
   * Set whenever a scan is requested, whether or not the platform accepts the request.
   */
  private long lastScanRequestTime = 0L;

  private boolean emulator = false;
  /**
   * True from a scan request until the results broadcast arrives, the request fails, or
   * cancelWifiScan is called.
   */
  private boolean scanning=false;

  public AndroidWifiManager(Context context) {
    try {
      // When Build.PRODUCT matches either emulator product name, reads and state queries return
      // fixed values instead of asking the system.
      if (("google_sdk".equals(Build.PRODUCT)) || ("sdk".equals(Build.PRODUCT)))
        emulator = true;
      this.context = context;
      // If this lookup fails or throws, the field stays null and every method guarded by it falls
      // back to its failure value.
      systemWifiManager = (android.net.wifi.WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    } catch (Exception e) {
    }
  }

  @Override
  public void register() {
    // Must be called before onReceive can see any results; pair it with deregister.
    context.registerReceiver(this, new IntentFilter(android.net.wifi.WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
  }
  @Override
  @SuppressLint({"MissingPermission"})
  public boolean requestWifiScan() {
    if (systemWifiManager != null) {
      try {
        scanning=true;
        lastScanRequestTime = System.currentTimeMillis();
        // A false return means the platform refused the scan, so the flag is reset and
        // isWifiScanning does not report a scan that will not finish.
        if (!systemWifiManager.startScan()) {
          scanning=false;
          return false;
        }
        return true;
      }
      catch (Exception e) {
        scanning=false;
        return false;
      }
    }
    return false;
  }

  @Override
  public void cancelWifiScan() {
      // Only clears the local flag; a scan the system already started still completes and
      // onReceive still runs.
      scanning=false;
  }

  @Override
  public void setWifiChangeListener(WifiScanListener listener) {
    this.listener = listener;
  }

  public void onReceive(Context context, Intent intent) {
    if (intent == null) {
      return;
    }
    if (android.net.wifi.WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
      scanning=false;
      // Set before parsing so that every network in this batch carries this broadcast's time.
      lastScanTime = System.currentTimeMillis();
      Vector<WifiNetwork> networks = getWifiNetworks();
      // The listener gets the list as returned, which is null if reading the results threw.
      if ((listener != null) && 
        (systemWifiManager != null))
        listener.onWifiScanComplete(networks);
    }
  }

  private Vector<WifiNetwork> parseScanResults(List<ScanResult> scanResults)
  {
    Vector<WifiNetwork> networks = new Vector<WifiNetwork>();
    if ((scanResults != null) && (!scanResults.isEmpty())) {
      Iterator<ScanResult> iterator = scanResults.iterator();
      while (iterator.hasNext()) {
        ScanResult scanResult = iterator.next();
        // Ad-hoc (IBSS) entries are skipped, so only access-point results are kept.
        if (!scanResult.capabilities.contains("[IBSS]"))
        {
          WifiNetworkImpl network = new WifiNetworkImpl(scanResult.BSSID, scanResult.level, 0L, scanResult.SSID, scanResult.frequency);
          Vector<Pair> capabilities = new Vector<Pair>();
          String security = scanResult.capabilities;
          // An empty capabilities string means no security and yields a single OPEN pair. For
          // example, "[WPA2-PSK-CCMP][ESS]" yields WPA2_PSK and CCMP.
          if (security.length() == 0) {
            addCapability(capabilities, "authentication", "OPEN");
            network.setCapabilities(capabilities);
          }
          else
          {
            // Each test is an independent substring check, so mixed modes add several pairs. For
            // example, "[WPA-PSK-TKIP][WPA2-PSK-CCMP][ESS]" yields WPA_PSK, WPA2_PSK, CCMP and
            // TKIP, in that order.
            if (security.contains("WEP")) {
              addCapability(capabilities, "authentication", "WEP");
            }
            if (security.contains("WPA-EAP")) {
              addCapability(capabilities, "authentication", "WPA_ENTERPRISE");
            }
            if (security.contains("WPA2-EAP")) {
              addCapability(capabilities, "authentication", "WPA2_ENTERPRISE");
            }
            if (security.contains("WPA-PSK")) {
              addCapability(capabilities, "authentication", "WPA_PSK");
            }
            if (security.contains("WPA2-PSK")) {
              addCapability(capabilities, "authentication", "WPA2_PSK");
            }
            if (security.contains("CCMP")) {
              addCapability(capabilities, "cipher", "CCMP");
            }
            if (security.contains("TKIP")) {
              addCapability(capabilities, "cipher", "TKIP");
            }
          }
          network.setCapabilities(capabilities);
          // Every network from one parse gets the same time, the last broadcast's time, rather
          // than a per-result time.
          network.setTimestamp(lastScanTime);
          networks.add(network);
        }
      }
    }
    return networks;
  }

  private void addCapability(Vector<Pair> capabilities, String key, String value)
  {
    if (capabilities != null)
      capabilities.addElement(new CapabilityPair(key, value));
  }

  @Override
  public long getWifiScanTimestamp()
  {
    // Returns when the last scan was requested, not when results arrived; getLastScannedTime gives
    // the latter.
    return lastScanRequestTime;
  }
  @Override
  @SuppressLint({"MissingPermission"})
  public Vector<WifiNetwork> getWifiNetworks() {
    if (emulator) {
      return createFakeNetworks();
    }
    if (systemWifiManager != null)
      try {
        Logger.e("TAG_WIFISCAN","[wifi]系统扫描结果:"+systemWifiManager.getScanResults().size());
        return parseScanResults(systemWifiManager.getScanResults());
      }
      catch (Exception e)
      {
      }
    // Null means no service or a failure while reading; an empty vector means the scan found
    // nothing usable.
    return null;
  }

  @Override
  public boolean isWifiOn()
  {
    if (emulator) {
      return true;
    }
    if (systemWifiManager != null)
      try {
        return systemWifiManager.isWifiEnabled();
      }
      catch (Exception e)
      {
      }
    return false;
  }

  @Override
  public boolean isWifiScanning()
  {
    return scanning;
  }



  @Override
  public long getLastScannedTime()
  {
    // An emulator gets no broadcasts, so the time is refreshed on each call, which makes
    // isScanResultValid treat emulator results as fresh for non-negative maxAge.
    if (emulator) {
      lastScanTime = System.currentTimeMillis();
    }
    return lastScanTime;
  }
  @Override
  @SuppressLint({"MissingPermission"})
  public WifiState getWifiState() {
    if (emulator) {
      return WifiState.ENABLED;
    }
    if (systemWifiManager != null) {
      try {
        // The four platform state codes map one-to-one; any other code maps to UNKNOWN.
        switch (systemWifiManager.getWifiState()) {
        case android.net.wifi.WifiManager.WIFI_STATE_DISABLING:
          return WifiState.DISABLING;
        case android.net.wifi.WifiManager.WIFI_STATE_DISABLED:
          return WifiState.DISABLED;
        case android.net.wifi.WifiManager.WIFI_STATE_ENABLING:
          return WifiState.ENABLING;
        case android.net.wifi.WifiManager.WIFI_STATE_ENABLED:
          return WifiState.ENABLED;
        }
        return WifiState.UNKNOWN;
      }
      catch (Exception e)
      {
      }
    }
    return WifiState.UNKNOWN;
  }

  @Override
  @SuppressLint({"MissingPermission"})
  public boolean enableWifi(boolean enabled)
  {
    if (systemWifiManager != null) {
      try {
        // Returns the platform's result; returns false when the service is missing or the call
        // throws.
        return systemWifiManager.setWifiEnabled(enabled);
      }
      catch (Exception e) {
        return false;
      }
    }
    return false;
  }
  /**
   * Fixed sample networks returned in place of real scans on an emulator; unlike parsed results,
   * they carry no capability pairs.
   */
  private Vector<WifiNetwork> createFakeNetworks() {
    Vector<WifiNetwork> networks = new Vector<WifiNetwork>();
    networks.add(new WifiNetworkImpl("00:13:5f:55:95:21", -61, 0L, "fake wifi 1", -1111));
    networks.add(new WifiNetworkImpl("00:13:5f:55:95:20", -62, 0L, "fake wifi 2", -2222));
    networks.add(new WifiNetworkImpl("00:13:5f:55:95:21", -63, 0L, "fake wifi 3", -3333));
    networks.add(new WifiNetworkImpl("00:21:55:ac:6b:61", -64, 0L, "fake wifi 4", -4444));
    networks.add(new WifiNetworkImpl("00:21:55:ac:6b:60", -65, 0L, "fake wifi 5", -5555));
    networks.add(new WifiNetworkImpl("00:13:5f:55:9c:d0", -62, 0L, "fake wifi 6", -2222));
    networks.add(new WifiNetworkImpl("00:11:50:2f:3b:68", -62, 0L, "fake wifi 7", -2222));
    return networks;
  }
  @Override
  @SuppressLint({"MissingPermission"})
  public Vector<WifiNetwork> getWifiScanList() {
    if (emulator) {
      return createFakeNetworks();
    }
    if (systemWifiManager != null)
      try {
        return parseScanResults(systemWifiManager.getScanResults());
      }
      catch (Exception e)
      {
      }
    return null;
  }

  @Override
  public void deregister() {
    if (context != null)
      try {
        // The platform throws if this receiver was never registered; ignoring that lets deregister
        // be called unconditionally.
        context.unregisterReceiver(this);
      }
      catch (Exception e) {
      }
  }

  @Override
  public boolean isScanResultValid(long maxAge) {
    // Example: with maxAge 30000 and the time now 100000, the cutoff is 70000. A scan at 75000 is
    // valid and one at 60000 is not. A lastScanTime of 0, meaning no broadcast yet, fails for any
    // positive cutoff.
    long oldestValidTime = System.currentTimeMillis() - maxAge;

    return (getLastScannedTime() >= oldestValidTime);
  }

  @Override
  @SuppressLint({"MissingPermission"})
  public String getConnectingWifiMacAddress() {
    String connectedMac = "";
    List<ScanResult> scanResults = null;
    WifiInfo connectionInfo = null;

    if (systemWifiManager != null)
    {
      try
      {
        scanResults = systemWifiManager.getScanResults();
        connectionInfo = systemWifiManager.getConnectionInfo();
      }
      catch (Exception e)
      {
      }
      // The connected BSSID is returned only if it also appears in the latest scan results;
      // otherwise, or on any failure, the result is an empty string.
      if (connectionInfo == null)
      {
        return "";
      }
      String mac = connectionInfo.getBSSID();

      if (TextUtils.isEmpty(mac))
      {
        return "";
      }
      if (scanResults != null)
      {
        int i = 0;
        // Walks the whole list, and any match sets the same value, so duplicates do not change the
        // result.
        while (i < scanResults.size()) {
          ScanResult scanResult = scanResults.get(i);
          if (mac.equals(scanResult.BSSID)) {
            connectedMac = scanResult.BSSID;
          }
          ++i;
        }
      }
    }

    return connectedMac;
  }
}
