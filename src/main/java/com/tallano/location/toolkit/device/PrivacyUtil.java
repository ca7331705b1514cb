/*
 * Stores the user's privacy consent as a boolean in private shared preferences; it reads as false
 * until it has been set.
 */
package com.tallano.location.toolkit.device;

import android.content.Context;

/**
 * 用户隐私授权：用户同意前不上传定位数据。应用在用户同意或撤回后调用{@link #setIsAgree}
 */
public class PrivacyUtil {
    private static final String PREFS = "wz_privacy";
    private static final String KEY_AGREE = "is_agree";

    public static boolean getIsAgree(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_AGREE, false);
    }

    public static void setIsAgree(Context context, boolean agree) {
        // apply() writes to disk in the background, but the in-memory preferences change at once,
        // so an immediate getIsAgree sees the new value.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_AGREE, agree).apply();
    }
}
