/*
 * Signs a user in with a phone number and an SMS code. The get-code button asks
 * LoginViewModel.getPhoneCaptcha for a "register" code; on success the button is disabled under a
 * 60-second CountDownTimer that rewrites its label each second. The login button ignores repeat
 * taps within 2 seconds and checks the number, the code and the agreement box before calling
 * LoginViewModel.phoneLoginWithSms. Its callback closes the activity on success, shows the error
 * on failure, or for a new number opens the set-password page with the entered number and code.
 * Other views open the agreements in a web dialog or switch pages through loginImpl.
 */
package cn.evmevex.commsdk.merge.platform.view.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.evmevex.commsdk.base.internal.ICallback;
import cn.evmevex.commsdk.base.internal.PhoneLoginCallBack;
import cn.evmevex.commsdk.core.utils.ResourceUtil;
import cn.evmevex.commsdk.merge.LoginViewModel;
import cn.evmevex.commsdk.merge.platform.view.LoginFragmentTag;
import cn.evmevex.commsdk.merge.platform.view.dialog.WvPageListDialog;
import cn.evmevex.commsdk.merge.platform.view.fragment.widget.TosUtil;
import cn.evmevex.commsdk.merge.platform.view.impl.SdkPlatformImpl;

public class UserPhoneLoginFragment extends BaseFragment {
    private EditText et_user_phone, et_user_code;
    private CheckBox cb_register;
    private TextView tv_tip, tv_private_policy;
    private Button btn_get_code, btn_account_login, btn_guest_register, btn_reg_compete;
    /**
     * The current countdown; it is replaced on each successful code request and cancelled in
     * onDestroy.
     */
    private CodeVerifyTimeCount codeVerifyTimeCount;
    /**
     * Same 2-second guard against repeat login taps as on the account page; the starting 0 lets
     * the first tap through.
     */
    private long clickLoginTime = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtil.getLayoutId(
                getActivity(), "yyxx_ui_phone_login"), container, false);
        view.setClickable(true);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // super runs first, so loginImpl and the service button are set before this page's own
        // views.
        super.onViewCreated(view, savedInstanceState);
        et_user_phone = view.findViewById(ResourceUtil.getId(getActivity(), "et_user_phone"));
        et_user_code = view.findViewById(ResourceUtil.getId(getActivity(), "et_user_code"));
        cb_register = view.findViewById(ResourceUtil.getId(getActivity(), "cb_register"));
        tv_tip = view.findViewById(ResourceUtil.getId(getActivity(), "tv_tip"));
        tv_tip.setOnClickListener(this);
        tv_private_policy = view.findViewById(ResourceUtil.getId(getActivity(), "tv_private_policy"));
        tv_private_policy.setOnClickListener(this);
        btn_get_code = view.findViewById(ResourceUtil.getId(getActivity(), "btn_get_code"));
        btn_get_code.setOnClickListener(this);
        btn_account_login = view.findViewById(ResourceUtil.getId(getActivity(), "btn_account_login"));
        btn_account_login.setOnClickListener(this);
        btn_guest_register = view.findViewById(ResourceUtil.getId(getActivity(), "btn_guest_register"));
        btn_guest_register.setOnClickListener(this);
        btn_reg_compete = view.findViewById(ResourceUtil.getId(getActivity(), "btn_reg_compete"));
        btn_reg_compete.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == ResourceUtil.getId(getActivity(), "tv_tip")) {
            // Opens the user agreement address from initConfig in a WvPageListDialog with the base
            // dialog style; the next branch does the same for agreement_privacy.
            WvPageListDialog dialog = new WvPageListDialog(getActivity(), ResourceUtil.getStyleId(getActivity(),"yyxx_ui_base_dialog"), SdkPlatformImpl.initConfig.agreement_user);
            dialog.show();
        } else if (view.getId() == ResourceUtil.getId(getActivity(), "tv_private_policy")) {
            WvPageListDialog dialog = new WvPageListDialog(getActivity(), ResourceUtil.getStyleId(getActivity(),"yyxx_ui_base_dialog"), SdkPlatformImpl.initConfig.agreement_privacy);
            dialog.show();
        } else if (view.getId() == ResourceUtil.getId(getActivity(), "btn_reg_compete")) {
            if (System.currentTimeMillis() - clickLoginTime < 2000) {
                return;
            }
            clickLoginTime = System.currentTimeMillis();
            phoneLoginWithSms(getActivity());
        } else if (view.getId() == ResourceUtil.getId(getActivity(), "btn_get_code")) {
            String account = et_user_phone.getText().toString();
            // A number needs at least 10 characters: "1381234567" (10) passes, while "138123456"
            // (9) gets the wrong-phone toast and sends no request.
            if (account.length() < 10) {
                new TosUtil(getActivity(), TosUtil.TOAST_ERROR, getString(ResourceUtil.getStringId(getActivity(), "yyxx_ui_pls_input_right_phone"))).show();
                return;
            }
            getPhoneCaptcha(getActivity(), account, "register");
        } else if (view.getId() == ResourceUtil.getId(getActivity(), "btn_account_login")) {
            super.loginImpl.switchFragment(LoginFragmentTag.PAGE_ACCOUNT_LOGIN, null);
        } else if (view.getId() == ResourceUtil.getId(getActivity(), "btn_guest_register")) {
            // isHideAccountRegister chooses phone registration with a password instead of account
            // registration.
            if (SdkPlatformImpl.initConfig.isHideAccountRegister)
                super.loginImpl.switchFragment(LoginFragmentTag.PAGE_PHONE_REGISTER_WITH_PASSWORD, null);
            else
                super.loginImpl.switchFragment(LoginFragmentTag.PAGE_ACCOUNT_REGISTER, null);
        }
    }

    //登录函数
    private void phoneLoginWithSms(Activity activity) {
        String code = et_user_code.getText().toString();
        String account = et_user_phone.getText().toString();
        // Checks stop at the first failure: a number under 10 characters, a code under 4, then an
        // unchecked agreement box. An empty string already fails the length test.
        if (account.length() < 10 || TextUtils.isEmpty(account)) {
            new TosUtil(getActivity(), TosUtil.TOAST_ERROR, getString(ResourceUtil.getStringId(getActivity(), "yyxx_ui_pls_input_right_phone"))).show();
            return;
        }
        if (code.length() < 4 || TextUtils.isEmpty(code)) {
            new TosUtil(getActivity(), TosUtil.TOAST_ERROR, getString(ResourceUtil.getStringId(getActivity(), "yyxx_ui_pls_input_right_code"))).show();
            return;
        }
        if (!cb_register.isChecked()) {
            new TosUtil(getActivity(), TosUtil.TOAST_ERROR,getString(ResourceUtil.getStringId(getActivity(), "yyxx_ui_pls_checked_reg_tip"))).show();
            return;
        }
        // The callbacks use the activity parameter captured here, so finish and loginSuccess act
        // on the activity that started the request.
        LoginViewModel.phoneLoginWithSms(getActivity(), account, code, new PhoneLoginCallBack() {
            @Override
            public void onPhoneLoginSuccess(String resultDesc) {
                //登陆成功，关闭页面
                if (!activity.isFinishing()) {
                    activity.finish();
                    SdkPlatformImpl.getInstance(activity).loginSuccess();
                }
            }

            @Override
            public void onPhoneLoginFailed(String resultDesc) {
                //登陆失败
                new TosUtil(activity, TosUtil.TOAST_ERROR, resultDesc).show();
            }

            @Override
            public void onPhoneNewLogin() {
                //新号登录需要设置密码
                Bundle bundle = new Bundle();
                // The number and code as entered at tap time are handed on to the set-password
                // page in the bundle.
                bundle.putString("account", account);
                bundle.putString("code", code);
                loginImpl.switchFragment(LoginFragmentTag.PAGE_POHONE_SET_PASSWORD, bundle);
            }
        });

    }

    /**
     * An inner class, so the timer can reach the enclosing fragment's btn_get_code and
     * getActivity.
     */
    class CodeVerifyTimeCount extends CountDownTimer {

        public CodeVerifyTimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // Re-enables the button and restores its label, so another code can be requested.
            btn_get_code.setEnabled(true);
            btn_get_code.setText(ResourceUtil.getStringId(getActivity(), "yyxx_ui_get_phone_code"));
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Integer division drops the fraction: 59,400 ms left shows "59s".
            btn_get_code.setText(millisUntilFinished / 1000 + "s");
        }
    }

    //获取验证码函数
    private void getPhoneCaptcha(Activity activity, String phone, String type) {
        LoginViewModel.getPhoneCaptcha(activity, phone, type, new ICallback() {
            @Override
            public void onResult(int code, String message) {
                // The reply can arrive after the fragment has left its activity; in that case
                // nothing is shown.
                if (getActivity() == null) {
                    return;
                }
                if (code == 1) {
                    getCodeSuccess();
                } else {
                    new TosUtil(getActivity(), TosUtil.TOAST_ERROR, message).show();
                }
            }
        });
    }

    private void getCodeSuccess() {
        // Disables the button and shows "60s" at once, before the first tick updates the label.
        btn_get_code.setEnabled(false);
        btn_get_code.setText("60s");
        // 60000 ms in 1000 ms steps gives one tick per second. A timer of an earlier request is
        // cancelled, so only one runs at a time.
        if (codeVerifyTimeCount != null) {
            codeVerifyTimeCount.cancel();
        }
        codeVerifyTimeCount = new CodeVerifyTimeCount(60000, 1000);
        codeVerifyTimeCount.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks and the onFinish call, which would otherwise set text on
        // this fragment's button after it is destroyed.
        if (codeVerifyTimeCount != null)
            codeVerifyTimeCount.cancel();
    }
}
