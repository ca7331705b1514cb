/*
 * Tests service mode 2 fences end to end. A client from fenceClient adds round and polygon fences,
 * and their CREATED or CREATE_ERR events collect in one list. The same list gathers the ENTER and
 * LEAVE events produced as Wi-Fi scans move the located position between stub spots. idOf searches
 * that list from a given index, so each check looks only at events after those already counted.
 * Listing and deletion are checked against the ids taken from the CREATED events.
 */
package com.tallano.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tallano.location.toolkit.model.GeoPoint;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Fence mode (service mode 2): fences created in the service, crossing events from located positions. */
public class GeoFenceJobTest extends SdkTestBase {

    /**
     * Every fence event of a test, in arrival order; indices 0 and 1 are the two creations.
     */
    private final List<WzGeoFenceEvent> events = new ArrayList<>();

    private WzLocationClient fenceClient(Recorder recorder) {
        setCell(0, 0, 0);
        WzLocationClient client = newClient(option(2), recorder);
        // events::addAll appends each delivered batch, so one callback may add several events.
        client.setGeoFenceEventListener(events::addAll);
        return client;
    }

    /**
     * Returns the fence id of the first event of the given type at or after index from, or null
     * when there is none.
     */
    private String idOf(WzGeoFenceEventType type, int from) {
        for (int i = from; i < events.size(); i++) {
            if (events.get(i).getType() == type) {
                return events.get(i).getFenceId();
            }
        }
        return null;
    }

    @Test
    public void fencesAreCreatedListedCrossedAndDeleted() {
        setWifi("02:00:00:00:00:03", "02:00:00:00:00:04", "02:00:00:00:00:05"); // spot B
        Recorder recorder = new Recorder();
        WzLocationClient client = fenceClient(recorder);
        client.addRoundGeoFence(new WzRoundGeoFence(31.2299, 121.4732, 200));
        // Creation is answered asynchronously; on timeout the message shows how many events
        // arrived.
        assertTrue("created: " + events.size(), waitFor(() -> events.size() == 1, 12000));
        client.addPolygonGeoFence(new WzPolygonGeoFence(List.of(new GeoPoint(31.239, 121.489),
                new GeoPoint(31.239, 121.491), new GeoPoint(31.241, 121.491), new GeoPoint(31.241, 121.489))));
        assertTrue("created: " + events.size(), waitFor(() -> events.size() == 2, 5000));
        // The first CREATED from index 0 is taken as the round fence and the first from index 1 as
        // the polygon, which relies on creation events arriving in submission order.
        String round = idOf(WzGeoFenceEventType.CREATED, 0);
        String polygon = idOf(WzGeoFenceEventType.CREATED, 1);
        assertNotNull(round);
        assertNotNull(polygon);
        assertEquals(WzGeoFenceEventType.CREATED, events.get(1).getType());

        List<WzGeoFence> fences = client.getAllGeoFence();
        assertEquals(2, fences.size());
        for (WzGeoFence fence : fences) {
            // Each listed fence must carry the id from its own CREATED event.
            assertEquals(fence instanceof WzRoundGeoFence ? round : polygon, fence.getFenceId());
        }
        // Exactly one of the two listed fences is round.
        assertTrue(fences.get(0) instanceof WzRoundGeoFence != fences.get(1) instanceof WzRoundGeoFence);

        client.startLocation();
        // Spot B lies at the round fence's centre, so locating must yield an ENTER for it.
        assertTrue("no enter", waitFor(() -> idOf(WzGeoFenceEventType.ENTER, 2) != null, 12000));
        assertEquals(round, idOf(WzGeoFenceEventType.ENTER, 2));
        // Exactly three events means the polygon produced none while the position was at spot B.
        assertEquals(3, events.size());

        setWifi("02:00:00:00:00:01", "02:00:00:00:00:02"); // spot A
        assertTrue("no leave", waitFor(() -> idOf(WzGeoFenceEventType.LEAVE, 3) != null, 12000));
        assertEquals(round, idOf(WzGeoFenceEventType.LEAVE, 3));
        // Moving to spot A must give exactly one LEAVE, for the round fence.
        assertEquals(4, events.size());

        setWifi("02:00:00:00:00:08", "02:00:00:00:00:09"); // spot D, inside the polygon
        assertTrue("no polygon enter", waitFor(() -> idOf(WzGeoFenceEventType.ENTER, 4) != null, 12000));
        // Spot D enters the polygon; its id must match the polygon's CREATED event.
        assertEquals(polygon, idOf(WzGeoFenceEventType.ENTER, 4));

        // Deleting by id leaves only the round fence in the list.
        client.deleteGeoFence(polygon);
        fences = client.getAllGeoFence();
        assertEquals(1, fences.size());
        assertEquals(round, fences.get(0).getFenceId());
    }

    @Test
    public void invalidFencesAreRefusedRightAway() {
        WzLocationClient client = fenceClient(new Recorder());
        // A polygon with only two vertices is refused.
        client.addPolygonGeoFence(new WzPolygonGeoFence(List.of(new GeoPoint(31.239, 121.489),
                new GeoPoint(31.241, 121.491))));
        // A zero radius is refused as well.
        client.addRoundGeoFence(new WzRoundGeoFence(31.2299, 121.4732, 0));
        // Both refusals are checked with no waiting, so they must arrive synchronously.
        assertEquals(2, events.size());
        for (WzGeoFenceEvent event : events) {
            assertEquals(WzGeoFenceEventType.CREATE_ERR, event.getType());
            assertNotNull(event.getMessage());
        }
        // A second of idling shows that no late events follow and that nothing was stored.
        idleFor(1000);
        assertEquals(2, events.size());
        assertTrue(client.getAllGeoFence().isEmpty());
    }
}
