/*
 * Runs process, preceded by beforeProcess, on a daemon Timer thread and tracks whether that timer
 * is running; start replaces any earlier timer and stop cancels it.
 */
package com.tallano.location.toolkit.control;

import android.util.Log;

import com.tallano.location.toolkit.device.Logger;
import com.tallano.location.toolkit.model.AppConfig;
import com.tallano.location.toolkit.model.Config;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 带业务处理计时器的控制器：每次计时先beforeProcess()再process()
 */
public abstract class BaseController implements Controller {
    protected Config config;
    protected Config trackConfig;
    protected AppConfig appConfig;
    protected volatile boolean running = false;
    protected volatile boolean isStarted = false;
    private Timer timer;

    @Override
    public void init(AppConfig appConfig) {
        this.appConfig = appConfig;
    }

    @Override
    public synchronized void start(int interval, int timeout, Config config) {
        // A null config keeps the previous one.
        if (config != null) {
            this.config = config;
        }
        // Cancelling first means a second start never leaves two timers ticking.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer("wz-" + getClass().getSimpleName(), true);
        // Delay is clamped to at least 0 and period to at least 1 ms, values Timer.schedule would
        // otherwise reject: start(0, -5, c) runs at once, then every millisecond.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Throwables are logged, not rethrown, because one escaping a TimerTask ends the
                // Timer thread and every later tick.
                try {
                    beforeProcess();
                    process();
                } catch (Throwable e) {
                    Logger.e("WzException", Log.getStackTraceString(e));
                }
            }
        }, Math.max(timeout, 0), Math.max(interval, 1));
        running = true;
    }

    @Override
    public synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void beforeProcess() {
    }

    @Override
    public void onDestroy() {
        stop();
    }
}
