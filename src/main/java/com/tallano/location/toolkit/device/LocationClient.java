/*
 * Singleton that wraps service-side results in Bundles and posts them to the Handler set by
 * initMessageHandler, remembering the last location for upload. Messages sent before the handler
 * is set, or after destroy, are dropped without error.
 */
package com.tallano.location.toolkit.device;

import android.os.Bundle;
import android.os.Handler;

import com.tallano.location.toolkit.model.AppConfig;
import com.tallano.location.toolkit.model.LocationResponse;
import com.tallano.location.toolkit.task.HttpTask;

/**
 * 服务端向客户端发送定位结果与错误，消息经服务线程转发给客户端
 */
public class LocationClient {
    private static final LocationClient instance = new LocationClient();
    private volatile Handler handler;
    private volatile LocationResponse lastLocation;

    public static LocationClient getInstance() {
        return instance;
    }

    public void initMessageHandler(Handler handler) {
        this.handler = handler;
    }

    public void sendLocationToClient(LocationResponse response) {
        // Stored before sending, so getLastLocation and sendLocationToServer see it even when no
        // handler is set.
        lastLocation = response;
        Bundle bundle = new Bundle();
        // Uses the same key and serialized form that WzLocation(Bundle) reads back.
        bundle.putByteArray("BUNDLE_LOCATION", SerializeUtils.toSerializable(response));
        sendMessage(4, bundle);
    }

    public void sendErrorToClient(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("BUNDLE_ERROR", code);
        sendMessage(5, bundle);
    }

    /**
     * 发送消息给服务线程
     */
    public void sendMessage(int what, Bundle bundle) {
        Handler h = handler;
        if (h != null) {
            h.obtainMessage(what, bundle).sendToTarget();
        }
    }

    public LocationResponse getLastLocation() {
        return lastLocation;
    }

    /**
     * 把最近一次定位结果上报给应用设置的服务器
     */
    public void sendLocationToServer(AppConfig appConfig, String url) {
        // Read once into a local, so a concurrent destroy cannot null it between the check and the
        // use.
        LocationResponse location = lastLocation;
        if (location == null) {
            return;
        }
        // Posts the JSON with the app's apiKey appended as the access_key query parameter.
        new HttpTask(10000, appConfig.userAgent, "POST", url + "?access_key=" + appConfig.apiKey,
                location.toJsonString(), false, null).execute();
    }

    public void destroy() {
        handler = null;
        lastLocation = null;
    }
}
