package com.tallano.location;

/**
 * 进入/离开场景回调（服务模式1）
 */
public interface WzSceneListener {
    /**
     * @param main 进入的主场景
     * @param sub  进入的次场景，只进入主场景时为null
     */
    void onEnter(WzLocation location, WzPlace main, WzPlace sub);

    void onLeave(WzLocation location, WzPlace place);
}
