/*
 * Controller that passes every batch of observations straight to requestPosition and accepts every
 * location result; subclasses override onLocationResult to act on results.
 */
package com.tallano.location.toolkit.control;

import android.content.Context;
import android.os.Looper;

import com.tallano.location.toolkit.model.Location2;
import com.tallano.location.toolkit.model.LocationResponse;
import com.tallano.location.toolkit.wifi.WifiNetwork;

import java.util.Vector;

/**
 * 定位模式：每次收集到观测数据即请求定位
 */
public class DefaultLocationController extends BaseServiceController {

    public DefaultLocationController(Context context, Looper looper) {
        super(context, looper);
    }

    @Override
    protected void onObservations(Vector<WifiNetwork> wifiNetwork, Location2 observations) {
        requestPosition(observations);
    }

    @Override
    protected boolean onLocationResult(LocationResponse result) {
        // Returns true without inspecting the result; GeofenceController overrides this to check
        // fences.
        return true;
    }
}
