/*
 * Serializable fence description; geometries starts as an empty list, not null.
 */
package com.tallano.location.toolkit.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 地理围栏：圆形为一个{@link CircleGeometry}加半径，多边形为顶点列表
 */
public class GeoFence implements Serializable {
    public String id;
    public List<GeoPoint> geometries = new ArrayList<GeoPoint>();
    /** 圆形围栏半径，单位：米 */
    public double pointRadius;
}
