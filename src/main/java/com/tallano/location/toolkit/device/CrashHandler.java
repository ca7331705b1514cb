/*
 * Handler that only logs the thread name and stack trace; a thread using it dies without reaching
 * the default handler.
 */
package com.tallano.location.toolkit.device;

import android.util.Log;

/**
 * SDK线程的未捕获异常，只记录日志
 */
public class CrashHandler {
    public static final Thread.UncaughtExceptionHandler EXCEPTION_HANDLER = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable e) {
            Logger.e("WzException", thread.getName() + ":" + Log.getStackTraceString(e));
        }
    };
}
