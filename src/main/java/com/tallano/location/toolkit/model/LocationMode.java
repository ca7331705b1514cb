package com.tallano.location.toolkit.model;

import java.io.Serializable;

/**
 * Enum constants serialize by name, so renaming one breaks values stored earlier.
 */
public enum  LocationMode implements Serializable{
    BATTERY_SAVING,   // 省电模式
    DEVICE_SENSORS,   //传感器定位
    HIGHT_ACCURACY,    // 高精度模式
    INDOORS_BE,   // 蓝牙室内定位
    NORMAL_MODE  // 普通定位模式
}
