/*
 * One sensor sample holding the sensor type, a wall-clock timestamp and the reading values, which
 * can be copied and serialized to JSON.
 */
package com.tallano.location.toolkit.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 一次传感器采样
 */
public class SensorData implements MakeJSONObject {
    public int type;
    public long timestamp;
    public List<Float> values = new ArrayList<Float>();

    @Override
    public SensorData clone() {
        SensorData data = new SensorData();
        data.type = type;
        data.timestamp = timestamp;
        // Copies the list so the clone and the original can gain or lose values independently; the
        // Float elements are immutable, so sharing them is harmless.
        data.values = new ArrayList<Float>(values);
        return data;
    }

    @Override
    public JSONObject makeJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("timestamp", timestamp);
            JSONArray array = new JSONArray();
            for (Float v : values) {
                // A NaN or infinite reading makes put throw, so the catch leaves the object with
                // type and timestamp but without a values key.
                array.put(v.doubleValue());
            }
            json.put("values", array);
        } catch (JSONException e) {
        }
        return json;
    }
}
