/*
 * A coordinate value that converts to JSON with makeJSONObject and back with fromJSONObject, using
 * the same keys.
 */
package com.tallano.location.toolkit.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * 经纬度坐标点
 */
public class GeoPoint implements Serializable, MakeJSONObject {
    public double latitude;
    public double longitude;
    public double altitude;

    public GeoPoint() {
    }

    public GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public JSONObject makeJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("latitude", latitude);
            json.put("longitude", longitude);
            json.put("altitude", altitude);
        } catch (JSONException e) {
        }
        return json;
    }

    /**
     * A null object gives null, so results of optJSONObject can be passed in directly.
     */
    static GeoPoint fromJSONObject(JSONObject json) {
        if (json == null) {
            return null;
        }
        // optDouble without a fallback gives NaN for a missing or non-numeric latitude or
        // longitude, while a missing altitude becomes 0.
        GeoPoint point = new GeoPoint(json.optDouble("latitude"), json.optDouble("longitude"));
        point.altitude = json.optDouble("altitude", 0);
        return point;
    }
}
