package com.tallano.location.toolkit.model;

/**
 * 滤波器使用的单次定位结果。
 * m_validFields 按位标记哪些字段有效：
 * 1 时间, 2 纬度, 4 高度, 8 经度, 16 精度, 32 来源, 64 速度, 128 航向, 256 错误码。
 * 315 = 网络定位(wifi/基站)，511 = 全部字段(带速度和航向的GNSS定位)。
 */
public class LocationInfo {
    public static final int VALID_TIME = 1;
    public static final int VALID_LAT = 2;
    public static final int VALID_ALT = 4;
    public static final int VALID_LON = 8;
    public static final int VALID_ACCURACY = 16;
    public static final int VALID_SOURCE = 32;
    public static final int VALID_SPEED = 64;
    public static final int VALID_HEADING = 128;
    public static final int VALID_ERROR = 256;
    public static final int VALID_ALL = 511;

    // 来源
    public static final int SRC_OTHER = 0;
    public static final int SRC_GNSS = 1;
    public static final int SRC_WIFI = 2;
    public static final int SRC_CELL = 8;

    // 时间(秒)
    public double m_time;
    public double m_lat;
    public double m_lon;
    public double m_alt;
    // 水平精度(米)
    public float m_pos_acc;
    // 速度(米/秒)
    public float m_speed;
    // 航向(度)
    public float m_heading;
    // 来源：1 GNSS, 2 wifi, 8 基站, 0 其他
    public int m_src;
    // 错误码，0 表示正常
    public int m_error;
    public int m_validFields;

    /**
     * mask 中的所有位都有效时返回 true
     */
    public boolean isValid(int mask) {
        return (m_validFields & mask) == mask;
    }
}
