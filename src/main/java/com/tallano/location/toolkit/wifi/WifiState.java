/*
 * Wi-Fi radio states, with UNKNOWN covering anything outside the four listed ones.
 */
package com.tallano.location.toolkit.wifi;

public enum WifiState {
    DISABLING,
    DISABLED,
    ENABLING,
    ENABLED,
    UNKNOWN
}
