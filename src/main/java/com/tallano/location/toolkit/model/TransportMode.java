package com.tallano.location.toolkit.model;

import java.io.Serializable;

/**
 * Enum is already Serializable. The constant order matches WzTransportMode.
 */
public enum TransportMode implements Serializable {
    AUTO,     // 自动识别
    WALKING,  // 步行
    DRIVING,  // 驾车
    RIDING    // 骑行
}
