/*
 * Keeps up to 20 geofences in memory, in the order they were created, and turns each new position
 * into enter and leave events. One shared instance guards all of its state with its own lock. init
 * stores the application context, and destroy clears the fences, the last inside states and the
 * context. tryOfflineCreateFence gives each fence a random UUID id. checkFences compares each
 * fence's inside test with the state recorded for it on the previous call, and deleteFence drops
 * both the fence and that state. Events come out only while the mode set by setMode is 2.
 */
package com.tallano.location.toolkit.control;

import android.content.Context;
import android.os.Bundle;

import com.tallano.location.WzGeoFenceEventType;
import com.tallano.location.toolkit.model.CircleGeometry;
import com.tallano.location.toolkit.model.GeoFence;
import com.tallano.location.toolkit.model.GeoPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 本地围栏管理：创建、删除、列出围栏，并判断位置进出围栏
 */
public class FenceManager {
    /**
     * Created eagerly; every caller shares this instance through getInstance.
     */
    private static final FenceManager instance = new FenceManager();
    /** 最多可创建的围栏数 */
    private static final int MAX_FENCE_COUNT = 20;
    /**
     * Mean Earth radius in metres, used by distance.
     */
    private static final double EARTH_RADIUS = 6371000.0;

    /**
     * LinkedHashMap keeps creation order, so getAllFence and each event list follow the order in
     * which the fences were added.
     */
    private final Map<String, GeoFence> fences = new LinkedHashMap<String, GeoFence>();
    /** 每个围栏上次判断的结果：true在围栏内 */
    private final Map<String, Boolean> insideStates = new HashMap<String, Boolean>();
    /**
     * Starts at 0, so checkFences yields nothing until setMode(2) is called.
     */
    private int mode;
    private Context context;

    public static FenceManager getInstance() {
        return instance;
    }

    /**
     * 服务模式，只在围栏模式（2）下判断进出
     */
    public synchronized void setMode(int mode) {
        this.mode = mode;
    }

    public synchronized void init(Context context) {
        // Stores the application context, not the one passed in.
        this.context = context.getApplicationContext();
    }

    public synchronized void destroy() {
        fences.clear();
        insideStates.clear();
        context = null;
    }

    /**
     * 创建围栏，返回围栏ID；超过围栏数上限时返回空字符串
     */
    public synchronized String tryOfflineCreateFence(GeoFence fence) {
        // At 20 fences the new one is refused with an empty id, and its id field is left
        // unchanged.
        if (fences.size() >= MAX_FENCE_COUNT) {
            return "";
        }
        // Overwrites any id already on the fence; the caller's object itself goes into the map.
        fence.id = UUID.randomUUID().toString();
        fences.put(fence.id, fence);
        return fence.id;
    }

    public synchronized void deleteFence(String fenceId) {
        fences.remove(fenceId);
        insideStates.remove(fenceId);
    }

    public synchronized List<GeoFence> getAllFence() {
        // Each call builds a new list, so callers can change it without touching the map, but the
        // fence objects are shared.
        return new ArrayList<GeoFence>(fences.values());
    }

    /**
     * 判断位置与每个围栏的关系，返回状态变化的围栏事件，无变化时返回null
     */
    public synchronized Bundle checkFences(GeoPoint point) {
        // In any other mode, or with no point, nothing is checked and the stored states stay as
        // they were.
        if (mode != 2 || point == null) {
            return null;
        }
        ArrayList<String> ids = new ArrayList<String>();
        ArrayList<String> types = new ArrayList<String>();
        for (GeoFence fence : fences.values()) {
            boolean inside = isInside(fence, point);
            // A fence with no earlier state reports ENTER only when it is first seen inside; when
            // first seen outside, false is recorded with no event. After that, any flip of the
            // stored value yields ENTER or LEAVE.
            Boolean last = insideStates.put(fence.id, inside);
            if (last == null ? inside : last != inside) {
                ids.add(fence.id);
                types.add((inside ? WzGeoFenceEventType.ENTER : WzGeoFenceEventType.LEAVE).name());
            }
        }
        if (ids.isEmpty()) {
            return null;
        }
        Bundle bundle = new Bundle();
        // The two lists run in parallel: index i of the event names belongs to index i of the ids.
        bundle.putStringArrayList("BUNDLE_FENCE_IDS", ids);
        bundle.putStringArrayList("BUNDLE_FENCE_EVENTS", types);
        return bundle;
    }

    static boolean isInside(GeoFence fence, GeoPoint p) {
        List<GeoPoint> points = fence.geometries;
        if (points == null || points.isEmpty()) {
            return false;
        }
        // Only the first element decides the shape. A CircleGeometry there makes the fence a
        // circle around that point with radius pointRadius in metres, whatever else the list
        // holds.
        if (points.get(0) instanceof CircleGeometry) {
            GeoPoint c = points.get(0);
            return distance(c.latitude, c.longitude, p.latitude, p.longitude) <= fence.pointRadius;
        }
        // 射线法判断点在多边形内
        boolean inside = false;
        // Ray casting: j trails i, so each pass tests the edge from the previous vertex to the
        // current one, starting with the closing edge from the last vertex to the first.
        for (int i = 0, j = points.size() - 1; i < points.size(); j = i++) {
            GeoPoint a = points.get(i);
            GeoPoint b = points.get(j);
            // An edge counts only if it straddles the point's latitude, so the two latitudes
            // differ and the divisor is never zero. The crossing longitude is then found with
            // lat/lng treated as plane coordinates.
            if ((a.latitude > p.latitude) != (b.latitude > p.latitude)
                    && p.longitude < (b.longitude - a.longitude) * (p.latitude - a.latitude)
                    / (b.latitude - a.latitude) + a.longitude) {
                inside = !inside;
            }
        }
        return inside;
    }

    /**
     * 球面距离（haversine），单位：米
     */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // Example: two points 0.001 degrees of latitude apart on one meridian give dLat ≈ 1.745e-5
        // rad and h ≈ 7.6e-11, so the result is 6371000 × 1.745e-5 ≈ 111 metres.
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(h));
    }
}
