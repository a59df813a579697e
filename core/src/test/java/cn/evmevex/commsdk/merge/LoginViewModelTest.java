/*
 * Tests the list of saved sessions that the login screens read from UserSessionManager. Each test
 * initializes the SDK first. Accounts are then registered through TestHost.login, which also logs
 * them in. The order of the stored sessions is compared by account name.
 */
package cn.evmevex.commsdk.merge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.evmevex.commsdk.merge.user.UserSession;
import cn.evmevex.commsdk.merge.user.UserSessionManager;
import cn.evmevex.commsdk.testkit.TestHost;

/** The saved sessions the login screens list (the logins themselves: the platform's screen tests). */
@RunWith(RobolectricTestRunner.class)
public class LoginViewModelTest {

    private Activity activity;
    /**
     * The model's own callback is not inspected; each call's answer goes to the Answers passed
     * with it.
     */
    private final LoginViewModel model = new LoginViewModel(new TestHost.Answers());
    private final UserSessionManager sessions = UserSessionManager.getInstance();

    @Before
    public void setUp() {
        activity = TestHost.activity();
        TestHost.initialize(TestHost.bridge(), activity);
    }

    @Test
    public void sessionsKeepTheThreeMostRecentFirst() {
        // No session exists before the first login in this test.
        assertNull(sessions.getLocalSession());
        assertTrue(sessions.getLocalSessionLimit3().isEmpty());
        String first = TestHost.login(activity);
        String second = TestHost.login(activity);
        String third = TestHost.login(activity);
        String fourth = TestHost.login(activity);
        // After four registrations, the limited list keeps only the three newest, newest first;
        // the first account is left out.
        assertEquals(list(fourth, third, second), names(sessions.getLocalSessionLimit3()));

        TestHost.Answers again = new TestHost.Answers();
        // Logging the first account in again moves it to the front. The full list still holds all
        // four sessions.
        model.accountLogin(activity, first, "secret123", "", again);
        assertEquals(1, again.await("login " + first));
        assertEquals(list(first, fourth, third, second), names(sessions.getLocalSession()));
    }

    private static List<String> list(String... names) {
        List<String> list = new ArrayList<>();
        for (String name : names) {
            list.add(name);
        }
        return list;
    }

    private static List<String> names(List<UserSession> sessions) {
        List<String> names = new ArrayList<>();
        for (UserSession session : sessions) {
            names.add(session.uname);
        }
        return names;
    }
}
