/*
 * Lifecycle contract that mirrors the Service callbacks, with the host context passed to onCreate,
 * plus two version queries.
 */
package com.tallano.location.api;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * 定位服务的实现，由{@link com.tallano.location.WzService}承载
 */
public interface ILocationService {
    IBinder onBind(Intent intent);

    boolean onUnBind(Intent intent);

    void onCreate(Context context);

    int onStartCommand(Intent intent, int flags, int startId);

    String getVersion();

    int getVersionCode();

    void onDestroy();
}
