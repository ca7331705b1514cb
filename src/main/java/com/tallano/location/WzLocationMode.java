package com.tallano.location;

public enum WzLocationMode {
    BATTERY_SAVING,   // 省电模式：Wi-Fi和基站
    DEVICE_SENSORS,   // 仅GPS
    HIGHT_ACCURACY,   // 高精度模式：GPS、Wi-Fi和基站
    INDOORS_BE,       // 蓝牙室内定位
    NORMAL_MODE       // 普通定位模式：GPS、Wi-Fi和基站，不过滤
}
