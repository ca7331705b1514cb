/*
 * Holds a positioning result, made of a position, an address and a main and sub place, and
 * converts it to and from JSON with matching key names. Defaults differ on the way back: missing
 * position numbers read as 0, and a missing position source or scene name reads as "". The nested
 * classes and GeoPoint are Serializable, so a whole result can go through SerializeUtils.
 */
package com.tallano.location.toolkit.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * 定位服务返回的定位结果（GCJ-02坐标）
 */
public class LocationResponse implements Serializable, MakeJSONObject {

    public static class Position implements Serializable {
        public GeoPoint point;
        public double accuracy;
        public String source;
        public double velocity;
        public double heading;
        public long timestamp;
    }

    /** 场景（主场景或次场景） */
    public static class Scene implements Serializable {
        public String id;
        public String name;
    }

    public static class Place implements Serializable {
        public Scene main;
        public Scene sub;
    }

    public static class Location implements Serializable {
        public long timestamp;
        public Position position;
        public String address;
        public Place place;
    }

    public String id;
    /** 结果来源，如缓存结果为"cache" */
    public String source;
    public Location location;

    @Override
    public JSONObject makeJSONObject() {
        JSONObject json = new JSONObject();
        // Any JSONException leaves the rest unfilled; e.g. a NaN accuracy throws before loc is
        // attached, so the output lacks the whole "location" object.
        try {
            json.putOpt("id", id);
            json.putOpt("source", source);
            if (location != null) {
                JSONObject loc = new JSONObject();
                // Always written, as 0 when unset.
                loc.put("timestamp", location.timestamp);
                Position p = location.position;
                if (p != null) {
                    JSONObject position = new JSONObject();
                    // A null point omits the key; fromJson then leaves point null, since
                    // GeoPoint.fromJSONObject returns null for null.
                    position.putOpt("point", p.point == null ? null : p.point.makeJSONObject());
                    position.put("accuracy", p.accuracy);
                    position.putOpt("source", p.source);
                    position.put("velocity", p.velocity);
                    position.put("heading", p.heading);
                    position.put("timestamp", p.timestamp);
                    loc.put("position", position);
                }
                loc.putOpt("address", location.address);
                if (location.place != null) {
                    JSONObject place = new JSONObject();
                    place.putOpt("main", sceneJson(location.place.main));
                    place.putOpt("sub", sceneJson(location.place.sub));
                    loc.put("place", place);
                }
                json.put("location", loc);
            }
        } catch (JSONException e) {
        }
        return json;
    }

    /**
     * Never throws, because makeJSONObject swallows JSON errors; the text is compact with no
     * indentation.
     */
    public String toJsonString() {
        return makeJSONObject().toString();
    }

    /**
     * Throws JSONException only when the text is not a JSON object; missing or mistyped fields
     * fall back to defaults.
     */
    public static LocationResponse fromJson(String text) throws JSONException {
        JSONObject json = new JSONObject(text);
        LocationResponse response = new LocationResponse();
        // A null fallback keeps absent ids and sources null instead of "".
        response.id = json.optString("id", null);
        response.source = json.optString("source", null);
        JSONObject loc = json.optJSONObject("location");
        if (loc != null) {
            response.location = new Location();
            // optLong gives 0 when the timestamp is missing.
            response.location.timestamp = loc.optLong("timestamp");
            response.location.address = loc.optString("address", null);
            JSONObject p = loc.optJSONObject("position");
            if (p != null) {
                Position position = new Position();
                position.point = GeoPoint.fromJSONObject(p.optJSONObject("point"));
                position.accuracy = p.optDouble("accuracy", 0);
                // Unlike id and address, a missing position source becomes "".
                position.source = p.optString("source", "");
                position.velocity = p.optDouble("velocity", 0);
                position.heading = p.optDouble("heading", 0);
                position.timestamp = p.optLong("timestamp");
                response.location.position = position;
            }
            JSONObject place = loc.optJSONObject("place");
            if (place != null) {
                response.location.place = new Place();
                response.location.place.main = scene(place.optJSONObject("main"));
                response.location.place.sub = scene(place.optJSONObject("sub"));
            }
        }
        return response;
    }

    /**
     * Returning null lets putOpt drop the main or sub key when that scene is absent.
     */
    private static JSONObject sceneJson(Scene scene) throws JSONException {
        if (scene == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        json.putOpt("id", scene.id);
        json.putOpt("name", scene.name);
        return json;
    }

    private static Scene scene(JSONObject json) {
        if (json == null) {
            return null;
        }
        Scene scene = new Scene();
        scene.id = json.optString("id", null);
        // A missing name reads as "", while a missing id stays null.
        scene.name = json.optString("name", "");
        return scene;
    }
}
