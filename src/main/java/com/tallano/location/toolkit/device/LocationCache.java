/*
 * Stores location JSON in one private SharedPreferences file: a caller-chosen key holds the last
 * track result, with its location id kept beside it, and a fixed key holds the fast result.
 */
package com.tallano.location.toolkit.device;

import android.content.Context;
import android.content.SharedPreferences;

import com.tallano.location.toolkit.model.LocationResponse;

/**
 * 最近一次定位结果与快速定位结果的缓存
 */
public class LocationCache {
    private static final String PREFS = "wz_location_cache";
    private static final String FAST_KEY = "fast_location";

    public static void cacheLastWzlocation(String json, String locationId, Context context, String key) {
        // The id goes under key + "_id", so key "track" also uses "track_id"; apply writes
        // asynchronously.
        prefs(context).edit().putString(key, json).putString(key + "_id", locationId).apply();
    }

    public static LocationResponse getLastTrackResp(Context context, String key) {
        LocationResponse response = read(context, key);
        if (response != null) {
            // The id is reread from its own entry, defaulting to "", and replaces whatever id the
            // JSON parsed to.
            response.id = prefs(context).getString(key + "_id", "");
        }
        return response;
    }

    public static void cacheFastWzlocation(String json, Context context) {
        prefs(context).edit().putString(FAST_KEY, json).apply();
    }

    public static LocationResponse getLastFastWzlocation(Context context) {
        return read(context, FAST_KEY);
    }

    private static LocationResponse read(Context context, String key) {
        String json = prefs(context).getString(key, null);
        // Missing JSON and unparsable JSON both yield null.
        if (json == null) {
            return null;
        }
        try {
            return LocationResponse.fromJson(json);
        } catch (Exception e) {
            Logger.e("WzException", e.toString());
            return null;
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
