/*
 * Handles login by phone number and SMS code. The get-code button checks the phone length,
 * requests a captcha of type "register", and on success runs a 60-second countdown with the button
 * disabled. The confirm button is throttled and checks the phone, the code and the agreement box
 * before calling phoneLoginWithSms. That call has three outcomes: success closes the activity and
 * starts real-name verification, failure shows a toast, and a new user moves to the set-password
 * fragment with the phone and code. Other clicks open agreement pages or switch fragments, and the
 * timer is cancelled when the fragment is destroyed.
 */
package cn.evmevex.commsdk.impl.merge.platform.hnyy.fragment;

import android.app.Activity;
import android.app.Dialog;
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
import cn.evmevex.commsdk.merge.platform.view.dialog.WvPageListDialog;
import cn.evmevex.commsdk.impl.merge.platform.hnyy.fragment.widget.StatusToast;
import cn.evmevex.commsdk.impl.merge.platform.hnyy.impl.HnyyFeatureImpl;

/**
 * 手机号码登录
 */
public class PhoneLoginFragment extends BaseLoginFragment {

    private EditText phoneEdit;
    private EditText codeEdit;
    private CheckBox agreeCheckBox;
    private TextView tipView, privacyView;
    /**
     * Holds at most one live timer. startCountdown cancels the old one before creating a new one.
     */
    private CaptchaTimer countDownTimer;
    private Button getCodeButton, accountLoginButton, guestRegisterButton, regCompleteButton;
    /**
     * Time of the last accepted confirm click, used by the two-second throttle in onClick.
     */
    private long lastClickTime = 0;

    /**
     * Checks run in order: phone under 10 characters, code under 4 characters, then the agreement
     * box. The first failure shows its toast and stops. Example: phone "13800" has length 5 and
     * fails at once; a valid phone with code "123" fails the code check.
     */
    private void register(final Activity activity) {
        String code = codeEdit.getText().toString();
        String phone = phoneEdit.getText().toString();
        if (phone.length() < 10 || TextUtils.isEmpty(phone)) {
            new StatusToast(getActivity(), StatusToast.STYLE_ERROR, getString(ResourceUtil.getStringId(getActivity(), "hnyy_pls_input_right_phone"))).show();
            return;
        }

        if (code.length() < 4 || TextUtils.isEmpty(code)) {
            new StatusToast(getActivity(), StatusToast.STYLE_ERROR, getString(ResourceUtil.getStringId(getActivity(), "hnyy_pls_input_right_code"))).show();
            return;
        }

        if (!agreeCheckBox.isChecked()) {

            new StatusToast(getActivity(), StatusToast.STYLE_ERROR, getString(ResourceUtil.getStringId(getActivity(), "hnyy_pls_checked_reg_tip"))).show();
            return;
        }


        // The phone and code read above are captured by the callback; onPhoneNewLogin passes them
        // on.
        HnyyFeatureImpl.loginViewModel.phoneLoginWithSms(getActivity(), phone, code, new PhoneLoginCallBack() {
            @Override
            public void onPhoneLoginSuccess(String msg) {
                if (getActivity() == null) {
                    return;
                }
                if (!getActivity().isFinishing()) {
                    getActivity().finish();
                    // Uses the activity passed into register rather than getActivity() to start
                    // real-name verification.
                    HnyyFeatureImpl.getInstance(activity).verifyRealNameAndStart();
                }
            }

            @Override
            public void onPhoneLoginFailed(String msg) {
                if (getActivity() == null) {
                    return;
                }
                new StatusToast(getActivity(), StatusToast.STYLE_ERROR, msg).show();
            }


            @Override
            public void onPhoneNewLogin() {
                if (getActivity() == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("account", phone);
                bundle.putString("code", code);
                loginActivity.switchFragment("UserPhoneLoginSetpwdFragment", bundle);
            }
        });

    }

    private void requestCaptcha(Activity activity, String phone, String type) {
        // The type string is passed through unchanged; the only caller here passes "register".
        HnyyFeatureImpl.loginViewModel.getPhoneCaptcha(activity, phone, type, new ICallback() {
            @Override
            public void onResult(int code, String msg) {
                if (getActivity() == null) {
                    return;
                }
                // Code 1 means the SMS was requested, so the resend countdown starts. Any other
                // code shows msg.
                if (code == 1) {
                    startCountdown();
                } else {
                    new StatusToast(getActivity(), StatusToast.STYLE_ERROR, msg).show();
                }
            }
        });
    }

    private void startCountdown() {
        getCodeButton.setEnabled(false);// 设置按钮为不可点击状态
        getCodeButton.setText("60s");// 设置按钮文字
        // Cancelling first keeps two timers from both updating the button text.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Runs for 60000 ms and ticks every 1000 ms.
        countDownTimer = new CaptchaTimer(60 * 1000, 1000);// 设置倒计时的总数和countDownInterval
        countDownTimer.start();// 开始计时
    }

    class CaptchaTimer extends CountDownTimer {

        public CaptchaTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds come from integer division. Example: 59400 ms left gives 59, shown as
            // "59s".
            getCodeButton.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            getCodeButton.setEnabled(true);// 设置按钮为可点击状态
            // This setText overload takes a string resource id, which resolves to the get-code
            // label.
            getCodeButton.setText(ResourceUtil.getStringId(getActivity(), "hnyy_get_phone_code"));// 设置按钮文字
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "hnyy_phone_login"), container, false);
        // A clickable root keeps touches from reaching views behind this fragment.
        view.setClickable(true);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        phoneEdit = view.findViewById(ResourceUtil.getId(getActivity(), "et_user_phone"));
        codeEdit = view.findViewById(ResourceUtil.getId(getActivity(), "et_user_code"));
        agreeCheckBox = view.findViewById(ResourceUtil.getId(getActivity(), "cb_register"));
        tipView = view.findViewById(ResourceUtil.getId(getActivity(), "tv_tip"));
        tipView.setOnClickListener(this);
        privacyView = view.findViewById(ResourceUtil.getId(getActivity(), "tv_private_policy"));
        privacyView.setOnClickListener(this);

