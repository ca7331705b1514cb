/*
 * Checks scene mode (service mode 1) by moving the phone between three fixed sets of access points
 * and recording each scene listener call as a string. The stub server resolves each set to a
 * place, and the test expects OUTSIDE to have no place, PLAZA to have only the main place, and
 * CAFE to have the main place together with its sub place. Leaving from the sub place straight to
 * OUTSIDE must report the sub place first and then the main place. The test also checks that mode
 * 1 posts to the scene path and posts nothing to the trace path.
 */
package com.tallano.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tallano.location.stubs.PositioningServer;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Scene mode (service mode 1): entering and leaving the stub's places as the phone's radio moves it. */
public class SceneJobTest extends SdkTestBase {

    /**
     * Each array is one spot. Which place, if any, these access points resolve to depends on the
     * stub server's data file.
     */
    private static final String[] OUTSIDE = {"02:00:00:00:00:01", "02:00:00:00:00:02"};
    private static final String[] PLAZA = {"02:00:00:00:00:03", "02:00:00:00:00:04", "02:00:00:00:00:05"};
    private static final String[] CAFE = {"02:00:00:00:00:06", "02:00:00:00:00:07"};

    /**
     * Listener calls in arrival order, written as "enter main/sub" or "leave name".
     */
    private final List<String> scenes = new ArrayList<>();

    private final WzSceneListener sceneListener = new WzSceneListener() {
        @Override
        public void onEnter(WzLocation location, WzPlace main, WzPlace sub) {
            // A missing sub place is concatenated as the text "null", the same form placeOf gives,
            // so the expected strings read "Tallano Plaza/null".
            scenes.add("enter " + main.getName() + "/" + (sub == null ? null : sub.getName()));
        }

        @Override
        public void onLeave(WzLocation location, WzPlace place) {
            scenes.add("leave " + place.getName());
        }
    };

    @Test
    public void movingThroughAPlaceAndItsSubPlaceEntersAndLeavesInOrder() {
        setCell(0, 0, 0);
        setWifi(OUTSIDE);
        Recorder recorder = new Recorder();
        WzLocationClient client = newClient(option(1), recorder);
        client.setSceneListener(sceneListener);
        client.startLocation();
        // Passing null keeps the OUTSIDE scan and only waits for the first location, which must
        // show no place.
        moveTo(recorder, null, "-");
        assertEquals(List.of(), scenes);

        moveTo(recorder, PLAZA, "Tallano Plaza/null");
        assertEquals(List.of("enter Tallano Plaza/null"), scenes);

        moveTo(recorder, CAFE, "Tallano Plaza/Tallano Cafe");
        assertEquals(List.of("enter Tallano Plaza/null", "enter Tallano Plaza/Tallano Cafe"), scenes);

        // Moving straight from the cafe to outside is expected to give two leave calls, sub place
        // first.
        moveTo(recorder, OUTSIDE, "-");
        assertEquals(List.of("enter Tallano Plaza/null", "enter Tallano Plaza/Tallano Cafe",
                "leave Tallano Cafe", "leave Tallano Plaza"), scenes);

        assertFalse("mode 1 posts to the scene path", server.requests(PositioningServer.SCENE).isEmpty());
        assertTrue("mode 1 posts no track", server.requests(PositioningServer.TRACE).isEmpty());
    }

    /** Moves the phone (unless macs is null) and waits for a location from the new spot: "main/sub" or "-". */
    private void moveTo(Recorder recorder, String[] macs, String place) {
        if (macs != null) {
            setWifi(macs);
        }
        // Only the newest location is compared, so locations still arriving from the previous spot
        // do not satisfy the wait; each move gets up to 12 s.
        assertTrue("no location at " + place, waitFor(() -> !recorder.locations.isEmpty()
                && place.equals(placeOf(recorder.locations.get(recorder.locations.size() - 1))), 12000));
    }

    private static String placeOf(WzLocation location) {
        WzPlace main = location.getMainScene(), sub = location.getSubScene();
        // Gives "-" when there is no main scene, otherwise "main/sub", in the same form as the
        // listener strings.
        return main == null ? "-" : main.getName() + "/" + (sub == null ? null : sub.getName());
    }
}
