package com.tallano.location;

public enum WzGeoFenceEventType {
    CREATED,     // 围栏创建成功
    CREATE_ERR,  // 围栏创建失败
    ENTER,       // 进入围栏
    LEAVE        // 离开围栏
}
