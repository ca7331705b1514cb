/*
 * Declares only a constructor, so all processing is inherited from DefaultLocationController.
 */
package com.tallano.location.toolkit.control;

import android.content.Context;
import android.os.Looper;

/**
 * 场景模式：向场景服务请求定位（见requestPosition），Wi-Fi仅在设备使用中时扫描（见WifiController）
 */
public class SceneController extends DefaultLocationController {

    public SceneController(Context context, Looper looper) {
        super(context, looper);
    }
}
