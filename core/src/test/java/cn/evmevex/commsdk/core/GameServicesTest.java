/*
 * Tests three extra SdkBridge services against the stub server: a runtime permission request, the
 * exit-view check and game event reporting. Each test gets a fresh bridge from TestHost.bridge(),
 * which resets the Volley queue and the server's game set-up. The activity comes from
 * TestHost.activity(). Answers records every callback so the codes and messages can be compared in
 * order.
 */
package cn.evmevex.commsdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.evmevex.commsdk.core.utils.MMKVUtils;
import cn.evmevex.commsdk.testkit.TestHost;

/** Job 7: extra permissions, game events and the exit view. */
@RunWith(RobolectricTestRunner.class)
public class GameServicesTest {

    private final SdkBridge bridge = TestHost.bridge();
    private final Activity activity = TestHost.activity();
    private final TestHost.Answers answers = new TestHost.Answers();

    @Test
    public void requestPermissionAnswersZeroForTheGrantedAndMinusOneForTheDenied() {
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        bridge.requestPermission(activity, Arrays.asList(asked), answers);
        // The SDK's permission fragment is answered with one grant and one denial. The callback is
        // then expected once per permission, in the order asked.
        TestHost.answerPermissions(activity, asked, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);

        // A granted permission answers 0 and a denied one answers -1. Each message is a JSON
        // object that lists only that one permission.
        assertEquals(Arrays.asList(0, -1), answers.codes);
        assertEquals("{\"permissions\":[\"android.permission.CAMERA\"]}", answers.msgs.get(0));
        assertEquals("{\"permissions\":[\"android.permission.RECORD_AUDIO\"]}", answers.msgs.get(1));
    }

    @Test
    public void withoutAChannelThereIsNoExitView() {
        // The bridge is built with the server's game set-up at its defaults, and in that state the
        // SDK reports no exit view.
        assertFalse(bridge.hasExitView(activity));
    }

    @Test
    public void aGameEventReachesTheRecorderUnderItsOwnNameOnce() throws Exception {
        // Counting the server's events first lets the test compare only the events this test
        // caused.
        int before = TestHost.server().events().size();
        bridge.reportGameEvent(activity, "game_tutorial_done", new JSONObject().put("step", 3));
        // Waits until the point store marks the event. That way the first report is known to be
        // recorded before the same name is sent again.
        awaitMarked("game_tutorial_done");
        // A second report under the same name with step 4. The asserts below expect it never to
        // reach the server, and expect step 3 to be the value kept.
        bridge.reportGameEvent(activity, "game_tutorial_done", new JSONObject().put("step", 4));
        // Null data is accepted. Waiting on this later name also gives the step-4 report time to
        // show up if it were sent.
        bridge.reportGameEvent(activity, "game_first_battle", null);
        awaitMarked("game_first_battle");

        List<JSONObject> events = TestHost.server().events();
        List<String> names = new ArrayList<>();
        for (JSONObject event : events.subList(before, events.size())) {
            names.add(event.getString("pn"));
        }
        assertEquals(Arrays.asList("game_tutorial_done", "game_first_battle"), names);
        assertEquals(3, events.get(before).getJSONObject("pv").getInt("step"));
    }

    private static void awaitMarked(String point) {
        // Polls the boolean that MMKVUtils.pointKV keeps under the event name, defaulting to
        // false, while the main looper runs.
        TestHost.await(point + " recorded", () -> MMKVUtils.pointKV.getBoolean(point, false));
    }
}
