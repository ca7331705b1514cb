/*
 * A GeoPoint subtype that marks its point as the centre of a circular fence; it adds no fields.
 */
package com.tallano.location.toolkit.model;

/**
 * 圆形围栏的圆心，半径见{@link GeoFence#pointRadius}；多边形围栏的几何即其顶点{@link GeoPoint}
 */
public class CircleGeometry extends GeoPoint {
    public CircleGeometry(double latitude, double longitude) {
        super(latitude, longitude);
    }
}
