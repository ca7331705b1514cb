/*
 * Reads the app key from the manifest meta-data and returns the package name as the app id.
 */
package com.tallano.location.toolkit.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AppInfo {
    /**
     * 读取AndroidManifest.xml中配置的appkey，未配置返回空字符串
     */
    public static String checkAppKey(Context context) {
        try {
            // GET_META_DATA is required, or metaData is not filled in.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                String key = info.metaData.getString("com.tallano.location.appkey");
                return key == null ? "" : key;
            }
        } catch (Exception e) {
            // Any failure, such as the package not being found, is logged and falls through to "".
            Logger.e("WzException", e.toString());
        }
        return "";
    }

    public static String getAppId(Context context) {
        return context.getPackageName();
    }
}
