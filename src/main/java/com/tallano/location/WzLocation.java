/*
 * Location result built from a LocationResponse, either directly or from the serialized response
 * stored under "BUNDLE_LOCATION" in a Bundle. Coordinates, accuracy, time and source are copied
 * only when the full location, position and point chain exists, so missing parts leave 0 or null.
 */
package com.tallano.location;

import android.os.Bundle;

import com.tallano.location.toolkit.device.SerializeUtils;
import com.tallano.location.toolkit.model.LocationResponse;

/**
 * 定位结果
 */
public final class WzLocation {
    private double latitude;
    private double longitude;
    private double accuracy;
    private long time;
    private String source;
    private String address;
    private WzPlace mainScene;
    private WzPlace subScene;

    WzLocation(LocationResponse response) {
        LocationResponse.Location location = response.location;
        // All three links must be non-null; otherwise latitude, longitude, accuracy and time stay
        // 0, and source stays null unless it is set below.
        if (location != null && location.position != null && location.position.point != null) {
            latitude = location.position.point.latitude;
            longitude = location.position.point.longitude;
            accuracy = location.position.accuracy;
            time = location.position.timestamp;
            source = location.position.source;
        }
        // A top-level source overrides the position's: position source "wifi" with response source
        // "cache" yields "cache".
        if (response.source != null) {
            source = response.source;
        }
        // Address and scenes are read even when the position is missing; a place without a main or
        // sub scene gives a null WzPlace.
        if (location != null) {
            address = location.address;
            if (location.place != null) {
                mainScene = toPlace(location.place.main);
                subScene = toPlace(location.place.sub);
            }
        }
    }

    /**
     * 服务发来的定位消息
     */
    WzLocation(Bundle bundle) {
        // Reads the bytes that LocationClient.sendLocationToClient stores under the same key.
        this(SerializeUtils.getFromSerializableBytes(bundle.getByteArray("BUNDLE_LOCATION"), LocationResponse.class));
    }

    private static WzPlace toPlace(LocationResponse.Scene scene) {
        return scene == null ? null : new WzPlace(scene.id, scene.name);
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /** 精度，单位：米 */
    public double getAccuracy() {
        return accuracy;
    }

    /** 定位时间，毫秒 */
    public long getTime() {
        return time;
    }

    /** 定位来源：gnss、wifi、cell、bluetooth或cache */
    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getAddress() {
        return address;
    }

    public WzPlace getMainScene() {
        return mainScene;
    }

    public WzPlace getSubScene() {
        return subScene;
    }
}
