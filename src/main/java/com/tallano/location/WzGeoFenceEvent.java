/*
 * Holds one fence event: a type, a fence ID and an optional message. fromBundle rebuilds a list of
 * events from the parallel ID and type lists that FenceManager.checkFences puts in a Bundle.
 */
package com.tallano.location;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 围栏事件
 */
public final class WzGeoFenceEvent {
    private WzGeoFenceEventType type;
    private String fenceId;
    private String message;

    public WzGeoFenceEvent() {
    }

    public WzGeoFenceEvent(String message, WzGeoFenceEventType type) {
        this.message = message;
        this.type = type;
    }

    /**
     * 读取服务发来的进出围栏事件
     */
    static List<WzGeoFenceEvent> fromBundle(Bundle bundle) {
        List<WzGeoFenceEvent> events = new ArrayList<WzGeoFenceEvent>();
        ArrayList<String> ids = bundle.getStringArrayList("BUNDLE_FENCE_IDS");
        ArrayList<String> types = bundle.getStringArrayList("BUNDLE_FENCE_EVENTS");
        // If either list is missing, the result is an empty list, not null.
        if (ids == null || types == null) {
            return events;
        }
        // Pairs entries by index and stops at the shorter list, so IDs [a, b, c] with types
        // [ENTER, LEAVE] give two events.
        for (int i = 0; i < ids.size() && i < types.size(); i++) {
            WzGeoFenceEvent event = new WzGeoFenceEvent();
            event.setFenceId(ids.get(i));
            // valueOf needs the exact enum name and throws IllegalArgumentException for any other
            // string; the message stays null on this path.
            event.setType(WzGeoFenceEventType.valueOf(types.get(i)));
            events.add(event);
        }
        return events;
    }

    public WzGeoFenceEventType getType() {
        return type;
    }

    public void setType(WzGeoFenceEventType type) {
        this.type = type;
    }

    public String getFenceId() {
        return fenceId;
    }

    public void setFenceId(String fenceId) {
        this.fenceId = fenceId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
