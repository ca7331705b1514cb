/*
 * Gates each fix before FusionFilter. Fixes carrying an error or lacking usable coordinates are
 * rejected, and the first good fix initialises the fusion. Later fixes that jump farther than
 * allowed are rejected until maxRejects have been rejected in a row; the next far fix then
 * re-initialises the fusion at that point. rejects is the only state kept here, and it is cleared
 * by every accepted or re-initialising fix.
 */
package com.tallano.location.toolkit.filter;

import com.tallano.location.toolkit.model.LocationInfo;

/**
 * 定位过滤入口：离群点剔除 + FusionFilter 平滑。
 * gateDistance：距离门限(米，如 500)，跳变同时超过此距离和"最大速度 × 经过时间"时视为离群点；
 * maxRejects：连续剔除次数(如 8)，连续剔除这么多次后，下一个离群点被接受并在该处重新初始化。
 * setCascadeFilterParams 同时设置上述两个值以及融合滤波的 weight 和 fastSpeed。
 */
public class LocationFilter {
    // 离群点的错误码
    static final int ERROR_OUTLIER = 1;

    private final FusionFilter fusion;
    private double gateDistance;
    private int maxRejects;
    /**
     * Consecutive outlier rejections; fixes rejected for an error or bad coordinates leave it
     * unchanged.
     */
    private int rejects;

    public LocationFilter(FusionFilter fusion, double gateDistance, int maxRejects) {
        this.fusion = fusion;
        this.gateDistance = gateDistance;
        this.maxRejects = maxRejects;
    }

    public void setCascadeFilterParams(double gateDistance, int maxRejects, double weight, double fastSpeed) {
        this.gateDistance = gateDistance;
        this.maxRejects = maxRejects;
        fusion.setBlend(weight, fastSpeed);
    }

    /**
     * 返回滤波后的定位；被剔除时返回 m_error != 0 且标记 256 的副本；输入为 null 时返回 null
     */
    public LocationInfo processLocationRecord(LocationInfo in) {
        if (in == null) {
            return null;
        }
        // 本身带错误或没有有效经纬度的定位不参与滤波
        if ((in.isValid(LocationInfo.VALID_ERROR) && in.m_error != 0)
                || !in.isValid(LocationInfo.VALID_LAT | LocationInfo.VALID_LON)
                || Double.isNaN(in.m_lat) || Double.isNaN(in.m_lon) || Double.isNaN(in.m_time)) {
            return reject(in);
        }
        if (!fusion.isStarted()) {
            rejects = 0;
            return fusion.init(in);
        }
        // The gate grows with elapsed time: with gate 500 m, max speed 35 m/s and 20 s elapsed,
        // the allowed jump is 700 m.
        double allowed = Math.max(gateDistance, fusion.maxSpeed() * fusion.elapsed(in));
        if (fusion.jump(in) > allowed) {
            // E.g. with maxRejects 8, eight far fixes are rejected and the ninth becomes the new
            // origin.
            if (rejects < maxRejects) {
                rejects++;
                return reject(in);
            }
            // 连续剔除过多，认为位置确实变了
            rejects = 0;
            return fusion.init(in);
        }
        rejects = 0;
        return fusion.update(in);
    }

    public void Reset() {
        rejects = 0;
        fusion.reset();
    }

    private static LocationInfo reject(LocationInfo in) {
        LocationInfo out = FusionFilter.copy(in);
        // An existing non-zero error code is kept; only error-free fixes get ERROR_OUTLIER.
        if (out.m_error == 0) {
            out.m_error = ERROR_OUTLIER;
        }
        out.m_validFields |= LocationInfo.VALID_ERROR;
        return out;
    }
}
