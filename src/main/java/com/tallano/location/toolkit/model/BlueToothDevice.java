/*
 * A scanned Bluetooth beacon that serialises itself to a JSON object.
 */
package com.tallano.location.toolkit.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫描到的蓝牙信标
 */
public class BlueToothDevice implements MakeJSONObject {
    public String macAddress;
    public String name;
    /** 平滑后的信号强度 */
    public int signalStrength;
    /** 最后一次扫描到的时间 */
    public long timeStamp;

    @Override
    public JSONObject makeJSONObject() {
        JSONObject json = new JSONObject();
        try {
            // putOpt skips null values, so a missing address or name is left out instead of
            // written as JSON null.
            json.putOpt("macAddress", macAddress);
            json.putOpt("name", name);
            json.put("signalStrength", signalStrength);
            // The key is spelled "timestamp", though the field is timeStamp.
            json.put("timestamp", timeStamp);
        } catch (JSONException e) {
        }
        return json;
    }
}
