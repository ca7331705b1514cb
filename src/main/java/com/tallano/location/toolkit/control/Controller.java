/*
 * Contract for timer-driven controllers: init with app settings, start and stop a timer, with
 * beforeProcess and process as the per-tick steps.
 */
package com.tallano.location.toolkit.control;

import com.tallano.location.toolkit.model.AppConfig;
import com.tallano.location.toolkit.model.Config;

public interface Controller {
    void init(AppConfig appConfig);

    /**
     * 启动计时器：timeout毫秒后第一次处理，之后每interval毫秒处理一次
     */
    void start(int interval, int timeout, Config config);

    void stop();

    boolean isRunning();

    void process();

    void beforeProcess();

    void onDestroy();
}
