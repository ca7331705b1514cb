/*
 * Wraps a GeoFence model that subclasses fill with a circle or a polygon, and packs the whole
 * model as serialized bytes into a Bundle under "BUNDLE_ADDFENCE".
 */
package com.tallano.location;

import android.os.Bundle;

import com.tallano.location.toolkit.device.SerializeUtils;
import com.tallano.location.toolkit.model.GeoFence;

/**
 * 地理围栏，见{@link WzRoundGeoFence}与{@link WzPolygonGeoFence}
 */
public abstract class WzGeoFence {
    /**
     * Shared with subclasses, which write geometries into it in their constructors.
     */
    final GeoFence geoFence;

    WzGeoFence(GeoFence geoFence) {
        this.geoFence = geoFence;
    }

    /**
     * 围栏ID，创建成功后由SDK分配
     */
    public String getFenceId() {
        return geoFence.id;
    }

    Bundle getBundle() {
        Bundle bundle = new Bundle();
        bundle.putByteArray("BUNDLE_ADDFENCE", SerializeUtils.toSerializable(geoFence));
        return bundle;
    }
}
