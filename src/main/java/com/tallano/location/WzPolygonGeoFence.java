/*
 * Polygon fence whose vertices are copied into the wrapped model's geometries. A null list leaves
 * the fence empty, which FenceManager treats as containing no point; getLatLngList returns that
 * live list.
 */
package com.tallano.location;

import com.tallano.location.toolkit.model.GeoFence;
import com.tallano.location.toolkit.model.GeoPoint;

import java.util.List;

/**
 * 多边形围栏
 */
public final class WzPolygonGeoFence extends WzGeoFence {

    WzPolygonGeoFence(GeoFence geoFence) {
        super(geoFence);
    }

    /**
     * @param latLngList 多边形的顶点，至少3个
     */
    public WzPolygonGeoFence(List<GeoPoint> latLngList) {
        super(new GeoFence());
        if (latLngList != null) {
            geoFence.geometries.addAll(latLngList);
        }
    }

    public List<GeoPoint> getLatLngList() {
        return geoFence.geometries;
    }
}
