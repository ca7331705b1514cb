package com.tallano.location.toolkit.device;

import android.location.Location;

import com.tallano.location.toolkit.model.LocationInfo;
import com.tallano.location.toolkit.model.LocationResponse;

public class LocationConverter {
    public static LocationInfo getLocation(LocationResponse br, Location l) {
        if (br == null || br.location == null || br.location.position == null || br.location.position.point == null)
            return null;
        String source = br.location.position.source;
        long now = br.location.timestamp;
        double accuracy = br.location.position.accuracy;
        double latitude = br.location.position.point.latitude;
        double longitude = br.location.position.point.longitude;
        double altitude = br.location.position.point.altitude;
        LocationInfo ll = new LocationInfo();
        ll.m_time = now / 1000.0;
        ll.m_lat = latitude;
        ll.m_lon = longitude;
        ll.m_alt = altitude;
        ll.m_pos_acc = (float) accuracy;
        ll.m_error = 0;
        if (source.contains("wifi")) {
            ll.m_src = 2;
        } else if (source.contains("cell")) {
            ll.m_src =8;
        } else if (source.contains("gnss")) {
            ll.m_src = 1;
            if (l != null) {
                float speed = l.getSpeed();
                float bearing = l.getBearing();
                ll.m_pos_acc = l.getAccuracy();
                ll.m_alt = l.getAltitude();
                ll.m_heading = bearing;
                ll.m_speed = speed;
                ll.m_error = 0;
                ll.m_validFields = 511;
                return ll;
            }
        } else {
            ll.m_src = 0;
        }
        ll.m_validFields = 315;
        return ll;
    }
}
