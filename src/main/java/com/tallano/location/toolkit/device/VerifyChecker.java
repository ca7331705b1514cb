/*
 * Decides whether verification is needed. It compares the current custom id and device id with
 * their stored last values, and checks the stored last-modify time. verify and getVerifyData have
 * no effect in their present form.
 */
package com.tallano.location.toolkit.device;

import android.content.Context;

import com.tallano.location.toolkit.model.AppConfig;
import com.tallano.location.toolkit.model.VerifyData;

public class VerifyChecker {
    private Context context;
    private boolean isVerifyPass;
    private boolean isTesting =false;

    public VerifyChecker(Context context) {
        this.context = context;
    }

    private boolean setNeedVerify() {
        // A value of 0 is read as no earlier record, and the log prints "first install" for it.
        long lastModify = DeviceInfo.getLastModify(context);


        Logger.e("CONTROL_SERVICE", "checkVerify" +
                "\nCustomId:" + DeviceInfo.getCustomId() + "\nLastCustomId:" + DeviceInfo.getLastCustomId(context) +
                "\nAssetId:" + DeviceInfo.getDeviceId(context) + "\nLastAssetId:" + DeviceInfo.getLastDeviceId(context) +
                "\nsince lastUpdate :" + (lastModify == 0 ? "first install " : (System.currentTimeMillis() - lastModify) / (24 * 60 * 60 * 1000) + " day"));




        // Returns true when either id has changed, when no record exists, when more than three
        // days have passed, or when isTesting is set.
        if (!DeviceInfo.getCustomId().equals(DeviceInfo.getLastCustomId(context)) ||
                !DeviceInfo.getDeviceId(context).equals(DeviceInfo.getLastDeviceId(context))
                || lastModify == 0 || noUploadLastMonth(lastModify) || isTesting) {
            return true;
        } else
            return false;
    }


    private boolean noUploadLastMonth(long lastModify) {
        if (lastModify != 0) {
            // Counts whole days with integer division. For example, 3.9 days gives 3, which
            // returns false, while 4 days returns true.
            long recordDay = (System.currentTimeMillis() - lastModify) / (24 * 60 * 60 * 1000);
            if (recordDay > 3)
                return true;
        }
        return false;
    }

    private VerifyData getVerifyData(AppConfig config) {
        VerifyData verifyData=new VerifyData();
        return verifyData;
    }


    public void verify(AppConfig config) {
    }

}
