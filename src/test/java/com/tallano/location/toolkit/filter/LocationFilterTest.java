/*
 * Feeds synthetic fixes into a LocationFilter built on a FusionFilter, placing each fix in
 * east/north metres from 31.2, 121.5 and converting to degrees. The tests cover three cases. A
 * noisy eastward walk must come out with less error and with a velocity close to the true one. A 5
 * km jump must be rejected while on-track fixes are still accepted, until a long enough run at the
 * new spot is passed through unchanged. After Reset the next fix must pass unchanged, and null
 * input must give null. walk seeds its random numbers with 42, so each run sees the same noise.
 */
package com.tallano.location.toolkit.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tallano.location.toolkit.model.LocationInfo;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;

public class LocationFilterTest {
    private static final double LAT0 = 31.2, LON0 = 121.5;
    /**
     * Metres per degree of latitude from a 6371008.8 m radius, about 111,195 m. M_LON scales this
     * by cos 31.2° ≈ 0.855, giving about 95,100 m per degree of longitude.
     */
    private static final double M_LAT = 6371008.8 * Math.PI / 180.0;
    private static final double M_LON = M_LAT * Math.cos(LAT0 * Math.PI / 180.0);

    private LocationFilter filter;

    @Before
    public void setUp() {
        // 与 BaseServiceController 相同的参数
        FusionFilter fusion = new FusionFilter(new FilterParams(500.0, 35.0, 8.0), new FilterParams(50.0, 35.0, 4.0),
                new NoiseFilterParams(2.0, 5.0, 600.0), new NoiseFilterParams(0.1, 5.0, 600.0), 0.3, 5.0);
        filter = new LocationFilter(fusion, 500.0, 8);
        // The jump test's expectation of eight rejected fixes depends on the values passed here
        // and in the constructor, so changing them changes what that test must see.
        filter.setCascadeFilterParams(500.0, 8, 0.3, 5.0);
    }

    // 局部坐标(米)处的 wifi 定位，精度 15 米
    private static LocationInfo fix(double t, double east, double north) {
        LocationInfo l = new LocationInfo();
        l.m_time = t;
        // Converts metres to degrees, for example 111.2 m north becomes +0.001° of latitude.
        l.m_lat = LAT0 + north / M_LAT;
        l.m_lon = LON0 + east / M_LON;
        l.m_pos_acc = 15f;
        l.m_src = 2;
        l.m_validFields = 315;
        return l;
    }

    private static double dist(LocationInfo l, double east, double north) {
        // Reverses the conversion used in fix and measures the planar distance in metres to the
        // given point.
        double dx = (l.m_lon - LON0) * M_LON - east, dy = (l.m_lat - LAT0) * M_LAT - north;
        return Math.hypot(dx, dy);
    }

    private static boolean rejected(LocationInfo l) {
        return l.isValid(256) && l.m_error != 0;
    }

    // 向东匀速 1.5 米/秒行走，每秒一个噪声 12 米的定位；stats 为 {原始误差, 滤波误差, 平均东向速度, 平均北向速度}
    private double walk(int n, double[] stats) {
        Random rnd = new Random(42);
        double rawSum = 0, outSum = 0, veSum = 0, vnSum = 0;
        int count = 0;
        // Fix i is taken at i seconds, 1.5·i m east of the origin, with independent Gaussian noise
        // of 12 m on each axis.
        for (int i = 0; i < n; i++) {
            double e = 1.5 * i;
            LocationInfo in = fix(i, e + 12 * rnd.nextGaussian(), 12 * rnd.nextGaussian());
            LocationInfo out = filter.processLocationRecord(in);
            assertEquals(0, out.m_error);
            assertEquals(511, out.m_validFields);
            assertEquals(in.m_time, out.m_time, 0);
            assertTrue(out.m_pos_acc >= 1f);
            // The first 20 outputs are left out of the averages so the filter can settle. With
            // stats given, n must exceed 20, or count stays 0 and every average becomes NaN.
            if (i >= 20) {
                rawSum += dist(in, e, 0);
                outSum += dist(out, e, 0);
                // Heading is taken in degrees clockwise from north, so the east part is speed·sin,
                // for example 1.5 m/s at 90° gives east 1.5 and north about 0.
                veSum += out.m_speed * Math.sin(Math.toRadians(out.m_heading));
                vnSum += out.m_speed * Math.cos(Math.toRadians(out.m_heading));
                count++;
            }
        }
        if (stats != null) {
            stats[0] = rawSum / count;
            stats[1] = outSum / count;
            stats[2] = veSum / count;
            stats[3] = vnSum / count;
        }
        // This is the time of the last fix, for example walk(30) gives 29, so callers continue
        // from t + 1 = 30.
        return n - 1;
    }

    @Test
    public void smoothsNoisyWalk() {
        double[] s = new double[4];
        walk(200, s);
        System.out.printf("raw err %.1f m, filtered err %.1f m, mean velocity east %.2f north %.2f m/s%n",
                s[0], s[1], s[2], s[3]);
        assertTrue("filtered error should be well below raw", s[1] < 0.7 * s[0]);
        // 速度和航向的平均向量接近真实的向东 1.5 米/秒
        assertEquals(1.5, s[2], 0.5);
        assertEquals(0.0, s[3], 0.5);
    }

    @Test
    public void rejectsJumpThenReinitialisesAfterCount() {
        double t = walk(30, null);
        // 一次 5 公里的跳变被剔除，之后的正常定位仍被接受
        assertTrue(rejected(filter.processLocationRecord(fix(t + 1, 5000, 5000))));
        // After the rejected jump, an on-track fix at t + 2 = 31 s, 46.5 m east, must still be
        // accepted and land within 30 m.
        LocationInfo ok = filter.processLocationRecord(fix(t + 2, 1.5 * (t + 2), 0));
        assertEquals(0, ok.m_error);
        assertTrue(dist(ok, 1.5 * (t + 2), 0) < 30);
        // 持续出现在新位置：前 8 次剔除，第 9 次接受并原样输出
        for (int i = 0; i < 8; i++) {
            // Counting starts at t + 3, because the single jump at t + 1 was followed by an
            // accepted on-track fix.
            assertTrue("fix " + i, rejected(filter.processLocationRecord(fix(t + 3 + i, 5000, 5000))));
        }
        LocationInfo in = fix(t + 11, 5000, 5000);
        LocationInfo out = filter.processLocationRecord(in);
        assertEquals(0, out.m_error);
        assertEquals(in.m_lat, out.m_lat, 0);
        assertEquals(in.m_lon, out.m_lon, 0);
        // 之后在新位置附近正常滤波
        assertTrue(dist(filter.processLocationRecord(fix(t + 12, 5005, 5000)), 5000, 5000) < 10);
    }

    @Test
    public void resetPassesNextFixAsIsAndNullGivesNull() {
        // Checked before any fix, on a freshly built filter.
        assertNull(filter.processLocationRecord(null));
        double t = walk(30, null);
        filter.Reset();
        // A fix 20 km east and 3 km south of the origin, far past the jump distance, must still
        // pass unchanged right after Reset.
        LocationInfo in = fix(t + 1, 20000, -3000);
        LocationInfo out = filter.processLocationRecord(in);
        assertNotNull(out);
        assertEquals(0, out.m_error);
        assertTrue(out.isValid(511));
        assertEquals(in.m_lat, out.m_lat, 0);
        assertEquals(in.m_lon, out.m_lon, 0);
        assertEquals(in.m_pos_acc, out.m_pos_acc, 0);
    }
}
