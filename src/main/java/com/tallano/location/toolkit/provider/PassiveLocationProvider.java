/*
 * Reuses LocationProvider with the passive provider, so it records only fixes that other
 * requesters trigger; getPassiveLastLocation returns the latest such fix, or null.
 */
package com.tallano.location.toolkit.provider;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

/**
 * 接收其他应用请求得到的定位结果（被动定位）
 */
public class PassiveLocationProvider extends LocationProvider {

    public PassiveLocationProvider(Context context, Looper looper) {
        super(context, looper, LocationManager.PASSIVE_PROVIDER);
    }

    public Location getPassiveLastLocation() {
        return getLastKnownLocation();
    }
}
