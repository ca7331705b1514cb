/*
 * Singleton map from each Context to the Config it registered, guarded by synchronized methods.
 * start asks LocationClient to send message code 9 when the options enable sensors.
 */
package com.tallano.location.toolkit.control;

import android.content.Context;

import com.tallano.location.toolkit.device.LocationClient;
import com.tallano.location.toolkit.model.Config;

import java.util.HashMap;
import java.util.Map;

/**
 * 登记运行中的定位控制器，并按定位参数启动附加的采集（传感器）
 */
public class ControllerHub {
    private static final ControllerHub instance = new ControllerHub();
    private final Map<Context, Config> controllers = new HashMap<Context, Config>();

    public static ControllerHub getInstance() {
        return instance;
    }

    public synchronized void register(Context context, Config config) {
        // Registering the same context again replaces its config.
        controllers.put(context, config);
    }

    public synchronized void unregister(Context context) {
        controllers.remove(context);
    }

    public void start(Config options) {
        // Null options, or isUsingSensor set to false, send nothing.
        if (options != null && options.isUsingSensor) {
            LocationClient.getInstance().sendMessage(9, null);
        }
    }
}
