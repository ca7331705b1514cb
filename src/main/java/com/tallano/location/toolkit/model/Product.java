/*
 * Describes a product by name, version and comment lines, and serializes them as JSON.
 */
package com.tallano.location.toolkit.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Product implements MakeJSONObject {
    public String name;
    public String version;
    public String[] comment;

    @Override
    public JSONObject makeJSONObject() {
        JSONObject json = new JSONObject();
        try {
            // putOpt drops a null name or version rather than writing a JSON null.
            json.putOpt("name", name);
            json.putOpt("version", version);
            // A null comment array leaves the key out, while an empty array yields an empty JSON
            // array.
            if (comment != null) {
                JSONArray array = new JSONArray();
                for (String c : comment) {
                    array.put(c);
                }
                json.put("comment", array);
            }
        } catch (JSONException e) {
        }
        return json;
    }
}
