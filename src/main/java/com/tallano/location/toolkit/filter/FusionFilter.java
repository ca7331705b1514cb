/*
 * Smooths a stream of LocationInfo fixes by projecting them onto a flat metre grid centred on a
 * first fix, and running two constant-velocity Kalman tracks, one quick and one smooth, on every
 * fix. init must run first to set the projection origin and seed both tracks. update then predicts
 * and corrects both tracks and blends their position, velocity and variance with a weight that
 * rises with the quick track's speed. The origin and lastTime are shared by all later calls. reset
 * only clears the started flag, so the next fix goes through init again.
 */
package com.tallano.location.toolkit.filter;

import com.tallano.location.toolkit.model.LocationInfo;

/**
 * 双卡尔曼融合滤波：在首个定位点附近的局部平面(等距投影，米)上，
 * 同时运行一个快速滤波器(fast)和一个平滑滤波器(slow)，按速度混合输出。
 * fast / slow：两个滤波器的参数，见 FilterParams；
 * highNoise：网络定位(wifi/基站/其他)的观测噪声，lowNoise：GNSS 的观测噪声，见 NoiseFilterParams；
 * weight：静止时快速滤波器的混合权重(0~1，如 0.3)；
 * fastSpeed：速度(米/秒)，达到此速度时完全使用快速滤波器(如 5)，其间线性过渡。
 */
public class FusionFilter {
    private static final double EARTH_RADIUS = 6371008.8;
    private static final double DEG = Math.PI / 180.0;

    private final Track fast;
    private final Track slow;
    private final NoiseFilterParams highNoise;
    private final NoiseFilterParams lowNoise;
    private double weight;
    private double fastSpeed;

    // 投影原点及每度对应的米数
    private boolean started;
    private double lat0, lon0, mPerDegLat, mPerDegLon;
    private double lastTime;

    public FusionFilter(FilterParams fast, FilterParams slow, NoiseFilterParams highNoise,
                        NoiseFilterParams lowNoise, double weight, double fastSpeed) {
        this.fast = new Track(fast);
        this.slow = new Track(slow);
        this.highNoise = highNoise;
        this.lowNoise = lowNoise;
        setBlend(weight, fastSpeed);
    }

    void setBlend(double weight, double fastSpeed) {
        // Weight is clamped to [0, 1], e.g. 1.4 becomes 1.0; fastSpeed is kept as given, and zero
        // or negative makes alpha always 1.
        this.weight = Math.min(Math.max(weight, 0.0), 1.0);
        this.fastSpeed = fastSpeed;
    }

    void reset() {
        started = false;
    }

    boolean isStarted() {
        return started;
    }

    // 两个滤波器中较大的可信速度，用于离群点门限
    double maxSpeed() {
        return Math.max(fast.p.maxSpeed, slow.p.maxSpeed);
    }

    // 距上次接受的定位经过的时间(秒)，乱序时为 0
    double elapsed(LocationInfo in) {
        return Math.max(0.0, in.m_time - lastTime);
    }

