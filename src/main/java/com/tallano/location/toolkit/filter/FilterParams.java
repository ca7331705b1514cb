/*
 * Immutable tuning values for one constant-velocity Kalman track in FusionFilter; the fields are
 * package-private, so only the filter package reads them.
 */
package com.tallano.location.toolkit.filter;

/**
 * 单个卡尔曼滤波器(位置+速度，每轴一个)的参数。
 * initVelocityVar：初始速度方差(米²/秒²)，越大越快学到真实速度(如 500 快速，50 平滑)；
 * maxSpeed：可信的最大速度(米/秒)，用于限制估计速度和离群点门限(如 35)；
 * accelNoise：过程噪声，白噪声加速度的功率谱密度(米²/秒³)，越大越跟手、越不平滑(如 8 快速，4 平滑)。
 */
public class FilterParams {
    final double initVelocityVar;
    final double maxSpeed;
    final double accelNoise;

    public FilterParams(double initVelocityVar, double maxSpeed, double accelNoise) {
        this.initVelocityVar = initVelocityVar;
        this.maxSpeed = maxSpeed;
        this.accelNoise = accelNoise;
    }
}
