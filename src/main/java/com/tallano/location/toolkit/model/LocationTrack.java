/*
 * Assembles a track's JSON from an id, asset, product, collected observations and sensor data,
 * each part written by its own makeJSONObject and left out when null.
 */
package com.tallano.location.toolkit.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 上传给定位服务的轨迹数据
 */
public class LocationTrack implements MakeJSONObject {
    public String id;
    public Asset asset;
    public Product product;
    public Location2 location;
    public List<SensorData> sensorDatas;

    @Override
    public JSONObject makeJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("id", id);
            json.putOpt("asset", asset == null ? null : asset.makeJSONObject());
            json.putOpt("product", product == null ? null : product.makeJSONObject());
            json.putOpt("location", location == null ? null : location.makeJSONObject());
            // Uses Location2.toArray, so a null sensor list omits the key while an empty one
            // writes [].
            json.putOpt("sensorDatas", Location2.toArray(sensorDatas));
        } catch (JSONException e) {
        }
        return json;
    }

    /**
     * Compact text of makeJSONObject; JSON errors are swallowed there, not thrown.
     */
    public String toJsonString() {
        return makeJSONObject().toString();
    }
}
