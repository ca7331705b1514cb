/*
 * Builds the location settings a client hands to the service. Every setter writes straight into
 * one Config, some after a range check through Config.getValidValue. The public Wz enums are
 * translated to the internal LocationMode and TransportMode values on the way in, and translated
 * back on the way out. toBundle serializes the Config under "BUNDLE_OPTION".
 * ServiceDefault.loadOptions reads that same key back, so the key and the Config type must match
 * on both ends.
 */
package com.tallano.location;

import android.os.Bundle;

import com.tallano.location.toolkit.device.SerializeUtils;
import com.tallano.location.toolkit.model.LocationMode;
import com.tallano.location.toolkit.model.TransportMode;
import com.tallano.location.toolkit.model.Config;

/**
 * <p>
 * LocationClientOption类用来设置定位SDK的定位参数。
 * 
 */
public final class WzLocationClientOption {

  /**
   * Single store for all settings; getters and setters only read and write its fields, and
   * toBundle ships the whole object.
   */
  private Config options;

  /**
   * Defaults are one fix per sync, interval 10 * 1000 = 10000, and address, position and scenario
   * requested, with every other flag off. These assignments skip the range checks the setters
   * apply. Fields not set here, such as coordinate type, HTTP timeout, Wi-Fi list size and the
   * modes, keep whatever Config itself starts with.
   */
  public WzLocationClientOption() {
    options = new Config();
    options.countPerSync = 1;
    options.interval = 10 * 1000;
    options.isAllowBack = false;
    options.isNeedAddress = true;
    options.isNeedPosition = true;
    options.isNeedScenario = true;
    options.isNeedTag = false;
    options.isRequiredWifi = false;
    options.isFastLocation = false;
    options.isCanLockLocation = false;
    options.isUsingSensor = false;
  }

  Bundle toBundle() {
    byte[] optionByte = SerializeUtils.toSerializable(options);
    Bundle b = new Bundle();
    b.putByteArray("BUNDLE_OPTION", optionByte);
    return b;
  }

  public int getInterval() {
    return options.interval;
  }

  public void setInterval(int interval) {
    // The argument goes through Config.getValidValue with MIN_SCAN_INTERVAL and MAX_SCAN_INTERVAL,
    // so getInterval may later return a different value than was passed.
    options.interval = Config.getValidValue(interval, Config.MIN_SCAN_INTERVAL, Config.MAX_SCAN_INTERVAL);
  }

  public boolean isOnceLocation() {
    return options.isLocateOnce;
  }

  /**
   * 设置是否单次定位，true表示单次请求定位，false表示持续定位
   * 
   * @param aIsOnceLocation true 单次定位； false 持续定位
   */
  public void setOnceLocate(boolean aIsOnceLocation) {

    options.isLocateOnce = aIsOnceLocation;
  }

  public int getWifiListMaxCount() {
    return options.wifiListMaxCount;
  }

  public void setWifiListMaxCount(int maxCount) {
    // Checked against MIN_WIFI_LIST_COUNT and MAX_WIFI_LIST_COUNT the same way setInterval checks
    // its bounds.
    options.wifiListMaxCount = Config.getValidValue(maxCount, Config.MIN_WIFI_LIST_COUNT, Config.MAX_WIFI_LIST_COUNT);
  }

  public int getHttpTimeout() {
    return options.httpTimeout;
  }

  public void setHttpTimeout(int timeout) {
    // Checked against the HTTP timeout bounds the same way.
    options.httpTimeout =
        Config.getValidValue(timeout, Config.MIN_HTTP_TIMOUT, Config.MAX_HTTP_TIMOUT);
  }

  /**
   * Stored as Config.deviceId. When it is non-empty, the service replaces the device-derived id in
   * its SDK config with it and passes it through DeviceInfo.checkCustomDeviceId.
   */
  public void setCustomId(String customId) {
    options.deviceId = customId;
  }

  public String getCustomId() {
    return options.deviceId;
  }

  public boolean getAllowRunBackground() {
    return options.isAllowBack;
  }

  public void setAllowRunBackground(boolean isAllowBack) {
    options.isAllowBack = isAllowBack;
  }

