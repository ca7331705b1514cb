/*
 * Immutable string key/value pair; both fields are final and set only by the constructor.
 */
package com.tallano.location.toolkit.wifi;

public class Pair {
    public final String key;
    public final String value;

    public Pair(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
