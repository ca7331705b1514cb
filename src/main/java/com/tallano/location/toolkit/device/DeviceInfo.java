/*
 * Reads device identifiers and system strings, turning null into an empty string and, in most
 * getters, catching any exception and returning an empty string instead. The device id falls back
 * from the Android ID to a random UUID kept in a private preferences file. That file also holds
 * the last custom id, last device id and last-modify time. A second UUID can be kept in a file in
 * the app's files directory. The checked custom id lives in a volatile static field shared across
 * threads.
 */
package com.tallano.location.toolkit.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tallano.location.toolkit.model.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * 设备信息，无权限时返回空字符串
 */
@SuppressLint({"MissingPermission", "HardwareIds"})
public class DeviceInfo {
    // Name of the private SharedPreferences file that holds the stored UUID and the last_* values.
    private static final String PREFS = "wz_device_info";
    // Volatile, so a value written by checkCustomDeviceId on one thread is seen by getCustomId on
    // another; it starts empty.
    private static volatile String customId = "";

    public static String getDeviceId(Context context) {
        // An empty Android ID, including one lost to an exception, switches to the preferences
        // UUID, which stays the same across calls once it is saved.
        String androidId = getAndroidId(context);
        return TextUtils.isEmpty(androidId) ? getOrGenUUIDBySharedPreferences(context) : androidId;
    }

    public static String getAndroidId(Context context) {
        try {
            return nonNull(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (Exception e) {
            return "";
        }
    }

    public static String getImei(Context context) {
        try {
            return nonNull(telephony(context).getDeviceId());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getImeiNew(Context context) {
        // getImei on TelephonyManager exists only from Android O (API 26), so older levels go
        // through getDeviceId instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return getImei(context);
        }
        try {
            return nonNull(telephony(context).getImei());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMac(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // A null manager or null connection info throws inside the try and ends as an empty
            // string.
            String mac = wifi.getConnectionInfo().getMacAddress();
            // 系统隐藏真实MAC时返回的默认值
            return "02:00:00:00:00:00".equals(mac) ? "" : nonNull(mac);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getCarrierName(Context context) {
        try {
            return nonNull(telephony(context).getNetworkOperatorName());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getSerialNumber() {
        try {
            // A SecurityException from a missing permission is caught and gives an empty string.
            return nonNull(Build.getSerial());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getPhoneNum(Context context) {
        try {
            return nonNull(telephony(context).getLine1Number());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getOrGenUUIDByFile(Context context) {
        // wz_uuid sits in the app's private files directory; the first call writes a new UUID, and
        // later calls read it back.
        File file = new File(context.getFilesDir(), "wz_uuid");
        try {
            if (file.exists()) {
                try (FileInputStream in = new FileInputStream(file)) {
                    // Sizes the buffer from the file length and does a single read; Math.max turns
                    // a -1 end-of-stream result into an empty string instead of an exception from
                    // the String constructor.
                    byte[] bytes = new byte[(int) file.length()];
                    int read = in.read(bytes);
                    return new String(bytes, 0, Math.max(read, 0), StandardCharsets.UTF_8);
                }
            }
            // Any IO failure while reading or writing is caught below and returns an empty string
            // instead of a UUID.
            String uuid = UUID.randomUUID().toString();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(uuid.getBytes(StandardCharsets.UTF_8));
            }
            return uuid;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getOrGenUUIDBySharedPreferences(Context context) {
        SharedPreferences prefs = prefs(context);
        String uuid = prefs.getString("uuid", "");
        // An empty stored value counts as missing, so a new UUID is generated and saved with
        // apply, which writes asynchronously.
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    public static String getModel() {
        return nonNull(Build.MODEL);
    }

    public static String getManufacturer() {
        return nonNull(Build.MANUFACTURER);
    }

    public static String getOsVersion() {
        return nonNull(Build.VERSION.RELEASE);
    }

    /**
     * 自定义设备ID不得超过{@link Config#MAX_DEVICEID}个字符，不合法时为空
     */
    public static String checkCustomDeviceId(Context context, String id) {
        // A null id, or one longer than Config.MAX_DEVICEID, clears the stored custom id; the
        // method both stores and returns the result.
        customId = (id == null || id.length() > Config.MAX_DEVICEID) ? "" : id;
        return customId;
    }

    public static String getCustomId() {
        return customId;
    }

    public static void setLastCustomId(Context context, String id) {
        // Saved with apply, so the write is asynchronous; getLastCustomId falls back to an empty
        // string when the key is absent.
        prefs(context).edit().putString("last_custom_id", id).apply();
    }

    public static String getLastCustomId(Context context) {
        return prefs(context).getString("last_custom_id", "");
    }

    public static String getLastDeviceId(Context context) {
        // Absent keys give an empty string here and 0 in getLastModify.
        return prefs(context).getString("last_device_id", "");
    }

    public static long getLastModify(Context context) {
        return prefs(context).getLong("last_modify", 0);
    }

    private static TelephonyManager telephony(Context context) {
        // A null service here makes the calling getters throw inside their try and return an empty
        // string.
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    // The shared null-to-empty step behind most getters' empty-string results.
    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
