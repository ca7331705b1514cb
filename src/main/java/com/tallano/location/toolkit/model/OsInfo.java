/*
 * Holds the system type and version as public mutable strings.
 */
package com.tallano.location.toolkit.model;

/**
 * 设备系统信息
 */
public class OsInfo {
    public String type;
    public String version;
}
