/*
 * Bundles a device id, a custom id and a last-modify time as public fields.
 */
package com.tallano.location.toolkit.model;

/**
 * 设备校验数据
 */
public class VerifyData {
    public String deviceId;
    public String customId;
    public long lastModify;
}
