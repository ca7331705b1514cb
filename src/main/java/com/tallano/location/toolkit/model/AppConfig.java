/*
 * Plain mutable holder of application and device identifiers with no logic; every field starts
 * null.
 */
package com.tallano.location.toolkit.model;

/**
 * SDK运行时的应用信息
 */
public class AppConfig {
    public String product;
    public String userAgent;
    public String deviceId;
    public String tenant;
    public String apiKey;
    public String applicationId;
    public String imeiMD5;
    public String macMD5;
}
