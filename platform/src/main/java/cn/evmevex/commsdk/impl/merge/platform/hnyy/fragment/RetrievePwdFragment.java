/*
 * Drives the password-recovery screen inside the login activity. The user enters a phone number,
 * requests an SMS code for the "modify_pwd" scene, then submits that code with a new password.
 * onViewCreated looks up the views and registers this fragment as their click listener; onClick
 * validates input and dispatches to sendPhoneCaptcha or resetPassword, and both report back
 * through an ICallback. A successful code request starts a 60-second CodeCountDownTimer that keeps
 * the code button disabled, and a successful reset switches back to the account login fragment.
 * The timer is created in onViewCreated and cancelled in onDestroy.
 */
package cn.evmevex.commsdk.impl.merge.platform.hnyy.fragment;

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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.evmevex.commsdk.base.internal.ICallback;
import cn.evmevex.commsdk.core.utils.ResourceUtil;
import cn.evmevex.commsdk.merge.LoginViewModel;
import cn.evmevex.commsdk.merge.platform.view.dialog.WvPageListDialog;
import cn.evmevex.commsdk.impl.merge.platform.hnyy.fragment.widget.StatusToast;
import cn.evmevex.commsdk.impl.merge.platform.hnyy.impl.HnyyFeatureImpl;

public class RetrievePwdFragment extends BaseLoginFragment {

    private EditText phoneField;
    private EditText codeField;
    private EditText pwdField;

    private ImageButton closeButton;

    private Button getCodeButton;

    /**
     * Built in onViewCreated with a 60000 ms total and a 1000 ms tick, so startCountdown depends
     * on onViewCreated having run first.
     */
    private CodeCountDownTimer countDownTimer;
    private Button registerButton;

    private TextView tipView;

    /**
     * Result code 1 means the code was sent and starts the countdown; any other code shows the
     * returned msg as an error toast and leaves the button enabled.
     */
    private void sendPhoneCaptcha(Activity act, String mobile, String sceneCode) {
        LoginViewModel.getPhoneCaptcha(act, mobile, sceneCode, new ICallback() {
            @Override
            public void onResult(int code, String msg) {
                // The callback can arrive after the fragment has detached, when getActivity() is
                // null, so it returns before touching views or building a toast.
                if (getActivity() == null) {
                    return;
                }
                if (code == 1) {
                    startCountdown();
                } else {
                    new StatusToast(getActivity(), StatusToast.STYLE_ERROR, msg).show();
                }
            }
        });
    }

    /**
     * The label is set to "60s" right away so the button shows a value before the first onTick
     * arrives.
     */
    private void startCountdown() {
        getCodeButton.setEnabled(false);
        getCodeButton.setText("60s");
        countDownTimer.start();
    }

