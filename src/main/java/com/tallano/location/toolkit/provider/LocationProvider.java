/*
 * Subscribes to one location provider on a caller-chosen Looper and keeps only the most recent
 * fix. startListening registers the listener, fixes then arrive through onLocationChanged on that
 * Looper's thread, and any thread may read the latest fix until stopListening unregisters it.
 */
package com.tallano.location.toolkit.provider;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.tallano.location.toolkit.device.Logger;

/**
 * 在给定Looper上接收GPS定位更新
 */
public class LocationProvider implements LocationListener {
    private final LocationManager locationManager;
    private final Looper looper;
    private final String provider;
    /**
     * Volatile because it is written on the Looper thread and read from other threads; null until
     * the first fix arrives.
     */
    private volatile Location lastLocation;

    public LocationProvider(Context context, Looper looper) {
        this(context, looper, LocationManager.GPS_PROVIDER);
    }

    LocationProvider(Context context, Looper looper, String provider) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.looper = looper;
        this.provider = provider;
    }

    @SuppressLint("MissingPermission")
    public void startListening() {
        try {
            // Asks for updates at most every 1000 ms with no minimum distance; failures such as a
            // missing location permission are logged, not thrown.
            locationManager.requestLocationUpdates(provider, 1000, 0, this, looper);
        } catch (Exception e) {
            Logger.e("WzException", provider + ":" + e);
        }
    }

    public void stopListening() {
        try {
            locationManager.removeUpdates(this);
        } catch (Exception e) {
            Logger.e("WzException", provider + ":" + e);
        }
    }

    public Location getLastKnownLocation() {
        return lastLocation;
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
    }
}
