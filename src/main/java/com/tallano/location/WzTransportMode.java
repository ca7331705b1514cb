/*
 * Names four transport modes as plain enum constants: AUTO, WALKING, DRIVING and RIDING.
 */
package com.tallano.location;

public enum WzTransportMode {
    AUTO,
    WALKING,
    DRIVING,
    RIDING
}
