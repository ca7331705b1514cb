/*
 * Location controller that, after each result, checks the result's point against the stored fences
 * and forwards any enter or leave changes to the client.
 */
package com.tallano.location.toolkit.control;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.tallano.location.toolkit.device.LocationClient;
import com.tallano.location.toolkit.model.LocationResponse;

/**
 * 围栏模式：每次定位后检查所有围栏，把进出事件发给客户端
 */
public class GeofenceController extends DefaultLocationController {

    public GeofenceController(Context context, Looper looper) {
        super(context, looper);
    }

    @Override
    protected boolean onLocationResult(LocationResponse result) {
        Bundle events = FenceManager.getInstance().checkFences(result.location.position.point);
        // checkFences returns null when nothing changed or the service is not in fence mode, so no
        // message code 17 is sent in those cases.
        if (events != null) {
            LocationClient.getInstance().sendMessage(17, events);
        }
        return true;
    }
}
