/*
 * Sends a single quick location request built from the device's current cell towers, and only when
 * no track response is cached. The constructor turns on the address, position, scenario and
 * location-id flags of a private Config. startFastLocation reads the cache, collects the cells,
 * builds a LocationTrack and posts its JSON to the trace URL. On an HTTP 200 with a non-empty
 * source JSON, it hands the response to TrackUpdater. Any Throwable on the way is swallowed, so a
 * failure just means no quick location.
 */
package com.tallano.location.toolkit.control;

import android.content.Context;
import android.text.TextUtils;

import com.tallano.location.toolkit.device.AppInfo;
import com.tallano.location.toolkit.device.LocationCache;
import com.tallano.location.toolkit.device.Logger;
import com.tallano.location.toolkit.device.TrackBuilder;
import com.tallano.location.toolkit.device.UrlBuilder;
import com.tallano.location.toolkit.model.Config;
import com.tallano.location.toolkit.model.Location2;
import com.tallano.location.toolkit.model.LocationTrack;
import com.tallano.location.toolkit.task.HttpTask;
import com.tallano.location.toolkit.task.TaskListener;
import com.tallano.location.toolkit.telephony.CellTowerHelper;
import com.tallano.location.toolkit.telephony.DefaultTelephonyStatusMonitor;

import java.util.List;

public class FastLocationController {
    private Context context;
    private Config trackConfig=new Config();

    public FastLocationController(Context context) {
        trackConfig.isNeedAddress=true;
        trackConfig.isNeedPosition=true;
        trackConfig.isNeedScenario=true;
        trackConfig.isNeedLocationid=true;
        this.context = context;
    }


    /**
     * 获取快速定位结果
     *
     * @param context
     */
    public void startFastLocation(final Context context) {
        try {
            // A cached response under this key means a result already exists, so no request is
            // sent.
            if (LocationCache.getLastTrackResp(context, "com.tallano.location.appkey") != null) {
                return;
            }
            List cells = CellTowerHelper.getAllCellInfo(context, new DefaultTelephonyStatusMonitor(context));
            // A null list and an empty list are treated the same: with no towers there is nothing
            // to locate from, so the method returns quietly.
            if (cells == null || cells.size() <= 0) {
                return;
            }
            // The Location2 carries only the cell list. The first two arguments are null and the
            // wifi limit comes from trackConfig.
            final LocationTrack locationTrack = TrackBuilder.getFastLocationTrack(context, new Location2(null, null, cells, trackConfig.wifiListMaxCount, "",false), "4.2.0");
            Logger.e("CONTROL_SERVICE", "[快速]快速定位启动");
            // The trace URL is built with an empty base argument and gets the access key and field
            // mask added. The body is the track's JSON, and the listener runs when the request
            // completes.
            new HttpTask(trackConfig.httpTimeout, "", "POST", appendAccessKey(UrlBuilder.getTraceUrl(context, "")), locationTrack.toJsonString(), false, new TaskListener() {
                @Override
                public void onTaskComplete(int httpStatusCode, String sourceJson, String response) {
                    if (httpStatusCode == 200) {
                        // The check is on sourceJson, but it is response that is passed on to the
                        // updater.
                        if (!TextUtils.isEmpty(sourceJson)) {
                            TrackUpdater.updateFastLocation(response, trackConfig, locationTrack, context);
                        }
                    }
                }
            }).execute();
        } catch (Throwable t) {

        }
    }

    private String appendAccessKey(String url) {
        // For example, "U" becomes "U?access_key=K&field_mask=location{address,position,place}"
        // when the key is K.
        return url + "?access_key=" + getAppKey() + "&field_mask=location{address,position,place}";
    }

    private String getAppKey() {
        return AppInfo.checkAppKey(context);
    }
}
