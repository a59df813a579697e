/*
 * Shows the SDK login screen as a single activity that swaps page fragments. onCreate first
 * prepares the window for cutout displays, then loads the layout and container id by resource
 * name. It then opens a first page: with a saved session it opens the switch-account page or an
 * auto-login dialog; with no session it opens phone login or account registration. The tag-based
 * switchFragment lazily creates one fragment per page and passes it to the base class, which keeps
 * the page stack and does the hide and show. On auto-login success the activity finishes and
 * reports success to SdkPlatformImpl; on failure, or when the dialog's button is pressed, it moves
 * to the switch-account page.
 */
package cn.evmevex.commsdk.merge.platform.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.evmevex.commsdk.base.internal.ICallback;
import cn.evmevex.commsdk.core.utils.ResourceUtil;
import cn.evmevex.commsdk.merge.platform.view.dialog.AutoLoginDialog;
import cn.evmevex.commsdk.merge.platform.view.fragment.UserAccountLoginFragment;
import cn.evmevex.commsdk.merge.platform.view.fragment.UserPhoneLoginFragment;
import cn.evmevex.commsdk.merge.platform.view.fragment.UserPhoneLoginSetpwdFragment;
import cn.evmevex.commsdk.merge.platform.view.fragment.UserPhoneRegisterWithPasswordFragment;
import cn.evmevex.commsdk.merge.platform.view.fragment.UserRegisterFragment;
import cn.evmevex.commsdk.merge.platform.view.fragment.UserRetrievePwdFragment;
import cn.evmevex.commsdk.merge.platform.view.fragment.UserSwitchAccountLoginFragment;
import cn.evmevex.commsdk.merge.platform.view.impl.SdkPlatformImpl;
import cn.evmevex.commsdk.merge.user.UserSessionManager;
import cn.evmevex.support.AndroidBug5497Workaround;
import cn.evmevex.support.AppUtils;

public class YYXXLoginActivity extends BaseLoginActivity {


    private UserAccountLoginFragment userAccountLoginFragment;
    private UserPhoneLoginFragment userPhoneLoginFragment;
    private UserPhoneRegisterWithPasswordFragment userPhoneRegisterWithPasswordFragment;
    private UserPhoneLoginSetpwdFragment userPhoneLoginSetpwdFragment;

    private UserRegisterFragment userRegisterFragment;
    private UserRetrievePwdFragment userRetrievePwdFragment;
    private UserSwitchAccountLoginFragment userSwitchAccountLoginFragment;

