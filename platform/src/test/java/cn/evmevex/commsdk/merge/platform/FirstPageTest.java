package cn.evmevex.commsdk.merge.platform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.evmevex.commsdk.merge.platform.view.YYXXLoginActivity;
import cn.evmevex.commsdk.merge.platform.view.fragment.UserPhoneLoginFragment;
import cn.evmevex.commsdk.merge.platform.view.fragment.UserRegisterFragment;

/**
 * Which page the login screen opens with when no account is saved (a saved one: AutoLoginTest,
 * and after a logout SwitchAccountTest).
 */
@RunWith(RobolectricTestRunner.class)
public class FirstPageTest {

    @Test
    public void withNoSavedAccountPhoneLoginComesFirstAsTheServerAsks() {
        YYXXLoginActivity screen = new Game().openLogin();
        Game.on(screen, UserPhoneLoginFragment.class);
    }

    @Test
    public void withNoSavedAccountAndPhoneFirstOffAccountRegisterComesFirst() {
        YYXXLoginActivity screen = new Game("isShowPhoneRegFrist", false).openLogin();
        Game.on(screen, UserRegisterFragment.class);
    }
}