  /**
   * Reverse of setLocationMode. Any internal value that none of the four checks matches, null
   * included, reads back as DEVICE_SENSORS.
   */
  public WzLocationMode getLocationMode() {
    if (options.locationMode == LocationMode.BATTERY_SAVING) {
      return WzLocationMode.BATTERY_SAVING;
    } else if (options.locationMode == LocationMode.HIGHT_ACCURACY) {
      return WzLocationMode.HIGHT_ACCURACY;
    } else if (options.locationMode == LocationMode.INDOORS_BE){
      return WzLocationMode.INDOORS_BE;
    } else if (options.locationMode == LocationMode.NORMAL_MODE){
      return WzLocationMode.NORMAL_MODE;
    } else {
      return WzLocationMode.DEVICE_SENSORS;
    }
  }

  /**
   * 未列出的模式均按省电模式处理。
   */
  public void setLocationMode(WzLocationMode mode) {
    // A null mode also falls through to the final else.
    if (mode == WzLocationMode.HIGHT_ACCURACY) {
      options.locationMode = LocationMode.HIGHT_ACCURACY;
    } else if (mode ==WzLocationMode.DEVICE_SENSORS){
      options.locationMode = LocationMode.DEVICE_SENSORS;
    } else if (mode ==WzLocationMode.INDOORS_BE){
      options.locationMode = LocationMode.INDOORS_BE;
    } else if (mode ==WzLocationMode.NORMAL_MODE){
      options.locationMode = LocationMode.NORMAL_MODE;
    } else {
      options.locationMode = LocationMode.BATTERY_SAVING;
    }
  }

  /**
   * There is no getter for this setting. WALKING, DRIVING and RIDING map one to one, and null or
   * any other value becomes AUTO.
   */
  public void setTransportMode(WzTransportMode mode) {
    if (mode == WzTransportMode.WALKING) {
      options.transportMode = TransportMode.WALKING;
    } else if (mode == WzTransportMode.DRIVING){
      options.transportMode = TransportMode.DRIVING;
    } else if (mode == WzTransportMode.RIDING) {
      options.transportMode = TransportMode.RIDING;
    } else {
      options.transportMode = TransportMode.AUTO;
    }
  }

  public void setNeedAddress(boolean isNeedAddress) {
    options.isNeedAddress = isNeedAddress;
  }

  public boolean isNeedAddress() {
    return options.isNeedAddress;
  }

  public void setNeedPosition(boolean isNeedPosition) {
    options.isNeedPosition = isNeedPosition;
  }

  public boolean isNeedPosition() {
    return options.isNeedPosition;
  }

  public void setNeedScenario(boolean isNeedScenario) {
    options.isNeedScenario = isNeedScenario;
  }

  public boolean isNeedScenario() {
    return options.isNeedScenario;
  }

  public void setNeedTag(boolean isNeedTag) {
    options.isNeedTag = isNeedTag;
  }

  public boolean isNeedTag() {
    return options.isNeedTag;
  }

  public void setFastLocation(boolean isFastLocate) {
    options.isFastLocation = isFastLocate;
  }

  public boolean isFastLocation() {
    return options.isFastLocation;
  }

  public void setCoordinateType(String coorType) {
    // equals is called on coorType, so a null argument throws NullPointerException rather than the
    // IllegalArgumentException below. The match is case-sensitive, so "WGS84" is rejected.
    boolean isSupport =
        coorType.equals("bd09") || coorType.equals("gcj02")
            || coorType.equals("wgs84");
    if (!isSupport) {
      throw new IllegalArgumentException("不支持的坐标系" + coorType + ",目前仅支持bd09,gcj02,wgs84");
    }
    options.coordinateType = coorType;
  }

  public String getCoordinateType() {
    return options.coordinateType;
  }

  /**
   * Not range checked. The service builds a default location controller for 0, a scene controller
   * for 1, a geofence controller for 2, and the default one for any other value.
   */
  public void setServiceMode(int mode) {
    options.serviceMode = mode;
  }

  public int getServiceMode() {
    return options.serviceMode;
  }

  public boolean isLockScreenLocation() {
    return options.isCanLockLocation;
  }

  public void setLockScreenLocation(boolean isLock) {
    options.isCanLockLocation = isLock;
  }

  public void setTraceUrl(String traceUrl) {
    options.traceUrl = traceUrl;
  }

  /**
   * Stored in the reportUrls field exactly as given.
   */
  public void setReportHost(String host) {
    options.reportUrls = host;
  }

  public boolean isUsingSensor() {
    return options.isUsingSensor;
  }

  public void setUsingSensor(boolean usingSensor) {
    options.isUsingSensor = usingSensor;
  }

  /**
   * Becomes the tenant in the service's SDK config, but only when it is non-empty.
   */
  public void setUserId(String userId) {
    options.userId = userId;
  }
  
}