    public static void start(Activity activity, final ICallback iCallback) {
        // setFlags replaces any other intent flags with FLAG_ACTIVITY_NEW_TASK alone.
        activity.startActivity(new Intent(activity, YYXXLoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private void initView(Context context) {
        // Exactly one of the two orientation branches applies. The landscape input mode is set
        // before the layout is inflated, and the portrait workaround runs only after
        // setContentView.
        if (AppUtils.isLandscape(context)) {
            //横屏方式，设置软件盘覆盖，不挤压页面
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        // The layout is found by name at run time through ResourceUtil, not through a compiled
        // resource constant.
        setContentView(ResourceUtil.getLayoutId(this, "yyxx_ui_login"));
        if (!AppUtils.isLandscape(context)) { //竖屏方式，挤压页面
            AndroidBug5497Workaround.assistActivity(this);
        }
    }

    private void autoLogin(final Activity activity) {
        // The dialog reads the static loginViewModel shared through SdkPlatformImpl.
        AutoLoginDialog.Builder builder = new AutoLoginDialog.Builder(activity, SdkPlatformImpl.loginViewModel
        );
        builder.setPositiveButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // The dialog is dismissed first, so the switch-account page appears with no dialog
                // covering it.
                dialogInterface.dismiss();
                switchFragment(LoginFragmentTag.PAGE_SWITCH_ACCOUNT_LOGIN, null);
            }

        }).setCloseDialogCallback(new AutoLoginDialog.CloseDialogCallback() {

            @Override
            public void onLoginSuccess() {
                // The isFinishing guard stops a second success callback from finishing again or
                // reporting success twice. finish runs before the platform is told of the success.
                if (!isFinishing()) {
                    finish();
                    SdkPlatformImpl.getInstance(activity).loginSuccess();
                }
            }

            @Override
            public void onLoginFail() {
                // A failed auto-login falls back to the same switch-account page that the positive
                // button opens.
                switchFragment(LoginFragmentTag.PAGE_SWITCH_ACCOUNT_LOGIN, null);
            }
        });
        builder.Create().show();
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //全屏适配方案
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Window window = getWindow();
            View decor = window.getDecorView();
            int visibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decor.setSystemUiVisibility(visibility);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // 允许覆盖到刘海区，关键代码
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        //全屏适配方案

        containerId = ResourceUtil.getId(this, "yyxx_ui_login_container");
        // containerId is assigned just above, before any of the switchFragment calls below add a
        // fragment to it.
        initView(this);

        // How the first page is picked: with a saved last session, isSwitchAccount opens the
        // switch-account page, and otherwise auto-login is tried in a dialog. With no session,
        // isShowPhoneRegFrist picks phone login over account registration.
        if (UserSessionManager.getInstance().getLocalLastSession() != null) {
            if (SdkPlatformImpl.initConfig.isSwitchAccount) {
                switchFragment(LoginFragmentTag.PAGE_SWITCH_ACCOUNT_LOGIN, null);
            } else {
                autoLogin(this);
            }
        } else {
            if (SdkPlatformImpl.initConfig.isShowPhoneRegFrist) {
                switchFragment(LoginFragmentTag.PAGE_PHONE_LOGIN, null);
            } else {
                switchFragment(LoginFragmentTag.PAGE_ACCOUNT_REGISTER, null);
            }
        }
    }


    @Override
    public void switchFragment(String tag, Bundle bundle) {
        // The base version has an empty body, so this call changes nothing; the real switching is
        // done by the three-argument overload in each case below.
        super.switchFragment(tag, bundle);
        // String cases are matched with equals. A null tag throws NullPointerException, and a tag
        // that matches no case leaves the screen unchanged.
        switch (tag) {

            case LoginFragmentTag.PAGE_ACCOUNT_LOGIN:
                // Each page fragment is created once and cached in its field. Later switches pass
                // the same instance, which the base method finds by tag and shows again instead of
                // adding it.
                if (null == userAccountLoginFragment) {
                    userAccountLoginFragment = new UserAccountLoginFragment();
                }
                switchFragment(userAccountLoginFragment, tag, bundle);
                break;

            case LoginFragmentTag.PAGE_PHONE_LOGIN:
                if (null == userPhoneLoginFragment) {
                    userPhoneLoginFragment = new UserPhoneLoginFragment();
                }
                switchFragment(userPhoneLoginFragment, tag, bundle);
                break;
            case LoginFragmentTag.PAGE_POHONE_SET_PASSWORD:
                if (null == userPhoneLoginSetpwdFragment) {
                    userPhoneLoginSetpwdFragment = new UserPhoneLoginSetpwdFragment();
                }
                switchFragment(userPhoneLoginSetpwdFragment, tag, bundle);
                break;
            case LoginFragmentTag.PAGE_PHONE_REGISTER_WITH_PASSWORD:
                if (null == userPhoneRegisterWithPasswordFragment) {
                    userPhoneRegisterWithPasswordFragment = new UserPhoneRegisterWithPasswordFragment();
                }
                switchFragment(userPhoneRegisterWithPasswordFragment, tag, bundle);
                break;
            case LoginFragmentTag.PAGE_ACCOUNT_REGISTER:
                if (null == userRegisterFragment) {
                    userRegisterFragment = new UserRegisterFragment();
                }
                switchFragment(userRegisterFragment, tag, bundle);
                break;
            case LoginFragmentTag.PAGE_RETRIEVE_PASSWORD:
                if (null == userRetrievePwdFragment) {
                    userRetrievePwdFragment = new UserRetrievePwdFragment();
                }
                switchFragment(userRetrievePwdFragment, tag, bundle);
                break;
            // Both autoLogin dialog callbacks and the session branch in onCreate reach this case.
            case LoginFragmentTag.PAGE_SWITCH_ACCOUNT_LOGIN:
                if (null == userSwitchAccountLoginFragment) {
                    userSwitchAccountLoginFragment = new UserSwitchAccountLoginFragment();
                }
                switchFragment(userSwitchAccountLoginFragment, tag, bundle);
                break;

        }
    }
}
