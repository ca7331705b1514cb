/*
 * Appends query parameters to a request URL from a Config: a field mask listing the requested
 * result parts, and the transport mode in lower case unless it is AUTO or null.
 */
package com.tallano.location.toolkit.device;

import com.tallano.location.toolkit.model.AppConfig;
import com.tallano.location.toolkit.model.Config;
import com.tallano.location.toolkit.model.TransportMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RequestUrlBuilder {
    /**
     * 按定位参数加上请求的返回字段与交通方式
     */
    public static String getUrl(String url, Config config, AppConfig appConfig) {
        List<String> fields = new ArrayList<String>();
        if (config.isNeedAddress) {
            fields.add("address");
        }
        if (config.isNeedPosition) {
            fields.add("position");
        }
        if (config.isNeedScenario) {
            fields.add("place");
        }
        // The mask is added only when at least one part is requested; with address and place set
        // the suffix is &field_mask=location{address,place}.
        if (!fields.isEmpty()) {
            url += "&field_mask=location{" + android.text.TextUtils.join(",", fields) + "}";
        }
        if (config.transportMode != null && config.transportMode != TransportMode.AUTO) {
            // Parameters are joined with '&', so the url passed in is used as the prefix
            // unchanged.
            url += "&transport_mode=" + config.transportMode.name().toLowerCase(Locale.US);
        }
        return url;
    }

    /**
     * Inclusive check: both min and max count as valid.
     */
    public static boolean isValidValue(int value, int min, int max) {
        return value >= min && value <= max;
    }
}
