/*
 * Holds a geographic point and its source label, and serializes both into JSON.
 */
package com.tallano.location.toolkit.model;

import org.json.JSONException;
import org.json.JSONObject;

public class PassiveLocation implements MakeJSONObject {
    public GeoPoint point;
    public String source;

    @Override
    public JSONObject makeJSONObject() {
        JSONObject json = new JSONObject();
        try {
            // putOpt skips null values, so an unset point or source leaves its key out of the
            // object.
            json.putOpt("point", point == null ? null : point.makeJSONObject());
            json.putOpt("source", source);
        } catch (JSONException e) {
        }
        return json;
    }
}
