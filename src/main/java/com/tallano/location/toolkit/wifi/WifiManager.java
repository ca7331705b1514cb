/*
 * Contract for Wi-Fi access: requesting scans with a listener callback, reading parsed results,
 * checking and changing radio state, and judging how fresh results are. Callers register before
 * requesting scans and deregister when finished.
 */
package com.tallano.location.toolkit.wifi;

import java.util.Vector;

public abstract interface WifiManager
{
  public abstract long getLastScannedTime();
  
  public abstract WifiState getWifiState();
  
  public abstract boolean enableWifi(boolean enabled);
  
  public abstract Vector<WifiNetwork> getWifiScanList();
  
  public abstract boolean requestWifiScan();
  
  public abstract void cancelWifiScan();
  
  public abstract long getWifiScanTimestamp();
  
  public abstract Vector<WifiNetwork> getWifiNetworks();
  
  public abstract void setWifiChangeListener(WifiScanListener listener);
  
  public abstract boolean isWifiOn();
  
  public abstract boolean isWifiScanning();
  
  public abstract boolean isScanResultValid(long maxAge);
  
  public abstract void register();
  
  public abstract void deregister();

  String getConnectingWifiMacAddress();
}
