/*
 * Callback that takes fence events as one list, so several fence changes can arrive in a single
 * call.
 */
package com.tallano.location;

import java.util.List;

/**
 * 围栏事件回调
 */
public interface WzGeoFenceEventListener {
    void onGeoFenceEventReceived(List<WzGeoFenceEvent> events);
}
