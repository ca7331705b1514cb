/*
 * Reports whether the screen is interactive. init must be given a context first; until then
 * isActive answers true.
 */
package com.tallano.location.toolkit.control;

import android.content.Context;
import android.os.PowerManager;

/**
 * 判断设备是否在使用中（亮屏可交互）
 */
public class BatterySavingManager {
    private PowerManager powerManager;

    public void init(Context context) {
        powerManager = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
    }

    public boolean isActive() {
        return powerManager == null || powerManager.isInteractive();
    }
}
