/*
 * Runs a username-and-password registration screen inside the login activity. The layout is
 * inflated, its controls are looked up by resource name and wired to one shared click handler, and
 * the account and password boxes are filled with random values. A tap on the register button
 * passes a two-second debounce and local checks before it goes to the shared login view model. On
 * success the hosting activity finishes and the real-name check starts. On failure the server
 * message is shown and the account is replaced with a new random one. Other controls open
 * agreement pages or switch to sibling login fragments by name.
 */
package cn.evmevex.commsdk.impl.merge.platform.hnyy.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evmevex.commsdk.base.internal.ICallback;
import cn.evmevex.commsdk.core.utils.ResourceUtil;
import cn.evmevex.commsdk.merge.platform.view.dialog.WvPageListDialog;
import cn.evmevex.commsdk.impl.merge.platform.hnyy.fragment.widget.StatusToast;
import cn.evmevex.commsdk.impl.merge.platform.hnyy.impl.HnyyFeatureImpl;

import java.security.SecureRandom;

public class AccountRegisterFragment extends BaseLoginFragment {

    private boolean passwordVisible = true;//密码是否可见，默认可见
    /**
     * Time of the last accepted register tap, in epoch milliseconds. Zero lets the first tap
     * through, because the gap is then the whole current time.
     */
    private long lastClickTime = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "hnyy_register_dialog"), container, false);
        // Marking the root clickable makes it consume touches, so taps on empty space are not
        // passed to views lying beneath this fragment.
        v.setClickable(true);
        return v;
    }

    private EditText accountEdit;
    private EditText passwordEdit;
    private Button accountLoginButton;
    private Button registerButton;
    private Button phoneRegisterButton;
    private TextView tipView;
    private TextView privacyView;
    private ImageButton closeButton;
    private CheckBox agreementCheckBox;
    private ImageView showPwdView;
    private ImageView clearTextView;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        accountEdit = view.findViewById(ResourceUtil.getId(getActivity(), "reg_account_edit"));
        passwordEdit = view.findViewById(ResourceUtil.getId(getActivity(), "reg_pwd_edit"));
        //预填随机账号和密码
        accountEdit.setText(randomAccount(7));
        // The password is seven digits only, while the account mixes letters and digits. Both
        // lengths fall inside the 6 to 20 range that register enforces.
        passwordEdit.setText(randomDigits(7));

        agreementCheckBox = view.findViewById(ResourceUtil.getId(getActivity(), "cb_register"));

        clearTextView = view.findViewById(ResourceUtil.getId(getActivity(), "iv_clear_text"));
        // The fragment itself is the listener for every control, and onClick tells the controls
        // apart by comparing view ids with ids looked up by name.
        clearTextView.setOnClickListener(this);

        showPwdView = view.findViewById(ResourceUtil.getId(getActivity(), "iv_show_pwd"));
        showPwdView.setOnClickListener(this);

        tipView = view.findViewById(ResourceUtil.getId(getActivity(), "tv_tip"));
        tipView.setOnClickListener(this);
        privacyView = view.findViewById(ResourceUtil.getId(getActivity(), "tv_private_policy"));
        privacyView.setOnClickListener(this);

        registerButton = view.findViewById(ResourceUtil.getId(getActivity(), "reg_compete_btn"));
        registerButton.setOnClickListener(this);

        phoneRegisterButton = view.findViewById(ResourceUtil.getId(getActivity(), "btn_phone_register"));
        phoneRegisterButton.setOnClickListener(this);

        accountLoginButton = view.findViewById(ResourceUtil.getId(getActivity(), "btn_account_login"));
        accountLoginButton.setOnClickListener(this);

        closeButton = view.findViewById(ResourceUtil.getId(getActivity(), "close_btn"));
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();

        // Ids are resolved at runtime rather than being constants, which is why an if/else chain
        // is used instead of a switch.
        if (id == ResourceUtil.getId(getActivity(), "reg_compete_btn")) {
            // Taps less than 2000 ms after the last accepted one are dropped without feedback. For
            // example, a second tap at 1500 ms returns here, while one at 2100 ms goes on and
            // resets the timestamp.
            if(System.currentTimeMillis() - lastClickTime < 2000){
                return;
            }
            lastClickTime = System.currentTimeMillis();
            register(accountEdit.getText().toString(), passwordEdit.getText().toString());
        } else if (id == ResourceUtil.getId(getActivity(), "iv_clear_text")) {
            // Only the account box is cleared; the password keeps its value.
            accountEdit.setText("");
        } else if (id == ResourceUtil.getId(getActivity(), "iv_show_pwd")) {
            // passwordVisible holds the current state, so each tap flips the text masking and the
            // eye icon together. PasswordTransformationMethod hides the characters and
            // HideReturnsTransformationMethod shows them.
            if (passwordVisible) {
                passwordVisible = false;
                passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                showPwdView.setImageResource(ResourceUtil.getMipmapId(getActivity(), "hnyy_close_eye"));
            } else {
                passwordVisible = true;
                passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                showPwdView.setImageResource(ResourceUtil.getMipmapId(getActivity(), "hnyy_open_eye"));
            }
        } else if (id == ResourceUtil.getId(getActivity(), "tv_tip")) {
            // The agreement and privacy page lists are read from HnyyFeatureImpl.initBean at the
            // moment of the tap.
            new WvPageListDialog(getActivity(), ResourceUtil.getStyleId(getActivity(), "hnyy_base_dialog"), HnyyFeatureImpl.initBean.agreement_user).show();
        } else if (id == ResourceUtil.getId(getActivity(), "tv_private_policy")) {
            new WvPageListDialog(getActivity(), ResourceUtil.getStyleId(getActivity(), "hnyy_base_dialog"), HnyyFeatureImpl.initBean.agreement_privacy).show();
        } else if (id == ResourceUtil.getId(getActivity(), "btn_phone_register")) {
            super.loginActivity.switchFragment("UserPhoneLoginFragment", null);
        } else if (id == ResourceUtil.getId(getActivity(), "btn_account_login")) {
            super.loginActivity.switchFragment("UserAccountLoginFragment", null);
        } else if (id == ResourceUtil.getId(getActivity(), "close_btn")) {
            // Closing does not dismiss the activity. It returns to the phone login fragment, the
            // same target as the phone register button.
            super.loginActivity.switchFragment("UserPhoneLoginFragment", null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume replaces the account with a new random one, so an account typed before
        // leaving the screen is lost. The password is left as it is.
        accountEdit.setText(randomAccount(7));
    }

    /**
     * Checks run in a fixed order and stop at the first failure with a single error toast, so an
     * unticked agreement box is reported before any problem with a field.
     */
    private void register(String account, String password) {
        if (!agreementCheckBox.isChecked()) {
            new StatusToast(getActivity(), StatusToast.STYLE_ERROR, getActivity().getString(ResourceUtil.getStringId(getActivity(), "hnyy_pls_checked_reg_tip"))).show();
            return;
        }

        if (TextUtils.isEmpty(account)) {
            new StatusToast(getActivity(), StatusToast.STYLE_ERROR, getActivity().getString(ResourceUtil.getStringId(getActivity(), "hnyy_band_need_account"))).show();
            return;
        }

        if (TextUtils.isEmpty(password)) {
            new StatusToast(getActivity(), StatusToast.STYLE_ERROR, getActivity().getString(ResourceUtil.getStringId(getActivity(), "hnyy_band_need_pwd"))).show();
            return;
        }

        // Generated accounts always start with three letters, so they always pass this check.
        if (isDigitsOnly(account)) {
            new StatusToast(getActivity(), StatusToast.STYLE_ERROR, getActivity().getString(ResourceUtil.getStringId(getActivity(), "hnyy_acount_not_only_number"))).show();
            return;
        }

        // Both bounds are inclusive: 6 and 20 characters are accepted, while 5 or 21 are not.
        if (account.length() < 6 || account.length() > 20) {
            new StatusToast(getActivity(), StatusToast.STYLE_ERROR, getActivity().getString(ResourceUtil.getStringId(getActivity(), "hnyy_regist_account_error"))).show();
            return;
        }

        if (password.length() < 6 || password.length() > 20) {
            new StatusToast(getActivity(), StatusToast.STYLE_ERROR, getActivity().getString(ResourceUtil.getStringId(getActivity(), "hnyy_regist_pwd_error"))).show();
            return;
        }

        HnyyFeatureImpl.loginViewModel.accountRegister(getActivity(), account, password, new ICallback() {
            @Override
            public void onResult(int code, String message) {
                // The callback may arrive after the fragment has been detached, when getActivity()
                // returns null, and the result is then ignored.
                if (getActivity() == null) {
                    return;
                }
                if (code == 1) {
                    // The activity is finished before the real-name step starts. Both are skipped
                    // if the activity is already finishing, so a second success result does not
                    // start the step again.
                    if(!getActivity().isFinishing()){
                        getActivity().finish();
                        HnyyFeatureImpl.getInstance(getActivity()).verifyRealNameAndStart();
                    }
                } else {
                    new StatusToast(getActivity(), StatusToast.STYLE_ERROR, message).show();
                    // After any failure a new account is generated, so the next tap sends a
                    // different name.
                    accountEdit.setText(randomAccount(7));
                }
            }
        });
    }

    /**
     * Builds three random ASCII letters followed by the given number of decimal digits, so
     * randomAccount(7) yields ten characters: a three-letter prefix and seven digits.
     */
    public static String randomAccount(int digits) {
        String number = "";
        SecureRandom rand = new SecureRandom();

        for (int i = 0; i < 3; i++) {
            // nextInt(52) picks one of 52 letters. Values 0 to 25 map to a to z, and 26 to 51 wrap
            // by modulo 26 to A to Z; for example, 30 becomes 4 and then E.
            int number_int = rand.nextInt(52);
            char letter;

            if (number_int < 26) {
                letter = (char) ('a' + number_int);
            } else {
                number_int = number_int % 26;
                letter = (char) ('A' + number_int);
            }

            number += letter;
        }

        for (int i = 0; i < digits; i++) {
            number += String.valueOf(rand.nextInt(10));
        }
        return number;
    }

    /**
     * Returns exactly the given number of decimal characters, with leading zeros allowed. Zero
     * yields an empty string.
     */
    String randomDigits(int digits) {
        String number = "";
        SecureRandom rand = new SecureRandom();

        for (int i = 0; i < digits; i++) {
            number += String.valueOf(rand.nextInt(10));
        }
        return number;
    }

    /**
     * Scans from the end and returns false at the first non-digit. An empty string has no
     * character to fail, so it returns true. Character.isDigit also accepts non-ASCII digits.
     */
    boolean isDigitsOnly(String str) {
        int i = str.length();
        while (--i >= 0) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
