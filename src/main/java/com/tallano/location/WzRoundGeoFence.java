/*
 * Circle fence stored as one CircleGeometry center plus pointRadius in meters. FenceManager sees
 * the CircleGeometry as the first geometry and compares the haversine distance from the center
 * with the radius.
 */
package com.tallano.location;

import com.tallano.location.toolkit.model.CircleGeometry;
import com.tallano.location.toolkit.model.GeoFence;

/**
 * 圆形围栏
 */
public final class WzRoundGeoFence extends WzGeoFence {

    WzRoundGeoFence(GeoFence geoFence) {
        super(geoFence);
    }

    /**
     * @param latitude  圆心纬度
     * @param longitude 圆心经度
     * @param radius    半径，单位：米
     */
    public WzRoundGeoFence(double latitude, double longitude, double radius) {
        super(new GeoFence());
        geoFence.geometries.add(new CircleGeometry(latitude, longitude));
        geoFence.pointRadius = radius;
    }
}
