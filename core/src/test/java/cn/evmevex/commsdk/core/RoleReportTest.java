/*
 * Tests uploadRoleInfo end to end. Each test initializes the SDK, logs in a fresh account, reports
 * roles and then reads the report_role_info requests the stub server received. Roles are told
 * apart by id, and successive reports by level, because storedRole keeps only the last matching
 * request. Data points are checked two ways: through the flags in MMKVUtils.pointKV, and by
 * counting the server's events recorded after setUp.
 */
package cn.evmevex.commsdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.evmevex.commsdk.base.entity.SdkRoleInfo;
import cn.evmevex.commsdk.core.entity.SdkLoginInfo;
import cn.evmevex.commsdk.core.utils.MMKVUtils;
import cn.evmevex.commsdk.core.utils.ResourceUtil;
import cn.evmevex.commsdk.testkit.TestHost;

/** Job 6: uploadRoleInfo, its checks, its data points and report_role_info. */
@RunWith(RobolectricTestRunner.class)
public class RoleReportTest {

    private final SdkBridge bridge = TestHost.bridge();
    private final Activity activity = TestHost.activity();
    /**
     * Index into the server's event list taken after initialization. events() counts only what a
     * test itself caused.
     */
    private int eventsBefore;

    @Before
    public void setUp() {
        // Each test starts from an initialized SDK. The event count is read after this, so
        // initialization's own events are excluded.
        TestHost.initialize(bridge, activity);
        eventsBefore = TestHost.server().events().size();
    }

    @Test
    public void aReportedRoleReachesTheServerWithItsPowerAndItsDataPointsOnce() throws Exception {
        String uname = TestHost.login(activity);
        bridge.uploadRoleInfo(activity, "createRole", role("r1", "10"));
        // Reports are asynchronous, so the test waits for a stored request with this level before
        // reading its fields.
        JSONObject stored = awaitRole(uname, "r1", "10");
        assertEquals("createRole", stored.getString("report_role_type"));
        assertEquals("12345", stored.getString("role_power"));
        assertEquals("2", stored.getString("vip_level"));

        // The levels 10, 11 and 12 mark each report. Because storedRole returns the latest match,
        // waiting on a level shows which report has arrived.
        bridge.uploadRoleInfo(activity, "enterGame", role("r1", "11"));
        awaitRole(uname, "r1", "11");
        awaitMarked("app_create_role");
        awaitMarked("app_enter_game");
        // createRole is reported a second time for the same role. Its request must still reach the
        // server.
        bridge.uploadRoleInfo(activity, "createRole", role("r1", "12"));
        awaitRole(uname, "r1", "12");
        // Idles 500 ms so that any duplicate event would have arrived. Each data point must still
        // be counted only once, although createRole was reported twice.
        TestHost.idleFor(500);
        assertEquals(1, events("app_create_role"));
        assertEquals(1, events("app_enter_game"));
    }

    @Test
    public void theChecksStopAReportWithAToastOrSilently() throws Exception {
        // With the login info reset, the report is stopped by the toast asking the player to log
        // in first.
        SdkLoginInfo.getInstance().reset();
        bridge.uploadRoleInfo(activity, "createRole", role("r-guest", "1"));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        String uname = TestHost.login(activity);
        SdkRoleInfo noPower = role("r-nopower", "1");
        // An empty role power is checked next. The toast count below shows that this check stops
        // the report without a toast.
        noPower.setRolePower("");
        bridge.uploadRoleInfo(activity, "createRole", noPower);
        SdkRoleInfo millis = role("r-millis", "1");
        // A 13-digit millisecond create time is rejected with the create-time format toast; role()
        // uses a 10-digit value.
        millis.setRoleCreateTime("1700000000000");
        bridge.uploadRoleInfo(activity, "createRole", millis);
        assertEquals(activity.getString(ResourceUtil.getStringId(activity, "yyxx_comm_ctime_format_error")),
                ShadowToast.getTextOfLatestToast());
        // Two toasts in all: the login prompt and the create-time error.
        assertEquals(2, ShadowToast.shownToastCount());
        bridge.uploadRoleInfo(activity, "roleUpgrade", role("r-upgrade", "2"));

        SdkRoleInfo noCharge = role("r-enter", "1");
        noCharge.setCharge("");
        // An empty charge on enterGame does not stop the report: the request carries role_charge
        // "0".
        bridge.uploadRoleInfo(activity, "enterGame", noCharge);
        assertEquals("0", awaitRole(uname, "r-enter", "1").getString("role_charge"));
        TestHost.idleFor(500);
        // None of the stopped reports, including the roleUpgrade one, ever reached the server.
        for (String roleId : new String[]{"r-nopower", "r-millis", "r-upgrade"}) {
            assertNull(roleId, storedRole(uname, roleId));
        }
        // Every createRole report in this test was stopped, so no app_create_role event was sent.
        assertEquals(0, events("app_create_role"));
    }

    /** A role as the example game fills it. */
    private static SdkRoleInfo role(String roleId, String level) {
        SdkRoleInfo role = new SdkRoleInfo();
        role.setRoleId(roleId);
        role.setRoleName("Hero");
        role.setRoleLevel(level);
        role.setGender("male");
        role.setServerId("1");
        role.setServerName("S1 Dawn");
        role.setHasGold("500");
        role.setVipLevel("2");
        role.setRoleCreateTime("1700000000");
        role.setRolePower("12345");
        role.setReincarnationCount("0");
        role.setCharge("0");
        return role;
    }

    private static JSONObject awaitRole(String uname, String roleId, String level) throws Exception {
        // Polls the server's requests until this role is stored at the wanted level, then returns
        // that request.
        TestHost.await("role " + roleId + " at level " + level, () -> {
            JSONObject role = storedRole(uname, roleId);
            return role != null && role.getString("role_level").equals(level);
        });
        return storedRole(uname, roleId);
    }

    /** The last report_role_info request the server got for this role of server 1, or null. */
    private static JSONObject storedRole(String uname, String roleId) {
        // Later matches overwrite earlier ones, so the most recent report for the role wins.
        JSONObject last = null;
        for (JSONObject q : TestHost.server().requests()) {
            if (q.optString("route_path").equals("report_role_info") && q.optString("uname").equals(uname)
                    && q.optString("server_id").equals("1") && q.optString("role_id").equals(roleId)) {
                last = q;
            }
        }
        return last;
    }

    private static void awaitMarked(String point) {
        TestHost.await(point + " recorded", () -> MMKVUtils.pointKV.getBoolean(point, false));
    }

    private int events(String point) throws JSONException {
        int n = 0;
        // Counts only the events after eventsBefore whose point name matches.
        for (JSONObject event : TestHost.server().events().subList(eventsBefore, TestHost.server().events().size())) {
            n += event.getString("pn").equals(point) ? 1 : 0;
        }
        return n;
    }
}
