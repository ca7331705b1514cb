/*
 * Holds the location service settings as public mutable fields with defaults, plus paired MIN_ and
 * MAX_ bounds and default flags as constants. getValidValue clamps a value into one of those
 * ranges. Nothing here clamps the fields by itself, so a caller must pass a value through
 * getValidValue with the matching pair. Because the class is Serializable, the instance fields
 * travel with the object while the static constants do not.
 */
package com.tallano.location.toolkit.model;

import java.io.Serializable;

/**
 * 定位服务配置类
 */
public class Config implements Serializable {

    /**
     * Milliseconds; the httpTimeout default of 15000 sits inside this 5000 to 30000 range.
     */
    public final static int MAX_HTTP_TIMOUT = 30000;
    public final static int MIN_HTTP_TIMOUT = 5000;

    /**
     * The countPerSync default, DEFAULT_COUNT_PER_SYNC, is 16, which lies within 1 to 64.
     */
    public final static int MAX_COUNT_PER_SYNC = 64;
    public final static int MIN_COUNT_PER_SYNC = 1;

    /**
     * Equal to Integer.MAX_VALUE, so this range has no practical upper limit and only the 2000
     * minimum has any effect.
     */
    public final static int MAX_SCAN_INTERVAL = 2147483647;
    public final static int MIN_SCAN_INTERVAL = 2000;

    /**
     * The wifiListMaxCount default of 50 lies within 10 to 100.
     */
    public final static int MAX_WIFI_LIST_COUNT = 100;
    public final static int MIN_WIFI_LIST_COUNT = 10;

    /**
     * The frequency default of 20 lies within 1 to 100.
     */
    public final static int MAX_FREQUENCY = 100;
    public final static int MIN_FREQUENCY = 1;

    public final static int MAX_DEVICEID = 72;
    public final static int MIN_DEVICEID = 0;

    /**
     * The sensorMaxLength default of 120000 lies within 20000 to 300000.
     */
    public final static int MAX_SENSORLENGTH = 300000;
    public final static int MIN_SENSORLENGTH = 20000;

    /**
     * Flag defaults; isCacheAutoSync, isCacheAutoSyncUnderWifi and the four isNeed fields for
     * scenario, address, position and tag take their initial values from these constants.
     */
    public final static boolean DEFAULT_IS_ALLOW_BACK = false;
    public final static boolean DEFAULT_IS_TRUST_MODE = false;
    public final static boolean DEFAULT_IS_CACHE_PROBE_AUTO_SYNC = true;
    public final static boolean DEFAULT_IS_CACHE_PROBE_AUTO_SYNC_UNDER_WIFI = false;
    public final static boolean DEFAULT_IS_ALLOW_WIFI_SCAN = true;
    public final static boolean DEFAULT_IS_NEED_POSITION = false;
    public final static boolean DEFAULT_IS_NEED_SCENARIO = false;
    public final static boolean DEFAULT_IS_NEED_ADDRESS = false;
    public final static boolean DEFAULT_IS_NEED_TAG = false;

    public final static int DEFAULT_COUNT_PER_SYNC = 16;

    /**
     * 传感器数据的最大长度
     */
    public int sensorMaxLength = 120000;
    /**
     * 设备ID 默认为空
     */
    public String deviceId = "";

    /**
     * IMU 传感器数据采集频率（采样频率）， 单位：次/每秒
     */
    public int frequency = 20;

    /**
     * 默认定位请求间隔 单位：毫秒
     */
    public int interval = 5000;

    /**
     * Http 请求超时时间 单位：毫秒
     */
    public int httpTimeout = 15000;

    /**
     * 每次获取Wifi扫描结果的超时时长
     */
    public int wifiScanTimeout = 10000;

    /**
     * 是否允许主动Wifi 扫描
     */
    public boolean allowWifiScan = true;

    /**
     * 定位模式
     */
    public LocationMode locationMode = LocationMode.NORMAL_MODE;

    /**
     * 交通工具类型
     */
    public TransportMode transportMode = TransportMode.AUTO;

    /**
     * WiFi列表的最大限制数量
     */
    public int wifiListMaxCount = 50;

    /**
     * 是否只定位一次
     */
    public boolean isLocateOnce = false;

    /**
     * 每次同步数量
     */
    public int countPerSync = DEFAULT_COUNT_PER_SYNC;
    /**
     * 上传定位的标识
     */
    public int syncMark = 64;

    /**
     * 是否自动同步缓存的定位
     */
    public boolean isCacheAutoSync = DEFAULT_IS_CACHE_PROBE_AUTO_SYNC;

    /**
     * 在Wi-Fi网络下是否自动上传缓存的定位
     */
    public boolean isCacheAutoSyncUnderWifi = DEFAULT_IS_CACHE_PROBE_AUTO_SYNC_UNDER_WIFI;

    /**
     * 是否允许反向寻址
     */
    public boolean isAllowBack = true;


    /**
     * 是否需要室内扫描结果
     */
    public boolean isNeedScenario = DEFAULT_IS_NEED_SCENARIO;

    /**
     * 返回结果是否包含地址信息
     */
    public boolean isNeedAddress = DEFAULT_IS_NEED_ADDRESS;

    /**
     * 是否需要岗位信息
     */
    public boolean isNeedPosition = DEFAULT_IS_NEED_POSITION;

    /**
     * 是否需要标签信息
     */
    public boolean isNeedTag = DEFAULT_IS_NEED_TAG;

    /**
     * 是否需要返回定位ID
     */
    public boolean isNeedLocationid = false;

    /**
     * 是否强制wifi
     */
    public boolean isRequiredWifi = false;

    /**
     * 是否快速启动
     */
    public boolean isFastLocation = false;
    /**
     * 是否启动锁点
     */

    public boolean isCanLockLocation = false;

    /**
     * 是否启用传感器融合
     */

    public boolean isUsingSensor = false;

    //定位坐标系
    public String coordinateType = "";

    public String traceUrl;

    /**
     * 服务模式
     */
    public int serviceMode = 0;

    //设备userId
    public String userId;

    //服务URL
    public String reportUrls;

    /**
     * Clamps value into the range from minValue to maxValue. For example, getValidValue(70000,
     * MIN_HTTP_TIMOUT, MAX_HTTP_TIMOUT) gives 30000, 1000 gives 5000, and 15000 comes back
     * unchanged. Callers must pass minValue no greater than maxValue; otherwise the result depends
     * on which test matches first.
     */
    public static int getValidValue(int value, int minValue, int maxValue) {
        if (value > maxValue) {
            value = maxValue;
        } else if (value < minValue) {
            value = minValue;
        }
        return value;
    }


}