    // 定位点与当前滤波位置的距离(米)
    double jump(LocationInfo in) {
        double a = alpha();
        double dx = x(in) - (a * fast.x[0] + (1 - a) * slow.x[0]);
        double dy = y(in) - (a * fast.y[0] + (1 - a) * slow.y[0]);
        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * 以该定位点为原点重新开始，原样输出
     */
    LocationInfo init(LocationInfo in) {
        lat0 = in.m_lat;
        lon0 = in.m_lon;
        // Equirectangular projection: one degree of latitude is about 111195 m, and a degree of
        // longitude shrinks with cos(latitude), e.g. about 55598 m at 60°. The 1e-6 floor keeps
        // the divisor non-zero at the poles.
        mPerDegLat = EARTH_RADIUS * DEG;
        mPerDegLon = mPerDegLat * Math.max(Math.cos(lat0 * DEG), 1e-6);
        lastTime = in.m_time;
        started = true;
        double r = noise(in).variance(accuracy(in));
        // GNSS 自带速度和航向时作为初始速度
        double vx = 0, vy = 0;
        // Heading is in degrees clockwise from north, so east is speed·sin and north is speed·cos;
        // e.g. 10 m/s at 90° gives vx = 10, vy ≈ 0.
        if (in.isValid(LocationInfo.VALID_SPEED | LocationInfo.VALID_HEADING)) {
            vx = in.m_speed * Math.sin(in.m_heading * DEG);
            vy = in.m_speed * Math.cos(in.m_heading * DEG);
        }
        fast.init(vx, vy, r);
        slow.init(vx, vy, r);
        LocationInfo out = copy(in);
        if (!in.isValid(LocationInfo.VALID_SPEED | LocationInfo.VALID_HEADING)) {
            out.m_speed = 0;
            out.m_heading = 0;
        }
        out.m_error = 0;
        out.m_validFields = LocationInfo.VALID_ALL;
        return out;
    }

    /**
     * 用该定位点更新两个滤波器，输出混合后的位置、速度、航向和精度
     */
    LocationInfo update(LocationInfo in) {
        // dt is taken before lastTime advances; an older fix gives dt = 0 and does not pull
        // lastTime back.
        double dt = elapsed(in);
        lastTime = Math.max(lastTime, in.m_time);
        double r = noise(in).variance(accuracy(in));
        double zx = x(in), zy = y(in);
        fast.step(dt, zx, zy, r);
        slow.step(dt, zx, zy, r);

        double a = alpha();
        double px = a * fast.x[0] + (1 - a) * slow.x[0];
        double py = a * fast.y[0] + (1 - a) * slow.y[0];
        double vx = a * fast.x[1] + (1 - a) * slow.x[1];
        double vy = a * fast.y[1] + (1 - a) * slow.y[1];
        double var = a * (fast.x[2] + fast.y[2]) + (1 - a) * (slow.x[2] + slow.y[2]);

        LocationInfo out = copy(in);
        out.m_lat = lat0 + py / mPerDegLat;
        out.m_lon = wrap(lon0 + px / mPerDegLon);
        out.m_speed = (float) Math.sqrt(vx * vx + vy * vy);
        // atan2(east, north) gives degrees clockwise from north; negatives are shifted by 360,
        // e.g. -90 becomes 270.
        double h = Math.atan2(vx, vy) / DEG;
        out.m_heading = (float) (h < 0 ? h + 360.0 : h);
        // Accuracy is the root of the per-axis mean position variance, floored at 1 m; e.g. var =
        // 50 m² gives 5 m.
        out.m_pos_acc = (float) Math.max(1.0, Math.sqrt(var / 2.0));
        out.m_error = 0;
        out.m_validFields = LocationInfo.VALID_ALL;
        return out;
    }

    // 快速滤波器的权重：静止时为 weight，速度达到 fastSpeed 时为 1
    private double alpha() {
        // E.g. with weight 0.3, fastSpeed 5 and a quick-track speed of 2.5 m/s: k = 0.5 and alpha
        // = 0.3 + 0.7·0.5 = 0.65. At 5 m/s or more, alpha is 1.
        double v = Math.sqrt(fast.x[1] * fast.x[1] + fast.y[1] * fast.y[1]);
        double k = fastSpeed > 0 ? Math.min(1.0, v / fastSpeed) : 1.0;
        return weight + (1.0 - weight) * k;
    }

    private NoiseFilterParams noise(LocationInfo in) {
        return in.m_src == LocationInfo.SRC_GNSS ? lowNoise : highNoise;
    }

    private static double accuracy(LocationInfo in) {
        return in.isValid(LocationInfo.VALID_ACCURACY) ? in.m_pos_acc : -1;
    }

    private double x(LocationInfo in) {
        // The longitude difference is wrapped first, so origin 179.9 and fix -179.9 give 0.2° east
        // rather than -359.8°.
        return wrap(in.m_lon - lon0) * mPerDegLon;
    }

    private double y(LocationInfo in) {
        return (in.m_lat - lat0) * mPerDegLat;
    }

    // 经度归一到 [-180, 180)
    private static double wrap(double lon) {
        // E.g. 190 → 190 - 360·floor(370/360) = -170, and 180 maps to -180.
        return lon - 360.0 * Math.floor((lon + 180.0) / 360.0);
    }

    static LocationInfo copy(LocationInfo in) {
        LocationInfo o = new LocationInfo();
        o.m_time = in.m_time;
        o.m_lat = in.m_lat;
        o.m_lon = in.m_lon;
        o.m_alt = in.m_alt;
        o.m_pos_acc = in.m_pos_acc;
        o.m_speed = in.m_speed;
        o.m_heading = in.m_heading;
        o.m_src = in.m_src;
        o.m_error = in.m_error;
        o.m_validFields = in.m_validFields;
        return o;
    }

    /**
     * 匀速模型卡尔曼滤波，x、y 轴各自独立。
     * 每轴状态 {位置, 速度, P00, P01, P11}
     */
    private static final class Track {
        final FilterParams p;
        final double[] x = new double[5];
        final double[] y = new double[5];

        Track(FilterParams p) {
            this.p = p;
        }

        void init(double vx, double vy, double r) {
            set(x, vx, r);
            set(y, vy, r);
        }

        private void set(double[] s, double v, double r) {
            s[0] = 0;
            s[1] = v;
            s[2] = r;
            s[3] = 0;
            s[4] = p.initVelocityVar;
        }

        void step(double dt, double zx, double zy, double r) {
            axis(x, dt, zx, r);
            axis(y, dt, zy, r);
            // 限制速度不超过可信最大速度
            double v = Math.sqrt(x[1] * x[1] + y[1] * y[1]);
            // Both components are scaled by one factor, so the heading is kept; e.g. 40 m/s with
            // maxSpeed 35 becomes 35 m/s in the same direction.
            if (v > p.maxSpeed) {
                x[1] *= p.maxSpeed / v;
                y[1] *= p.maxSpeed / v;
            }
        }

        private void axis(double[] s, double dt, double z, double r) {
            // 预测(白噪声加速度模型)
            double q = p.accelNoise;
            // Predict step, P = F·P·Fᵀ + Q with Q = q·[dt³/3, dt²/2; dt²/2, dt]. P00 needs the old
            // P01 and P11, and P01 the old P11, so this order must be kept.
            double dt2 = dt * dt;
            s[0] += s[1] * dt;
            s[2] += 2 * dt * s[3] + dt2 * s[4] + q * dt2 * dt / 3;
            s[3] += dt * s[4] + q * dt2 / 2;
            s[4] += q * dt;
            // 更新
            double k0 = s[2] / (s[2] + r);
            double k1 = s[3] / (s[2] + r);
            double e = z - s[0];
            s[0] += k0 * e;
            s[1] += k1 * e;
            // P11 must be updated before P01 is scaled, because it needs the prior P01.
            s[4] -= k1 * s[3];
            s[3] *= 1 - k0;
            s[2] *= 1 - k0;
        }
    }
}
