/*
 * Collects one request's raw observations and turns them into one JSON object: Wi-Fi networks,
 * cell towers, a GNSS fix, Bluetooth beacons and a passive location. The constructor sorts and
 * trims the Wi-Fi list, and copies an Android Location into a Gnss record. The Bluetooth and
 * passive fields are not set by the constructor and stay null unless assigned. connectedMac is
 * kept only to mark the matching Wi-Fi entry as connected in makeJSONObject.
 */
package com.tallano.location.toolkit.model;

import android.location.Location;
import android.text.TextUtils;

import com.tallano.location.toolkit.wifi.WifiNetwork;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

/**
 * 一次定位请求收集到的观测数据
 */
public class Location2 implements MakeJSONObject {

    /**
     * GPS定位结果
     */
    public static class Gnss implements MakeJSONObject {
        /**
         * Filled from android.location.Location: accuracy in metres, speed in m/s, heading from
         * getBearing in degrees, and timestamp from getTime in epoch milliseconds.
         */
        public GeoPoint lngLat;
        public float accuracy;
        public float speed;
        public float heading;
        public long timestamp;
        public boolean mocked;

        @Override
        public JSONObject makeJSONObject() {
            JSONObject json = new JSONObject();
            try {
                json.put("timestamp", timestamp);
                json.putOpt("point", lngLat == null ? null : lngLat.makeJSONObject());
                json.put("accuracy", accuracy);
                json.put("speed", speed);
                json.put("heading", heading);
                json.put("mocked", mocked);
            } catch (JSONException e) {
            }
            return json;
        }
    }

    /**
     * Creation time in epoch milliseconds, separate from the GNSS fix time.
     */
    public long timestamp = System.currentTimeMillis();
    public List<WifiNetwork> wifiObservations;
    public List<CellTower> cellObservations;
    public Gnss gnss;
    public List<BlueToothDevice> blueToothObservations;
    public PassiveLocation passive;
    private String connectedMac;

    public Location2(Location gps, Vector<WifiNetwork> wifiNetworks, List<CellTower> cellTowers,
                     int wifiListMaxCount, String connectedMac, boolean mocking) {
        this.connectedMac = connectedMac;
        if (wifiNetworks != null) {
            // 按信号强度排序，最多保留wifiListMaxCount个
            List<WifiNetwork> sorted = new ArrayList<WifiNetwork>(wifiNetworks);
            Collections.sort(sorted, new Comparator<WifiNetwork>() {
                @Override
                public int compare(WifiNetwork a, WifiNetwork b) {
                    // Descending by signal strength, e.g. -40 sorts before -70.
                    return b.getSignalStrength() - a.getSignalStrength();
                }
            });
            // wifiListMaxCount must not be negative, or subList throws; 0 keeps an empty list.
            wifiObservations = sorted.subList(0, Math.min(sorted.size(), wifiListMaxCount));
        }
        // The cell list is kept as given, with no sorting or trimming.
        cellObservations = cellTowers;
        if (gps != null) {
            gnss = new Gnss();
            gnss.lngLat = new GeoPoint(gps.getLatitude(), gps.getLongitude());
            gnss.lngLat.altitude = gps.getAltitude();
            gnss.accuracy = gps.getAccuracy();
            gnss.speed = gps.getSpeed();
            gnss.heading = gps.getBearing();
            gnss.timestamp = gps.getTime();
            gnss.mocked = mocking;
        }
    }

    @Override
    public JSONObject makeJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("timestamp", timestamp);
            if (wifiObservations != null) {
                JSONArray wifis = new JSONArray();
                for (WifiNetwork wifi : wifiObservations) {
                    JSONObject w = new JSONObject();
                    w.putOpt("macAddress", wifi.getMACAddress());
                    w.put("signalStrength", wifi.getSignalStrength());
                    w.putOpt("ssid", wifi.getSSID());
                    w.put("frequency", wifi.getFrequency());
                    // Marked connected only when connectedMac is non-empty and exactly equals this
                    // entry's MAC string.
                    w.put("connected", !TextUtils.isEmpty(connectedMac) && connectedMac.equals(wifi.getMACAddress()));
                    wifis.put(w);
                }
                json.put("wifis", wifis);
            }
            // A null list makes toArray return null and putOpt leaves the key out; an empty list
            // still writes [].
            json.putOpt("cellulars", toArray(cellObservations));
            json.putOpt("gnss", gnss == null ? null : gnss.makeJSONObject());
            json.putOpt("bluetooths", toArray(blueToothObservations));
            json.putOpt("passive", passive == null ? null : passive.makeJSONObject());
        } catch (JSONException e) {
        }
        // A JSONException, such as one from a NaN float, stops filling and the partly built object
        // is returned.
        return json;
    }

    /**
     * Null in, null out; each entry comes from the element's own makeJSONObject.
     */
    static JSONArray toArray(List<? extends MakeJSONObject> list) {
        if (list == null) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (MakeJSONObject item : list) {
            array.put(item.makeJSONObject());
        }
        return array;
    }
}
