/*
 * Runs the login flow in one activity. onCreate sets up the window and layout, then picks the
 * first screen from whether a last session is stored locally and from two flags on
 * HnyyFeatureImpl.initBean. Screen changes in this class go through switchFragment(tag, bundle):
 * the base class handles the tag first, then the matching fragment is built once, kept in a field,
 * and passed to the base class's three-argument switchFragment. On confirm, the switch-account
 * dialog finishes the activity and passes control to the real-name check.
 */
package cn.evmevex.commsdk.impl.merge.platform.hnyy;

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
import cn.evmevex.commsdk.impl.merge.platform.hnyy.dialog.AutoLoginDialog.SwitchAccountDialog;
import cn.evmevex.commsdk.impl.merge.platform.hnyy.dialog.AutoLoginDialog.SwitchAccountDialogListener;
import cn.evmevex.commsdk.impl.merge.platform.hnyy.fragment.AccountLoginFragment;
import cn.evmevex.commsdk.impl.merge.platform.hnyy.fragment.AccountRegisterFragment;
import cn.evmevex.commsdk.impl.merge.platform.hnyy.fragment.PhoneLoginFragment;
import cn.evmevex.commsdk.impl.merge.platform.hnyy.fragment.PhoneSetPasswordFragment;
import cn.evmevex.commsdk.impl.merge.platform.hnyy.fragment.RetrievePwdFragment;
import cn.evmevex.commsdk.impl.merge.platform.hnyy.fragment.SwitchAccountLoginFragment;
import cn.evmevex.commsdk.impl.merge.platform.hnyy.impl.HnyyFeatureImpl;
import cn.evmevex.commsdk.merge.user.UserSessionManager;
import cn.evmevex.support.AndroidBug5497Workaround;
import cn.evmevex.support.AppUtils;

/**
 * Login screen. It picks its first fragment from the saved session and the agreement flags.
 */
public class HNYYLoginActivity extends BaseLoginActivity {

    /**
     * Each fragment field stays null until its tag is first switched to. After that, the same
     * instance is reused for the life of this activity.
     */
    private PhoneLoginFragment phoneLoginFragment;
    private AccountLoginFragment accountLoginFragment;
    private AccountRegisterFragment registerFragment;
    private SwitchAccountLoginFragment switchAccountFragment;
    private RetrievePwdFragment retrievePwdFragment;
    private PhoneSetPasswordFragment phoneLoginSetPwdFragment;

