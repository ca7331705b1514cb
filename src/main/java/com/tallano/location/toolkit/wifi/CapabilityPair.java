/*
 * Pair subtype for Wi-Fi security capabilities, with no behaviour beyond key and value.
 */
package com.tallano.location.toolkit.wifi;

/**
 * Wi-Fi的安全能力，如 authentication=WPA2_PSK
 */
public class CapabilityPair extends Pair {
    public CapabilityPair(String key, String value) {
        super(key, value);
    }
}
