/*
 * Resolves two endpoint URLs: the trace URL, which is stored in private shared preferences
 * whenever a non-empty one is passed, and the report URL, which is built from a host.
 */
package com.tallano.location.toolkit.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class UrlBuilder {
    private static final String DEFAULT_TRACE_URL = "https://api.positioning.example/positioning/trace/v1/tracks";
    private static final String REPORT_PATH = "/positioning/report/v1/locations";

    /**
     * 应用设置了轨迹URL则记住并使用，否则使用上次设置的URL或默认URL
     */
    public static String getTraceUrl(Context context, String url) {
        SharedPreferences prefs = context.getSharedPreferences("wz_location_url", Context.MODE_PRIVATE);
        if (!TextUtils.isEmpty(url)) {
            prefs.edit().putString("trace_url", url).apply();
            return url;
        }
        return prefs.getString("trace_url", DEFAULT_TRACE_URL);
    }

    /**
     * 定位结果上报地址，未设置上报主机时为空
     */
    public static String getReportUrls(Context context, String host) {
        if (TextUtils.isEmpty(host)) {
            return "";
        }
        return (host.contains("://") ? host : "https://" + host) + REPORT_PATH;
    }
}
