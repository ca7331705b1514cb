/*
 * Tests coordinate types and cached locations. One test changes the coordinate type on the live
 * option between deliveries and checks three successive locations against fixed values. The other
 * turns on fast location and checks that startLocation hands over the cached answer before
 * returning. It then checks that a second client sees the stored location through
 * getLastKnownLocation, converted when its option asks for bd09.
 */
package com.tallano.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tallano.location.toolkit.device.LocationCache;

import org.junit.Test;

/** Coordinate types, the fast location from the caches, and getLastKnownLocation. */
public class CacheCoordinateJobTest extends SdkTestBase {

    /**
     * The three known access points of the stub's plaza spot.
     */
    private static final String[] PLAZA = {"02:00:00:00:00:03", "02:00:00:00:00:04", "02:00:00:00:00:05"};

    @Test
    public void theSameAnswerReadAsGcj02Bd09AndWgs84() {
        setWifi(PLAZA);
        setCell(0, 0, 0);
        WzLocationClientOption option = option(0);
        // The first delivery is expected in gcj02, the type the stub's centroid is checked in
        // below.
        option.setCoordinateType("gcj02");
        Recorder recorder = new Recorder();
        newClient(option, recorder).startLocation();
        assertTrue(waitFor(() -> recorder.locations.size() >= 1, 10000));
        // The same option object is changed while locating, and the next delivery is expected in
        // the new type.
        option.setCoordinateType("bd09");
        assertTrue(waitFor(() -> recorder.locations.size() >= 2, 5000));
        option.setCoordinateType("wgs84");
        assertTrue(waitFor(() -> recorder.locations.size() >= 3, 5000));

        // the stub's signal-weighted centroid, and the published GCJ-02 -> BD-09 / WGS-84 conversions of it
        assertAt(recorder.locations.get(0), 31.229935897435894, 121.47322307692306);
        // BD-09 lies about 0.006 degrees north and 0.0065 east of the GCJ-02 answer, and WGS-84
        // lies south-west of it.
        assertAt(recorder.locations.get(1), 31.2358796693814, 121.47975818303271);
        assertAt(recorder.locations.get(2), 31.231877077563325, 121.46869850621178);
    }

    private static void assertAt(WzLocation location, double latitude, double longitude) {
        assertEquals(latitude, location.getLatitude(), 1e-6);
        assertEquals(longitude, location.getLongitude(), 1e-6);
    }

    @Test
    public void fastLocationDeliversTheCachedAnswersFirst() {
        // a clean app with a cell: the client's constructor fills the fast-location cache from the stub
        setWifi();
        // An LTE cell with TAC 4660 and cell id 1002 is the only radio data, so the cached answer
        // comes from the cell.
        setCell(0, 4660, 1002);
        WzLocationClientOption option = option(0);
        option.setFastLocation(true);
        Recorder first = new Recorder();
        WzLocationClient client = newClient(option, first);
        // A fresh client has no last known location before any answer is cached.
        assertNull(client.getLastKnownLocation());
        // The cache is filled in the background after construction, so the test waits up to 5 s
        // before starting.
        assertTrue(waitFor(() -> LocationCache.getLastFastWzlocation(app) != null, 5000));
        client.startLocation();
        // Checked straight after startLocation with no wait, so the cached answer must be
        // delivered before that call returns.
        assertEquals(1, first.locations.size());
        assertEquals("cache", first.locations.get(0).getSource());
        assertAt(first.locations.get(0), 31.2304, 121.4737);

        // after a real answer, a new client gets it from the track cache before any new answer
        assertTrue(waitFor(() -> first.locations.size() >= 2, 10000));
        assertEquals("cell", first.locations.get(1).getSource());
        // Destroying the first client leaves the caches in place for the next client to read.
        client.onDestroy();
        Recorder second = new Recorder();
        WzLocationClient next = newClient(option, second);
        // The track cache now holds the real cell answer, returned with source cache.
        WzLocation known = next.getLastKnownLocation();
        assertEquals("cache", known.getSource());
        assertAt(known, 31.2304, 121.4737);
        WzLocationClientOption bd09 = option(0);
        bd09.setCoordinateType("bd09");
        // The same stored answer read as bd09 gives the shifted coordinates.
        assertAt(newClient(bd09, new Recorder()).getLastKnownLocation(), 31.236334819793708, 121.48023740342614);
        next.startLocation();
        // Again only the cached answer is delivered before startLocation returns.
        assertEquals(1, second.locations.size());
        assertEquals("cache", second.locations.get(0).getSource());
    }
}
