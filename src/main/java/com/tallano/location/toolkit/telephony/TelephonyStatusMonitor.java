/*
 * Declares a cell and network monitor: startListen and stop bracket listening, clearState resets
 * it, and getters report network type, CDMA or GSM network, signal strength, device id and number,
 * call state, and registered or all cell info.
 */
package com.tallano.location.toolkit.telephony;

import android.content.Context;
import android.telephony.CellInfo;

import java.util.List;

/**
 * 基站与网络状态
 */
public interface TelephonyStatusMonitor {
    int getNetworkType();

    CdmaNetwork getCdmaNetwork();

    GsmNetwork getGsmNetwork();

    void clearState();

    void startListen();

    void stop();

    int getCellTowerSignalStrength();

    boolean isNetworkLocationAllowed();

    String getDeviceID();

    String getDeviceNumber();

    boolean isOnCall();

    CellInfo getRegisteredCellInfo(Context context);

    List<CellInfo> getAllCellInfo(Context context);
}
