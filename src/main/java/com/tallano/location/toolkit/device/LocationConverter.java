/*
 * Turns a server LocationResponse into a LocationInfo. The time, coordinates and accuracy come
 * from the response, and the source is picked by matching substrings of position.source. For a
 * GNSS source with a device Location, accuracy and altitude are overwritten from the device, speed
 * and heading are added, and all fields are marked valid.
 */
package com.tallano.location.toolkit.device;

import android.location.Location;

import com.tallano.location.toolkit.model.LocationInfo;
import com.tallano.location.toolkit.model.LocationResponse;

public class LocationConverter {
    public static LocationInfo getLocation(LocationResponse response, Location androidLocation) {
        // Returns null if any link in the chain down to the point is missing. position.source is
        // not checked, and contains is called on it below.
        if (response == null || response.location == null || response.location.position == null || response.location.position.point == null)
            return null;
        String source = response.location.position.source;
        long timestamp = response.location.timestamp;
        double accuracy = response.location.position.accuracy;
        double latitude = response.location.position.point.latitude;
        double longitude = response.location.position.point.longitude;
        double altitude = response.location.position.point.altitude;
        LocationInfo info = new LocationInfo();
        // Divides the timestamp by 1000, so 1500 becomes 1.5.
        info.m_time = timestamp / 1000.0;
        info.m_lat = latitude;
        info.m_lon = longitude;
        info.m_alt = altitude;
        info.m_pos_acc = (float) accuracy;
        info.m_error = 0;
        // The order of the checks matters. A source containing both "wifi" and "cell" maps to
        // WIFI.
        if (source.contains("wifi")) {
            info.m_src = LocationInfo.SRC_WIFI;
        } else if (source.contains("cell")) {
            info.m_src = LocationInfo.SRC_CELL;
        } else if (source.contains("gnss")) {
            info.m_src = LocationInfo.SRC_GNSS;
            // Only GNSS with a device Location returns early with VALID_ALL. GNSS without one
            // falls through to the same valid mask as the other sources.
            if (androidLocation != null) {
                float speed = androidLocation.getSpeed();
                float bearing = androidLocation.getBearing();
                info.m_pos_acc = androidLocation.getAccuracy();
                info.m_alt = androidLocation.getAltitude();
                info.m_heading = bearing;
                info.m_speed = speed;
                info.m_error = 0;
                info.m_validFields = LocationInfo.VALID_ALL;
                return info;
            }
        } else {
            info.m_src = LocationInfo.SRC_OTHER;
        }
        info.m_validFields = 315;
        return info;
    }
}