    public static void start(final Activity activity, final ICallback callback) {
        // The intent names this class explicitly, and the given activity is both its Context and
        // the caller of startActivity.
        Intent intent = new Intent(activity, HNYYLoginActivity.class);
        // Starts the login screen in a new task when needed.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }


    /**
     * Landscape pans for the keyboard, set before the layout is inflated. Portrait applies
     * AndroidBug5497Workaround after setContentView.
     */
    private void initContentView(Context context) {
        if (AppUtils.isLandscape(context)) {
            // ADJUST_PAN moves the whole window so the focused field stays visible, instead of
            // resizing the layout. It only counts as the initial mode because it is set before the
            // layout exists.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        setContentView(ResourceUtil.getLayoutId(this, "hnyy_login"));
        if (!AppUtils.isLandscape(context)) {
            AndroidBug5497Workaround.assistActivity(this);
        }
    }

    /**
     * Confirm closes this screen and starts the real-name check. Either switch action opens the
     * switch-account fragment.
     */
    private void showSwitchAccountDialog(final Activity activity) {
        // The dialog gets the shared static loginViewModel from HnyyFeatureImpl, not a model owned
        // by this activity.
        SwitchAccountDialog dialog = new SwitchAccountDialog(activity, HnyyFeatureImpl.loginViewModel);
        dialog.setCancelListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // This literal equals LoginFragmentTags.switchAccountFragmentTag.
                switchFragment("UserSwitchAccountLoginFragment", null);
            }
        }).setListener(new SwitchAccountDialogListener() {
            @Override
            public void onSuccess() {
                // The guard keeps a second confirm from finishing again and repeating the
                // real-name check.
                if (!HNYYLoginActivity.this.isFinishing()) {
                    finish();
                    // finish() only schedules the close, so this call still runs. It uses the
                    // activity passed into this method, which is this activity when called from
                    // onCreate.
                    HnyyFeatureImpl.getInstance(activity).verifyRealNameAndStart();
                }
            }

            @Override
            public void onFailure() {
                // A failed confirm lands on the same fragment as the cancel button, but the dialog
                // is not dismissed here.
                switchFragment("UserSwitchAccountLoginFragment", null);
            }
        });
        dialog.create().show();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On Android P and later, the layout extends under the status bar and into the cutout on
        // short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final Window window = this.getWindow();
            // LAYOUT_STABLE keeps the reported insets the same while LAYOUT_FULLSCREEN lets
            // content draw behind the status bar.
            window.getDecorView()
                  .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            // This flag lets the window paint the system bar backgrounds itself.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            WindowManager.LayoutParams lp = this.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            // Changing the fields of lp does nothing on its own. setAttributes is what applies the
            // new cutout mode to the window.
            this.getWindow().setAttributes(lp);
        }
        // Must run before any switchFragment call, because the base class adds fragments to this
        // container.
        containerId = ResourceUtil.getId(this, "hnyy_login_container");
        initContentView(this);

        // With a saved session, the screen shows either the switch-account fragment or the dialog.
        // Without one, it opens phone login or register depending on isShowPhoneRegFrist.
        if (UserSessionManager.getInstance().getLocalLastSession() != null) {
            // When isSwitchAccount is false, no fragment is added here. The container stays empty
            // behind the dialog until cancel or failure switches to the switch-account fragment.
            if (HnyyFeatureImpl.initBean.isSwitchAccount) {
                switchFragment(LoginFragmentTags.switchAccountFragmentTag, null);
            } else {
                showSwitchAccountDialog(this);
            }
        } else {
            if (HnyyFeatureImpl.initBean.isShowPhoneRegFrist) {
                switchFragment(LoginFragmentTags.phoneLoginFragmentTag, null);
            } else {
                switchFragment(LoginFragmentTags.registerFragmentTag, null);
            }
        }
    }

    @Override
    public void switchFragment(String tag, Bundle bundle) {
        // The base class sees every tag first, including tags that match no case below.
        super.switchFragment(tag, bundle);
        // A switch on a String throws NullPointerException for a null tag. A tag that matches no
        // case builds no fragment and falls out silently.
        switch (tag) {
            case LoginFragmentTags.phoneLoginFragmentTag:
                // For example, a first switch to the phone login tag creates the fragment. A later
                // switch with a new bundle passes that same instance again with the new bundle.
                if (phoneLoginFragment == null) {
                    phoneLoginFragment = new PhoneLoginFragment();
                }
                switchFragment(phoneLoginFragment, tag, bundle);
                break;
            case LoginFragmentTags.registerFragmentTag:
                if (registerFragment == null) {
                    registerFragment = new AccountRegisterFragment();
                }
                switchFragment(registerFragment, tag, bundle);
                break;
            case LoginFragmentTags.retrievePwdFragmentTag:
                if (retrievePwdFragment == null) {
                    retrievePwdFragment = new RetrievePwdFragment();
                }
                switchFragment(retrievePwdFragment, tag, bundle);
                break;
            case LoginFragmentTags.accountLoginFragmentTag:
                if (accountLoginFragment == null) {
                    accountLoginFragment = new AccountLoginFragment();
                }
                switchFragment(accountLoginFragment, tag, bundle);
                break;
            case LoginFragmentTags.phoneLoginSetPwdFragmentTag:
                if (phoneLoginSetPwdFragment == null) {
                    phoneLoginSetPwdFragment = new PhoneSetPasswordFragment();
                }
                switchFragment(phoneLoginSetPwdFragment, tag, bundle);
                break;
            // Both dialog paths reach this case through the literal tag string, so that literal
            // and this constant must stay equal for those paths to show a fragment.
            case LoginFragmentTags.switchAccountFragmentTag:
                if (switchAccountFragment == null) {
                    switchAccountFragment = new SwitchAccountLoginFragment();
                }
                switchFragment(switchAccountFragment, tag, bundle);
                break;
        }
    }
}
