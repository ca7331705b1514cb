/*
 * Turns JSON from the location service into a LocationResponse and, for fast fixes, stores its
 * JSON form in LocationCache.
 */
package com.tallano.location.toolkit.control;

import android.content.Context;

import com.tallano.location.toolkit.device.LocationCache;
import com.tallano.location.toolkit.device.Logger;
import com.tallano.location.toolkit.model.Config;
import com.tallano.location.toolkit.model.LocationResponse;
import com.tallano.location.toolkit.model.LocationTrack;

public class TrackUpdater {

    /**
     * 解析定位服务的返回，无法解析时返回null；需要定位ID时带上轨迹ID
     */
    public static LocationResponse parseResponse(String json, Config config, LocationTrack track) {
        try {
            LocationResponse response = LocationResponse.fromJson(json);
            // The id is replaced with the track id only when the config asks for location ids and
            // a track is given; otherwise it stays as parsed.
            if (config != null && config.isNeedLocationid && track != null) {
                response.id = track.id;
            }
            return response;
        } catch (Exception e) {
            Logger.e("WzException", "parseResponse:" + e);
            return null;
        }
    }

    /**
     * 把快速定位的结果存为快速定位缓存
     */
    public static void updateFastLocation(String json, Config config, LocationTrack track, Context context) {
        LocationResponse response = parseResponse(json, config, track);
        // Only a response with a coordinate point is cached; anything else leaves the previous
        // fast location in place.
        if (response != null && response.location != null && response.location.position != null
                && response.location.position.point != null) {
            LocationCache.cacheFastWzlocation(response.toJsonString(), context);
        }
    }
}
