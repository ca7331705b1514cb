/*
 * Builds LocationTrack objects for upload from the app config, a location or a sensor buffer, and
 * an SDK version string. Each of the four static builders gives the track a fresh random id from
 * uuidGen and fills an Asset and a Product, with the product name taken from the config except in
 * the fast builder. They differ in which device fields reach the asset. The Bluetooth builder
 * copies the id and hashed IMEI, and the sensor builder copies only the id. The location builder
 * also copies the hashed MAC, tenant and application id, and the fast builder reads and hashes
 * identifiers itself through DeviceInfo. The builders share no state, so they can be called in any
 * order.
 */
package com.tallano.location.toolkit.device;

import android.content.Context;
import android.text.TextUtils;

import com.tallano.location.toolkit.model.AppConfig;
import com.tallano.location.toolkit.model.Asset;
import com.tallano.location.toolkit.model.Location2;
import com.tallano.location.toolkit.model.LocationTrack;
import com.tallano.location.toolkit.model.Product;
import com.tallano.location.toolkit.model.SensorData;
import com.tallano.location.toolkit.sensor.SensorBuffer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class TrackBuilder {

    public static LocationTrack getBluetoothTrack(AppConfig appConfig, Location2 location, String version) {
        LocationTrack locationTrack = new LocationTrack();
        locationTrack.id = uuidGen();
        Asset asset = new Asset();
        asset.id = appConfig.deviceId;
        asset.imeiMd5 = appConfig.imeiMD5;
        locationTrack.asset = asset;
        Product product = new Product();
        product.name = appConfig.product;
        product.version = version;
        locationTrack.product = product;
        locationTrack.location = location;

        return locationTrack;
    }

    /**
     * Drains the buffer into the track. The track gets its own ArrayList holding the clone() of
     * each buffered item, and the list is built before resetList empties the buffer. With a null
     * buffer, sensorDatas is left unset rather than empty, and no location is attached on either
     * path.
     */
    public static LocationTrack getSensorTrack(AppConfig appConfig, SensorBuffer buffer, String version) {
        LocationTrack locationTrack = new LocationTrack();

        Asset asset = new Asset();
        asset.id = appConfig.deviceId;
        locationTrack.asset = asset;

        locationTrack.id = uuidGen();
        Product product = new Product();
        product.name = appConfig.product;
        product.version = version;
        locationTrack.product = product;

        if (buffer != null){
            SensorData  data;
            locationTrack.sensorDatas = new ArrayList<>();
            List<SensorData> dataList = buffer.getSensorData();
            for (int i=0;i<dataList.size();i++  ) {
                data = dataList.get(i);
                locationTrack.sensorDatas.add(data.clone());

            }
            buffer.resetList();
        }

        return locationTrack;
    }

    public static LocationTrack getLocationTrack(AppConfig appConfig, Location2 location, String version) {
        LocationTrack locationTrack = new LocationTrack();

        Asset asset = new Asset();
        asset.id = appConfig.deviceId;
        asset.macAddressMd5 = appConfig.macMD5;
        asset.imeiMd5 = appConfig.imeiMD5;
        asset.tenant = appConfig.tenant;
        asset.product = appConfig.applicationId;
        locationTrack.location = location;

        locationTrack.product = new Product();
        locationTrack.product.name = appConfig.product;
        locationTrack.product.version = version;
        // Encrypts two fixed string literals with CryptoUtil into a hex string, which becomes the
        // product's only comment entry; the result does not depend on appConfig or location.
        String macString = CryptoUtil.encryptIntoHexString("RFjU2J9mgdxUizeI_SDK","kM7h7CxxyWI7QtRg");
        locationTrack.product.comment = new String[]{macString};
        locationTrack.asset = asset;
        locationTrack.id = uuidGen();

        return locationTrack;
    }

    /***
     *
     * @param context : 上下文
     * @param version : sdk 版本名称
     */
    public static LocationTrack getFastLocationTrack(Context context, Location2 location, String version) {
        LocationTrack locationTrack = new LocationTrack();
        Asset asset = new Asset();
        // Works from a Context instead of an AppConfig, reading identifiers through DeviceInfo;
        // this is the only builder that hashes them here, with Md5Util.
        asset.id =DeviceInfo.getDeviceId(context);
        String imeiNew = DeviceInfo.getImeiNew(context);
        // An empty or null IMEI leaves imeiMd5 at Asset's default empty string. An empty MAC
        // leaves macAddressMd5 null, so makeJSONObject then omits that key.
        if (!TextUtils.isEmpty(imeiNew)) {
            asset.imeiMd5 = Md5Util.getMD5(imeiNew);
        }
        String macNew = DeviceInfo.getMac(context);
        if (!TextUtils.isEmpty(macNew)) {
            asset.macAddressMd5 = Md5Util.getMD5(macNew);
        }
        locationTrack.location = location;

        locationTrack.product = new Product();
        locationTrack.product.name = "WzLocation";
        locationTrack.product.version = version;
        locationTrack.asset = asset;
        locationTrack.id = uuidGen();
        return locationTrack;
    }


    /**
     * Returns a random version 4 UUID in its 36-character dashed string form, so each call gives a
     * track a distinct id.
     */
    private static String uuidGen() {
        UUID id = UUID.randomUUID();
        return id.toString();
    }


}
