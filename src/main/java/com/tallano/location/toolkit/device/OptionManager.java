/*
 * Holds one process-wide Config, the one most recently set, starting from a default Config; null
 * is ignored, so getOption never returns null.
 */
package com.tallano.location.toolkit.device;

import com.tallano.location.toolkit.model.Config;

/**
 * 保存客户端最近一次下发的定位参数
 */
public class OptionManager {
    private static final OptionManager instance = new OptionManager();
    /**
     * volatile so a Config set on one thread is seen by readers on other threads.
     */
    private volatile Config option = new Config();

    public static OptionManager getInstance() {
        return instance;
    }

    public void setOption(Config option) {
        if (option != null) {
            this.option = option;
        }
    }

    public Config getOption() {
        return option;
    }
}
