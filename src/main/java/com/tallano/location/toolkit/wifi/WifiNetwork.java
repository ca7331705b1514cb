/*
 * Read-only view of one scanned access point: MAC, SSID, signal, frequency, timestamp.
 */
package com.tallano.location.toolkit.wifi;

/**
 * 一个扫描到的Wi-Fi接入点
 */
public interface WifiNetwork {
    String getMACAddress();

    String getSSID();

    int getSignalStrength();

    int getFrequency();

    long getTimestamp();
}
