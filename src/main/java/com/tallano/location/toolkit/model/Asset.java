/*
 * Device description carried in a LocationTrack; makeJSONObject serializes only id, imeiMd5,
 * macAddressMd5, product and tenant, and every other field stays out of the JSON.
 */
package com.tallano.location.toolkit.model;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Asset implements MakeJSONObject {

    public String manufacturer = "";

    public String model = "";

    public String architecture = "";

    // IMEI number
    public String imei = "";
    public String imeiMd5 = "";

    // Device id
    public String id = "";

    /**
     * 默认值为 100
     */
    public int virtualMachineCredit = 100;

    /**
     *MAC地址
     */
    public String macAddress;
    public String macAddressMd5;

    /**
     * 设备唯一ID
     */
    public String uniqueId;

    /**
     * 租户ID
     */
    public String tenant;

    /**
     * 自定义设备ID
     */
    public String customizedId;

    /**
     * 应用信息
     */
    public List<Object> appInfos;

    /**
     * 产品英文名
     */
    public String product;

    /**
     * 设备系统
     */
    public OsInfo os;

    /**
     * sim卡信息
     */
    public SimCard simCard;
    public SimCard slaveSimCard;

    public String serialNumber;

    @Override
    public JSONObject makeJSONObject() {

        JSONObject json = new JSONObject();
        try {
            // putOpt skips null values, so unset fields such as macAddressMd5 leave their key out,
            // while id and imeiMd5 default to the empty string and are always written. A
            // JSONException is swallowed and the fields put so far are returned.
            json.putOpt("id", id);
            json.putOpt("imeiMd5", imeiMd5);
            json.putOpt("macAddressMd5", macAddressMd5);
            json.putOpt("product", product);
            json.putOpt("tenant", tenant);
        } catch (JSONException e) {
        }
        return json;
    }

}
