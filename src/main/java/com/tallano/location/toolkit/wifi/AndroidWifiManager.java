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
  private WifiScanListener listener = null;

  private android.net.wifi.WifiManager systemWifiManager = null;

  private Context context = null;

  private long lastScanTime = 0L;

  private long lastScanRequestTime = 0L;

  private boolean emulator = false;
  private boolean scanning=false;

  public AndroidWifiManager(Context paramContext) {
    try {
      if (("google_sdk".equals(Build.PRODUCT)) || ("sdk".equals(Build.PRODUCT)))
        emulator = true;
      context = paramContext;
      systemWifiManager = ((android.net.wifi.WifiManager)paramContext.getApplicationContext().getSystemService("wifi"));
    } catch (Exception localException) {
    }
  }

  @Override
  public void register() {
    context.registerReceiver(this, new IntentFilter("android.net.wifi.SCAN_RESULTS"));
  }
  @Override
  @SuppressLint({"MissingPermission"})
  public boolean requestWifiScan() {
    if (systemWifiManager != null) {
      try {
        scanning=true;
        lastScanRequestTime = System.currentTimeMillis();
        if (!systemWifiManager.startScan()) {
          scanning=false;
          return false;
        }
        return true;
      }
      catch (Exception localException) {
        scanning=false;
        return false;
      }
    }
    return false;
  }

  @Override
  public void cancelWifiScan() {
      scanning=false;
  }

  @Override
  public void setWifiChangeListener(WifiScanListener paramWifiScanListener) {
    listener = paramWifiScanListener;
  }

  public void onReceive(Context paramContext, Intent paramIntent) {
    if (paramIntent == null) {
      return;
    }
    if ("android.net.wifi.SCAN_RESULTS".equals(paramIntent.getAction())) {
      scanning=false;
      lastScanTime = System.currentTimeMillis();
      Vector localVector = getWifiNetworks();
      if ((listener != null) && 
        (systemWifiManager != null))
        listener.onWifiScanComplete(localVector);
    }
  }

  private Vector<WifiNetwork> parseScanResults(List<ScanResult> paramList)
  {
    Vector localVector1 = new Vector();
    if ((paramList != null) && (!paramList.isEmpty())) {
      Iterator localIterator = paramList.iterator();
      while (localIterator.hasNext()) {
        ScanResult localScanResult = (ScanResult)localIterator.next();
        if (!localScanResult.capabilities.contains("[IBSS]"))
        {
          WifiNetworkImpl localWifiNetworkImpl = new WifiNetworkImpl(localScanResult.BSSID, localScanResult.level, 0L, localScanResult.SSID, localScanResult.frequency);
          Vector localVector2 = new Vector();
          String str = localScanResult.capabilities;
          if (str.length() == 0) {
            addCapability(localVector2, "authentication", "OPEN");
            localWifiNetworkImpl.setCapabilities(localVector2);
          }
          else
          {
            if (str.contains("WEP")) {
              addCapability(localVector2, "authentication", "WEP");
            }
            if (str.contains("WPA-EAP")) {
              addCapability(localVector2, "authentication", "WPA_ENTERPRISE");
            }
            if (str.contains("WPA2-EAP")) {
              addCapability(localVector2, "authentication", "WPA2_ENTERPRISE");
            }
            if (str.contains("WPA-PSK")) {
              addCapability(localVector2, "authentication", "WPA_PSK");
            }
            if (str.contains("WPA2-PSK")) {
              addCapability(localVector2, "authentication", "WPA2_PSK");
            }
            if (str.contains("CCMP")) {
              addCapability(localVector2, "cipher", "CCMP");
            }
            if (str.contains("TKIP")) {
              addCapability(localVector2, "cipher", "TKIP");
            }
          }
          localWifiNetworkImpl.setCapabilities(localVector2);
          localWifiNetworkImpl.setTimestamp(lastScanTime);
          localVector1.add(localWifiNetworkImpl);
        }
      }
    }
    return (Vector<WifiNetwork>)localVector1;
  }

  private void addCapability(Vector<Pair> paramVector, String paramString1, String paramString2)
  {
    if (paramVector != null)
      paramVector.addElement(new CapabilityPair(paramString1, paramString2));
  }

  @Override
  public long getWifiScanTimestamp()
  {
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
      catch (Exception localException)
      {
      }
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
      catch (Exception localException)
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
        switch (systemWifiManager.getWifiState()) {
        case 0:
          return WifiState.DISABLING;
        case 1:
          return WifiState.DISABLED;
        case 2:
          return WifiState.ENABLING;
        case 3:
          return WifiState.ENABLED;
        }
        return WifiState.UNKNOWN;
      }
      catch (Exception localException)
      {
      }
    }
    return WifiState.UNKNOWN;
  }

  @Override
  @SuppressLint({"MissingPermission"})
  public boolean enableWifi(boolean paramBoolean)
  {
    if (systemWifiManager != null) {
      try {
        return systemWifiManager.setWifiEnabled(paramBoolean);
      }
      catch (Exception localException) {
        return false;
      }
    }
    return false;
  }
  private Vector<WifiNetwork> createFakeNetworks() {
    Vector localVector = new Vector();
    localVector.add(new WifiNetworkImpl("00:13:5f:55:95:21", -61, 0L, "fake wifi 1", -1111));
    localVector.add(new WifiNetworkImpl("00:13:5f:55:95:20", -62, 0L, "fake wifi 2", -2222));
    localVector.add(new WifiNetworkImpl("00:13:5f:55:95:21", -63, 0L, "fake wifi 3", -3333));
    localVector.add(new WifiNetworkImpl("00:21:55:ac:6b:61", -64, 0L, "fake wifi 4", -4444));
    localVector.add(new WifiNetworkImpl("00:21:55:ac:6b:60", -65, 0L, "fake wifi 5", -5555));
    localVector.add(new WifiNetworkImpl("00:13:5f:55:9c:d0", -62, 0L, "fake wifi 6", -2222));
    localVector.add(new WifiNetworkImpl("00:11:50:2f:3b:68", -62, 0L, "fake wifi 7", -2222));
    return localVector;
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
      catch (Exception localException)
      {
      }
    return null;
  }

  @Override
  public void deregister() {
    if (context != null)
      try {
        context.unregisterReceiver(this);
      }
      catch (Exception localException) {
      }
  }

  @Override
  public boolean isScanResultValid(long paramLong) {
    long l = System.currentTimeMillis() - paramLong;

    return (getLastScannedTime() >= l);
  }

  @Override
  @SuppressLint({"MissingPermission"})
  public String getConnectingWifiMacAddress() {
    String str = "";
    List localList = null;
    WifiInfo localObject = null;

    if (systemWifiManager != null)
    {
      try
      {
        localList = systemWifiManager.getScanResults();
        WifiInfo tempWifiInfo = systemWifiManager.getConnectionInfo();
        localObject = tempWifiInfo;
      }
      catch (Exception localException)
      {
      }
      if (localObject == null)
      {
        return "";
      }
      String mac = localObject.getBSSID();

      if (TextUtils.isEmpty(mac))
      {
        return "";
      }
      if (localList != null)
      {
        int i = 0;
        while (i < localList.size()) {
          ScanResult tmpScanResult = (ScanResult)localList.get(i);
          if (mac.equals(tmpScanResult.BSSID)) {
            str = tmpScanResult.BSSID;
          }
          ++i;
        }
      }
    }

    return str;
  }
}
