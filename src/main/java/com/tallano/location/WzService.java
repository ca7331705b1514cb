/*
 * Android service that forwards each lifecycle callback to one ServiceDefault through
 * ILocationService, so binding, start commands and teardown are all handled by that object.
 */
package com.tallano.location;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tallano.location.api.ILocationService;
import com.tallano.location.toolkit.ServiceDefault;

/**
 * SDK的定位服务，WzLocationClient绑定此服务；生命周期交给{@link ServiceDefault}
 */
public class WzService extends Service {
    private ILocationService locationService;

    @Override
    public void onCreate() {
        super.onCreate();
        // Created here because Android calls onCreate before onBind or onStartCommand, which both
        // use this field.
        locationService = new ServiceDefault();
        locationService.onCreate(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return locationService.onBind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return locationService.onUnBind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return locationService.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // The delegate is torn down before the framework's own onDestroy runs.
        locationService.onDestroy();
        super.onDestroy();
    }
}
