/*
 * Wifi scan result exposed through WifiNetwork. The bssid, level, SSID and frequency are fixed at
 * construction, while the timestamp and capabilities can be replaced later.
 */
package com.tallano.location.toolkit.wifi;

import java.util.Vector;

public class WifiNetworkImpl implements WifiNetwork {
    private final String bssid;
    private final int level;
    private long timestamp;
    private final String ssid;
    private final int frequency;
    private Vector<Pair> capabilities;

    public WifiNetworkImpl(String bssid, int level, long timestamp, String ssid, int frequency) {
        this.bssid = bssid;
        this.level = level;
        this.timestamp = timestamp;
        this.ssid = ssid;
        this.frequency = frequency;
    }

    public void setCapabilities(Vector<Pair> capabilities) {
        // Stores the caller's Vector itself, so later changes to it show through here.
        this.capabilities = capabilities;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String getMACAddress() {
        // The bssid is what this class returns as the MAC address.
        return bssid;
    }

    @Override
    public String getSSID() {
        return ssid;
    }

    @Override
    public int getSignalStrength() {
        return level;
    }

    @Override
    public int getFrequency() {
        return frequency;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }
}