        getCodeButton = view.findViewById(ResourceUtil.getId(getActivity(), "btn_get_code"));
        getCodeButton.setOnClickListener(this);
        accountLoginButton = view.findViewById(ResourceUtil.getId(getActivity(), "btn_account_login"));
        accountLoginButton.setOnClickListener(this);
        guestRegisterButton = view.findViewById(ResourceUtil.getId(getActivity(), "btn_guest_register"));
        guestRegisterButton.setOnClickListener(this);

        regCompleteButton = view.findViewById(ResourceUtil.getId(getActivity(), "btn_reg_compete"));
        regCompleteButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the customer-service button first.
        super.onClick(v);
        int id = v.getId();

        if (id == ResourceUtil.getId(getActivity(), "tv_tip")) {
            Dialog dialog = new WvPageListDialog(getActivity(), ResourceUtil.getStyleId(getActivity(), "hnyy_base_dialog"),
                    HnyyFeatureImpl.initBean.agreement_user);
            dialog.show();
        } else if (id == ResourceUtil.getId(getActivity(), "tv_private_policy")) {
            Dialog dialog = new WvPageListDialog(getActivity(), ResourceUtil.getStyleId(getActivity(), "hnyy_base_dialog"),
                    HnyyFeatureImpl.initBean.agreement_privacy);
            dialog.show();
        } else if (id == ResourceUtil.getId(getActivity(), "btn_reg_compete")) {
            if (System.currentTimeMillis() - lastClickTime < 2000) {
                return;
            }
            lastClickTime = System.currentTimeMillis();
            register(getActivity());

        } else if (id == ResourceUtil.getId(getActivity(), "btn_get_code")) {
            String phone = phoneEdit.getText().toString();
            // Checks only the length here; register repeats the same check before logging in.
            if (phone.length() < 10) {
                new StatusToast(getActivity(), StatusToast.STYLE_ERROR, getString(ResourceUtil.getStringId(getActivity(), "hnyy_pls_input_right_phone"))).show();
                return;
            }
            requestCaptcha(getActivity(), phone, "register");
        } else if (id == ResourceUtil.getId(getActivity(), "btn_account_login")) {
            // Both switches rely on loginActivity, which the base class set in onViewCreated.
            loginActivity.switchFragment("UserAccountLoginFragment", null);
        } else if (id == ResourceUtil.getId(getActivity(), "btn_guest_register")) {
            loginActivity.switchFragment("UserRegisterFragment", null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so it no longer updates the button after the fragment is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
