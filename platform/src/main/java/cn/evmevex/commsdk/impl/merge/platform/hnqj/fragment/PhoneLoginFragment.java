/*
 * Drives phone-number login by SMS code. onViewCreated binds the views and sends their clicks to
 * onClick, which opens the agreement dialogs, requests a code, submits, or asks loginActivity to
 * switch to a sibling fragment. A code request goes through requestCaptcha, and only a reply of 1
 * starts SmsCountDownTimer, which keeps the code button disabled for 60 s and is cancelled in
 * onDestroy. A submit runs register's checks and then phoneLoginWithSms, whose three callbacks
 * finish the activity and start real-name verification, show the error, or pass the phone and code
 * in a Bundle to the set-password fragment.
 */
package cn.evmevex.commsdk.impl.merge.platform.hnqj.fragment;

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
import cn.evmevex.commsdk.impl.merge.platform.hnyy.fragment.widget.StatusToast;
import cn.evmevex.commsdk.impl.merge.platform.hnyy.impl.HnyyFeatureImpl;
import cn.evmevex.commsdk.merge.platform.view.dialog.WvPageListDialog;

/**
 * Phone login and registration by SMS code, with links to account login and guest registration.
 */
public class PhoneLoginFragment extends CustomerServiceFragment {

    private TextView userTipText, privacyText;
    private Button getCodeButton, accountLoginButton, guestRegisterButton, regCompleteButton;
    private EditText phoneEdit, codeEdit;
    private CheckBox agreeCheckBox;
    /**
     * Holds at most one timer at a time. It stays null until the first successful code request,
     * startCountdown replaces it, and onDestroy cancels it.
     */
    private SmsCountDownTimer countDownTimer;
    /**
     * Holds the time of the last accepted submit in milliseconds since the epoch. It starts at 0,
     * so the first tap always passes the 2000 ms gate.
     */
    private long lastClickTime = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "qj_phone_login"), container, false );
        // A clickable root stops touches from reaching views behind this fragment.
        view.setClickable(true);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        phoneEdit = view.findViewById(ResourceUtil.getId(getActivity(), "et_user_phone"));
        codeEdit = view.findViewById(ResourceUtil.getId(getActivity(), "et_user_code"));
        agreeCheckBox = view.findViewById(ResourceUtil.getId(getActivity(), "cb_register"));
        userTipText = view.findViewById(ResourceUtil.getId(getActivity(), "tv_tip"));
        userTipText.setOnClickListener(this);
        privacyText = view.findViewById(ResourceUtil.getId(getActivity(), "tv_private_policy"));
        privacyText.setOnClickListener(this);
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
        // The base class handles btn_kefu first.
        super.onClick(v);
        int id = v.getId();
        if (id == ResourceUtil.getId(getActivity(), "tv_tip")) {
            // The agreement source is read from the static HnyyFeatureImpl.initBean on every tap,
            // so initBean must already be set when this fragment is shown.
            WvPageListDialog dialog = new WvPageListDialog(getActivity(), ResourceUtil.getStyleId(getActivity(), "qj_base_dialog"), HnyyFeatureImpl.initBean.agreement_user);
            dialog.show();
        } else if (id == ResourceUtil.getId(getActivity(), "tv_private_policy")) {
            WvPageListDialog dialog = new WvPageListDialog(getActivity(), ResourceUtil.getStyleId(getActivity(), "qj_base_dialog"), HnyyFeatureImpl.initBean.agreement_privacy);
            dialog.show();
        } else if (id == ResourceUtil.getId(getActivity(), "btn_reg_compete")) {
            // Allows at most one submit per 2000 ms.
            if((System.currentTimeMillis() - lastClickTime) < 2000){
                return;
            }
            lastClickTime = System.currentTimeMillis();
            // register reads both fields itself. The activity it receives is kept for the success
            // callback.
            register(getActivity());
        } else if (id == ResourceUtil.getId(getActivity(), "btn_get_code")) {
            // The text is not trimmed, so spaces count toward the 10-character minimum.
            String phone = phoneEdit.getText().toString();
            // The phone number needs at least 10 characters before a code is requested.
            if (phone.length() < 10) {
                // 手机号长度错误
                new StatusToast(getActivity(), StatusToast.STYLE_ERROR, getString(ResourceUtil.getStringId(getActivity(), "qj_pls_input_right_phone"))).show();
                return;
            }
            // The code type sent here is always "register", whether the number is new or known.
            requestCaptcha(getActivity(), phone, "register");
        } else if (id == ResourceUtil.getId(getActivity(), "btn_account_login")) {
           super.loginActivity.switchFragment("UserAccountLoginFragment", null);
        } else if (id == ResourceUtil.getId(getActivity(), "btn_guest_register")) {
            super.loginActivity.switchFragment("UserRegisterFragment", null);
        }

    }

    /**
     * account and code are final because the onPhoneNewLogin callback hands them on after this
     * method has returned.
     */
    private void register(final Activity activity) {
        final String code = codeEdit.getText().toString();
        final String account = phoneEdit.getText().toString();

        // Phone needs at least 10 characters, the code at least 4, and the agreement box must be
        // checked, in that order.
        if (account.length() < 10 || TextUtils.isEmpty(account)) {
            // 手机号长度错误
            new StatusToast(getActivity(), StatusToast.STYLE_ERROR, getString(ResourceUtil.getStringId(getActivity(), "qj_pls_input_right_phone"))).show();
            return;
        }

        // Example: a 3-digit code stops here with the code message, while a 4-digit code moves on
        // to the agreement check.
        if (code.length() < 4 || TextUtils.isEmpty(code)) {
            // 验证码长度不对
            new StatusToast(getActivity(), StatusToast.STYLE_ERROR, getString(ResourceUtil.getStringId(getActivity(), "qj_pls_input_right_code"))).show();
            return;
        }

        // The agreement box is checked last, so with a valid phone and code only this message
        // appears.
        if(!agreeCheckBox.isChecked()){
            // 提示未选中用户相关协议
            new StatusToast(getActivity(), StatusToast.STYLE_ERROR, getString(ResourceUtil.getStringId(getActivity(), "qj_pls_checked_reg_tip"))).show();
            return;
        }

        // The code is sent exactly as typed, and the result arrives through exactly one of the
        // three callback methods below.
        HnyyFeatureImpl.loginViewModel.phoneLoginWithSms(getActivity(),
                account, code, new PhoneLoginCallBack() {
                    @Override
                    public void onPhoneLoginSuccess(String msg) {
                        // The reply can arrive after the fragment is detached. Then getActivity()
                        // is null, and the toast or getString calls would fail.
                        if (getActivity() == null) {
                            return;
                        }
                        // If the activity is already finishing, this skips finishing it again and
                        // does not start real-name verification.
                        if (!getActivity().isFinishing()) {
                            getActivity().finish();
                            // Uses the activity captured when register was called, not a fresh
                            // getActivity() lookup.
                            HnyyFeatureImpl.getInstance(activity).verifyRealNameAndStart();
                        }
                    }

                    @Override
                    public void onPhoneLoginFailed(String msg) {
                        if (getActivity() == null) {
                            return;
                        }
                        // The server message is shown unchanged.
                        new StatusToast(getActivity(), StatusToast.STYLE_ERROR, msg).show();
                    }

                    @Override
                    public void onPhoneNewLogin() {
                        if (getActivity() == null) {
                            return;
                        }
                        // In this branch the activity is not finished. Instead the flow moves on,
                        // with the phone stored under "account" and the SMS code under "code".
                        Bundle bundle = new Bundle();
                        bundle.putString("account", account);
                        bundle.putString("code", code);
                        loginActivity.switchFragment("UserPhoneLoginSetpwdFragment", bundle);
                    }
                });
    }

    /**
     * type is passed through unchanged. onClick always calls this with "register".
     */
    private void requestCaptcha(Activity activity, final String phone, String type) {
        // 获取验证码
        HnyyFeatureImpl.loginViewModel.getPhoneCaptcha(activity, phone, type, new ICallback() {
            @Override
            public void onResult(int code, String msg) {
                if (getActivity() == null) {
                    return;
                }
                // The countdown starts only on code 1, so a failed request leaves the button
                // usable for another try.
                if (code == 1) {
                    // 验证码获取成功
                    startCountdown();
                } else {
                    new StatusToast(getActivity(), StatusToast.STYLE_ERROR, msg).show();
                }
            }
        });
    }

    private void startCountdown() {
        // The button stays disabled for the whole 60 s, so no second code can be requested until
        // onFinish.
        getCodeButton.setEnabled(false);
        // Shows the starting label at once, before the timer's first tick replaces it.
        getCodeButton.setText("60s");
        // Cancelling any earlier timer means only one timer ever updates the button's label and
        // enabled state.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Runs for 60000 ms and ticks every 1000 ms.
        countDownTimer = new SmsCountDownTimer(60 * 1000, 1000);
        countDownTimer.start();
    }

    /**
     * As an inner class it reaches getCodeButton and getActivity() of the enclosing fragment, so
     * it must not outlive that fragment; onDestroy ensures this.
     */
    class SmsCountDownTimer extends CountDownTimer {

        public SmsCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds remain, truncated: 59400 ms shows "59s".
            getCodeButton.setText(millisUntilFinished / 1000 + "s");
        }
        @Override
        public void onFinish() {
            // Only onFinish enables the button again, so a cancelled timer leaves the button
            // disabled.
            getCodeButton.setEnabled(true);
            // Restores the label from a string resource id, not a literal.
            getCodeButton.setText(ResourceUtil.getStringId(getActivity(), "qj_get_phone_code"));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from touching the button or getActivity() after the
        // fragment is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

}
