/*
 * Reports whether a Location came from a mock provider, using isMock on API level S and later and
 * isFromMockProvider before that; null counts as not mocked.
 */
package com.tallano.location.toolkit.detect;

import android.content.Context;
import android.location.Location;
import android.os.Build;

/**
 * 判断定位结果是否来自模拟位置
 */
public class MockLocationChecker {
    public static boolean getIsMocking(Location location, Context context) {
        if (location == null) {
            return false;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? location.isMock() : location.isFromMockProvider();
    }
}
