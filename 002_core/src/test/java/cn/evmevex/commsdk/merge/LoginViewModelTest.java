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

import cn.evmevex.commsdk.base.internal.PhoneLoginCallBack;
import cn.evmevex.commsdk.core.entity.SdkLoginInfo;
import cn.evmevex.commsdk.merge.user.UserSession;
import cn.evmevex.commsdk.merge.user.UserSessionManager;
import cn.evmevex.commsdk.testkit.TestHost;

/** Issue 6: the login layer the login screens and channels call, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class LoginViewModelTest {

    private Activity activity;
    private final LoginViewModel model = new LoginViewModel(new TestHost.Answers());
    private final UserSessionManager sessions = UserSessionManager.getInstance();
    private final SdkLoginInfo login = SdkLoginInfo.getInstance();

    @Before
    public void setUp() {
        activity = TestHost.activity();
        TestHost.initialize(TestHost.bridge(), activity);
    }

    @Test
    public void registeringLogsTheAccountInAndSavesItAsTheLastSession() {
        assertNull(sessions.getLocalLastSession());
        String uname = TestHost.login(activity);

        assertEquals(uname, login.uname);
        assertTrue(login.token.matches("[0-9a-f]{32}") && login.rn_si.matches("[0-9a-f]{16}"));
        assertTrue(login.channel_uid.matches("\\d+") && !login.login_token.isEmpty());
        UserSession last = sessions.getLocalLastSession();
        assertEquals(uname, last.uname);
        assertEquals("secret123", last.password);
        assertEquals(login.login_token, last.login_token);
    }

    @Test
    public void anAccountLogsInWithItsPasswordOrItsSavedTokenButNotAWrongPassword() {
        String uname = TestHost.login(activity);
        String loginToken = login.login_token;

        assertEquals(-1, call(a -> model.accountLogin(activity, uname, "wrong-pass", "", a)));
        assertEquals(1, call(a -> model.accountLogin(activity, uname, "secret123", "", a)));
        assertEquals(1, call(a -> model.accountLogin(activity, "", "", loginToken, a)));
        assertEquals(uname, login.uname);
    }

    @Test
    public void sessionsKeepTheThreeMostRecentFirstAndCanBeRemoved() {
        assertNull(sessions.getLocalSession());
        assertTrue(sessions.getLocalSessionLimit3().isEmpty());
        String first = TestHost.login(activity);
        String second = TestHost.login(activity);
        String third = TestHost.login(activity);
        String fourth = TestHost.login(activity);
        assertEquals(list(fourth, third, second), names(sessions.getLocalSessionLimit3()));

        assertEquals(1, call(a -> model.accountLogin(activity, first, "secret123", "", a)));
        assertEquals(list(first, fourth, third, second), names(sessions.getLocalSession()));
        sessions.removeSession(fourth);
        assertEquals(list(first, third, second), names(sessions.getLocalSessionLimit3()));
    }

    @Test
    public void smsLoginTellsANewNumberFromAKnownOneAndAWrongCode() {
        String phone = phone();
        String code = captcha(phone, "register");
        assertEquals("failed: wrong verification code", smsLogin(phone, code + "0"));
        assertEquals("new", smsLogin(phone, code));

        assertEquals(1, call(a -> model.setPassword(activity, phone, "phonepass1", code, a)));
        assertEquals(phone, login.uname);
        assertEquals("phonepass1", sessions.getLocalLastSession().password);

        assertEquals("known", smsLogin(phone, captcha(phone, "register")));
        assertEquals(phone, login.uname);
        assertEquals(phone, sessions.getLocalLastSession().uname);
    }

    @Test
    public void resetPasswordReplacesThePasswordOfANumber() {
        String phone = phone();
        smsLogin(phone, captcha(phone, "register"));
        String code = TestHost.server().smsCode(phone);
        assertEquals(1, call(a -> model.setPassword(activity, phone, "phonepass1", code, a)));

        String reset = captcha(phone, "modify_pwd");
        assertEquals(1, call(a -> model.resetPassword(activity, phone, "phonepass2", reset, a)));
        assertEquals(-1, call(a -> model.accountLogin(activity, phone, "phonepass1", "", a)));
        assertEquals(1, call(a -> model.accountLogin(activity, phone, "phonepass2", "", a)));
    }

    private interface Call {
        void run(TestHost.Answers answers);
    }

    private static int call(Call call) {
        TestHost.Answers answers = new TestHost.Answers();
        call.run(answers);
        return answers.await("login layer answer");
    }

    private String captcha(String phone, String action) {
        assertEquals(1, call(a -> LoginViewModel.getPhoneCaptcha(activity, phone, action, a)));
        return TestHost.server().smsCode(phone);
    }

    /** phoneLoginWithSms's outcome: "known", "new" or "failed: msg". */
    private String smsLogin(String phone, String code) {
        final List<String> outcome = new ArrayList<>();
        LoginViewModel.phoneLoginWithSms(activity, phone, code, new PhoneLoginCallBack() {
            @Override
            public void onPhoneLoginSuccess(String msg) {
                outcome.add("known");
            }

            @Override
            public void onPhoneLoginFailed(String msg) {
                outcome.add("failed: " + msg);
            }

            @Override
            public void onPhoneNewLogin() {
                outcome.add("new");
            }
        });
        TestHost.await("sms login", () -> !outcome.isEmpty());
        return outcome.get(0);
    }

    private static String phone() {
        return "139" + String.format("%08d", System.nanoTime() % 100000000L);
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
