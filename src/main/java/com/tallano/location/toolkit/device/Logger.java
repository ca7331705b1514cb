/*
 * Writes an error-level Android log line, logging the text "null" when the message is null.
 */
package com.tallano.location.toolkit.device;

import android.util.Log;

/**
 * SDK日志
 */
public class Logger {
    public static void e(String tag, String msg) {
        Log.e(tag, msg == null ? "null" : msg);
    }
}
