/*
 * Turns a fix's reported accuracy into the measurement variance used in FusionFilter's Kalman
 * update.
 */
package com.tallano.location.toolkit.filter;

/**
 * 观测噪声参数。观测方差 = scale * clamp(精度, minAccuracy, maxAccuracy)²。
 * scale：方差系数，小于 1 表示比标称精度更可信(如 GNSS 0.1)，大于 1 表示更不可信(如网络定位 2.0)；
 * minAccuracy：精度下限(米)，避免过度相信单次定位(如 5)；
 * maxAccuracy：精度上限(米)，精度缺失或过大时使用(如 600)。
 */
public class NoiseFilterParams {
    final double scale;
    final double minAccuracy;
    final double maxAccuracy;

    public NoiseFilterParams(double scale, double minAccuracy, double maxAccuracy) {
        this.scale = scale;
        this.minAccuracy = minAccuracy;
        this.maxAccuracy = maxAccuracy;
    }

    // 由定位精度(米)得到观测方差(米²)，精度无效时按上限处理
    double variance(double accuracy) {
        // Zero, negative or NaN accuracy uses maxAccuracy. E.g. with scale 2.0, min 5 and max 600,
        // accuracy 3 gives 2·5² = 50 m², and -1 gives 720000 m².
        double a = (accuracy > 0) ? Math.min(Math.max(accuracy, minAccuracy), maxAccuracy) : maxAccuracy;
        return scale * a * a;
    }
}