    /**
     * Goes through the shared HnyyFeatureImpl.loginViewModel instance; on code 1 it shows msg as a
     * success toast and swaps to the account login fragment, otherwise it shows msg as an error.
     */
    private void resetPassword(Activity act, String mobile, String newPwd, String vcode) {
        HnyyFeatureImpl.loginViewModel.resetPassword(act, mobile, newPwd, vcode, new ICallback() {
            @Override
            public void onResult(int code, String msg) {
                if (getActivity() == null) {
                    return;
                }
                if (code == 1) {
                    new StatusToast(getActivity(), StatusToast.STYLE_SUCCESS, msg).show();
                    loginActivity.switchFragment("UserAccountLoginFragment", null);
                } else {
                    new StatusToast(getActivity(), StatusToast.STYLE_ERROR, msg).show();
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Layouts and view ids are resolved by resource name at runtime through ResourceUtil
        // rather than through generated R constants.
        int layoutId = ResourceUtil.getLayoutId(getActivity(), "hnyy_retrieve_pwd");
        View v = inflater.inflate(layoutId, container, false);
        // A clickable root consumes touches, so taps on empty areas do not reach views behind this
        // fragment.
        v.setClickable(true);
        return v;
    }

    public interface InputCallback {
        void showTip(String msg);
        void showError(String msg);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        phoneField = view.findViewById(ResourceUtil.getId(getActivity(), "et_user_phone"));
        codeField = view.findViewById(ResourceUtil.getId(getActivity(), "et_user_code"));
        pwdField = view.findViewById(ResourceUtil.getId(getActivity(), "et_user_pwd"));
        getCodeButton = view.findViewById(ResourceUtil.getId(getActivity(), "btn_get_code"));
        registerButton = view.findViewById(ResourceUtil.getId(getActivity(), "reg_compete_btn"));
        tipView = view.findViewById(ResourceUtil.getId(getActivity(), "tv_tip_2"));
        tipView.setOnClickListener(this);
        closeButton = view.findViewById(ResourceUtil.getId(getActivity(), "close_btn"));
        getCodeButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        // Each tick lasts 1000 ms over a 60000 ms total, which matches the "60s" label set in
        // startCountdown.
        countDownTimer = new CodeCountDownTimer(60000, 1000);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Ids are resolved by name on each click and compared with the clicked view's id.
        if (id == ResourceUtil.getId(getActivity(), "btn_get_code")) {
            String mobile = phoneField.getText().toString();
            // Only the length is checked: "13800000000" (11 characters) passes, while a
            // 9-character entry is rejected with a toast.
            if (mobile.length() < 10) {
                new StatusToast(getActivity(), StatusToast.STYLE_ERROR,
                        getString(ResourceUtil.getStringId(getActivity(), "hnyy_pls_input_right_phone"))).show();
                return;
            }
            sendPhoneCaptcha(getActivity(), mobile, "modify_pwd");
        } else if (id == ResourceUtil.getId(getActivity(), "reg_compete_btn")) {
            String mobile = phoneField.getText().toString();
            String dycode = codeField.getText().toString();
            String newPwd = pwdField.getText().toString();

            if (mobile.length() < 10) {
                new StatusToast(getActivity(), StatusToast.STYLE_ERROR,
                        getString(ResourceUtil.getStringId(getActivity(), "hnyy_pls_input_right_phone"))).show();
                return;
            }
            // Checks run in order (phone, then code, then password), and the first failure shows
            // its own toast and returns, so only one error appears at a time; an empty or
            // 3-character code is rejected here.
            if (dycode.length() < 4 || TextUtils.isEmpty(dycode)) {
                new StatusToast(getActivity(), StatusToast.STYLE_ERROR,
                        getString(ResourceUtil.getStringId(getActivity(), "hnyy_pls_input_right_code"))).show();
                return;
            }
            // The new password must have at least 6 characters.
            if (newPwd.length() <6 || TextUtils.isEmpty(newPwd)) {
                new StatusToast(getActivity(), StatusToast.STYLE_ERROR,
                        getString(ResourceUtil.getStringId(getActivity(), "hnyy_pwd_limit_6"))).show();
                return;
            }
            //最终修改密码请求
            resetPassword(getActivity(), mobile, newPwd, dycode);

        } else if (id == ResourceUtil.getId(getActivity(), "close_btn")) {
            // Leaves without any request; a running countdown continues until onDestroy cancels
            // it.
            loginActivity.switchFragment("UserAccountLoginFragment", null);
        } else if (id == ResourceUtil.getId(getActivity(), "tv_tip_2")) {
            // Opens a page-list dialog with the half-black dialog style, fed with
            // HnyyFeatureImpl.initBean.service_center.
            WvPageListDialog dialog = new WvPageListDialog(getActivity(), ResourceUtil.getStyleId(getActivity(), "hnyy_half_black_dialog"), HnyyFeatureImpl.initBean.service_center);
            dialog.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from touching the button after the fragment is
        // destroyed.
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    /**
     * A non-static inner class, so it can reach getCodeButton and getActivity() of the enclosing
     * fragment.
     */
    class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates the remaining time, e.g. 59400 ms left gives 59 and the
            // label "59s".
            getCodeButton.setText((millisUntilFinished / 1000) + "s");
        }

        @Override
        public void onFinish() {
            getCodeButton.setEnabled(true);
            // Restores the label from a string resource id and re-enables requesting a new code.
            getCodeButton.setText(ResourceUtil.getStringId(getActivity(), "hnyy_get_phone_code"));
        }

    }

}
