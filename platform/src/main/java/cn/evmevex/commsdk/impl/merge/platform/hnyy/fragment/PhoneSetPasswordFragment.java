/*
 * Runs the last step of phone registration. It receives the phone number and verification code
 * from the fragment arguments, lets the user type a password, and sends all three to the shared
 * login view model's setPassword. The submit tap is debounced for two seconds, then the phone,
 * password, code and agreement are checked locally, and any failure shows one error toast. On
 * success the hosting activity finishes and the real-name check starts. On failure the server
 * message is shown and the user stays on this screen. The agreement links and close button behave
 * as on the account registration screen.
 */
package cn.evmevex.commsdk.impl.merge.platform.hnyy.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.evmevex.commsdk.base.internal.ICallback;
import cn.evmevex.commsdk.base.utils.Logger;
import cn.evmevex.commsdk.core.utils.ResourceUtil;
import cn.evmevex.commsdk.merge.platform.view.dialog.WvPageListDialog;
import cn.evmevex.commsdk.impl.merge.platform.hnyy.fragment.widget.StatusToast;
import cn.evmevex.commsdk.impl.merge.platform.hnyy.impl.HnyyFeatureImpl;

public class PhoneSetPasswordFragment extends BaseLoginFragment {
    
    private EditText passwordEdit;
    private CheckBox agreementCheckBox;
    private Button registerButton;
    private TextView tipView;
    private TextView privacyView;
    private ImageButton closeButton;
    
    /**
     * Phone number and verification code handed in by the previous step. They are never edited
     * here, only checked and sent.
     */
    private String account;
    private String code;
    private long lastClickTime = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "hnyy_phone_register_setpwd_dialog"), container, false);
        view.setClickable(true);
        // Arguments are read in onCreateView, so the caller must pass a Bundle with "account" and
        // "code" keys when switching to this fragment. Without one, getArguments() returns null.
        Bundle data = getArguments();
        account = data.getString("account");
        code = data.getString("code");
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        passwordEdit = view.findViewById(ResourceUtil.getId(getActivity(), "reg_pwd_edit"));
        agreementCheckBox = view.findViewById(ResourceUtil.getId(getActivity(), "cb_register"));

        tipView = view.findViewById(ResourceUtil.getId(getActivity(), "tv_tip"));
        tipView.setOnClickListener(this);
        privacyView = view.findViewById(ResourceUtil.getId(getActivity(), "tv_private_policy"));
        privacyView.setOnClickListener(this);

        registerButton = view.findViewById(ResourceUtil.getId(getActivity(), "reg_compete_btn"));
        registerButton.setOnClickListener(this);

        closeButton = view.findViewById(ResourceUtil.getId(getActivity(), "close_btn"));
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == ResourceUtil.getId(getActivity(), "tv_tip")) {
            new WvPageListDialog(getActivity(), ResourceUtil.getStyleId(getActivity(), "hnyy_base_dialog"), HnyyFeatureImpl.initBean.agreement_user).show();
        } else if (id == ResourceUtil.getId(getActivity(), "tv_private_policy")) {
            new WvPageListDialog(getActivity(), ResourceUtil.getStyleId(getActivity(), "hnyy_base_dialog"), HnyyFeatureImpl.initBean.agreement_privacy).show();
        } else if (id == ResourceUtil.getId(getActivity(), "reg_compete_btn")) {
            // The same two-second debounce as account registration, but a dropped tap is logged
            // instead of being ignored silently.
            if (System.currentTimeMillis() - lastClickTime < 2000) {
                Logger.i("调用登录接口太频繁，拦截此次操作");
                return;
            }
            lastClickTime = System.currentTimeMillis();
            submit(getActivity());
        } else if (id == ResourceUtil.getId(getActivity(), "close_btn")) {
            super.loginActivity.switchFragment("UserPhoneLoginFragment", null);
        }
    }

    /**
     * The activity is captured when the tap is handled and reused in the callback to reach
     * HnyyFeatureImpl. The toasts use the fragment's current activity instead.
     */
    private void submit(Activity activity) {
        String password = passwordEdit.getText().toString();
        // Phone numbers shorter than ten characters are refused. There is no upper bound and no
        // digit check here.
        if (account.length() < 10 || TextUtils.isEmpty(account)) {
            new StatusToast(getActivity(), StatusToast.STYLE_ERROR, getString(ResourceUtil.getStringId(getActivity(), "qj_pls_input_right_phone"))).show();
            return;
        }
        // The password only has a minimum of six characters, with no upper limit, unlike the
        // account registration screen.
        if (password.length() < 6 || TextUtils.isEmpty(password)) {
            new StatusToast(getActivity(), StatusToast.STYLE_ERROR, getString(ResourceUtil.getStringId(getActivity(), "qj_pwd_limit_6"))).show();
            return;
        }
        // The code needs at least four characters. Here the agreement box is checked last, after
        // every field, which is the reverse of the account screen's order.
        if (code.length() < 4 || TextUtils.isEmpty(code)) {
            new StatusToast(getActivity(), StatusToast.STYLE_ERROR, getString(ResourceUtil.getStringId(getActivity(), "qj_pls_input_right_code"))).show();
            return;
        }
        if (!agreementCheckBox.isChecked()) {
            new StatusToast(getActivity(), StatusToast.STYLE_ERROR, getString(ResourceUtil.getStringId(getActivity(), "qj_pls_checked_reg_tip"))).show();
            return;
        }
        HnyyFeatureImpl.loginViewModel.setPassword(activity, account, password, code, new ICallback() {
            @Override
            public void onResult(int code, String message) {
                if (getActivity() == null) {
                    return;
                }
                if (code == 1) {
                    if(!getActivity().isFinishing()){
                        getActivity().finish();
                        HnyyFeatureImpl.getInstance(activity).verifyRealNameAndStart();
                    }
                } else {
                    // On failure the typed password is kept, so the user can retry.
                    new StatusToast(getActivity(), StatusToast.STYLE_ERROR, message).show();
                }
            }
        });
    }

    /**
     * Two-method callback for passing a tip or an error text to a listener.
     */
    public interface MessageCallback {
        void showTip(String tip);
        void showError(String error);
    }
}
