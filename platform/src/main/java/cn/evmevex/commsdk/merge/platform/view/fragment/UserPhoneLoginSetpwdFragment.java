/*
 * Runs the password step of phone registration: the fragment is the click listener for its views,
 * and a tap on the complete button is rate-limited, then passes to registerWithPhone. That method
 * takes the phone and code from the fragment arguments and the password from the input, and checks
 * them in turn. It then hands them to the shared login view model, whose callback ends the login
 * flow on success. The agreement links open web dialogs, and the close button switches back to
 * UserPhoneLoginFragment.
 */
package cn.evmevex.commsdk.merge.platform.view.fragment;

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
import cn.evmevex.commsdk.core.entity.SdkLoginInfo;
import cn.evmevex.commsdk.core.utils.ResourceUtil;
import cn.evmevex.commsdk.merge.platform.advertisement.AdvertiseManager;
import cn.evmevex.commsdk.merge.platform.view.dialog.WvPageListDialog;
import cn.evmevex.commsdk.merge.platform.view.fragment.widget.TosUtil;
import cn.evmevex.commsdk.merge.platform.view.impl.SdkPlatformImpl;

/**
 * 手机注册-设置密码
 */
public class UserPhoneLoginSetpwdFragment extends BaseFragment {

    private EditText reg_pwd_edit;
    private CheckBox cb_register;
    private TextView tv_tip;
    private TextView tv_private_policy;
    private Button reg_compete_btn;
    private ImageButton close_btn;
    /**
     * Set from the fragment arguments in registerWithPhone, so they hold the values of the latest
     * submit.
     */
    private String code;
    private String account;

    /**
     * 点击登录按钮时间缓存
     *
     */
    private long clickLoginTime = 0;


    private void registerWithPhone(final Activity activity) {
        Bundle bundle = getArguments();
        // The phone and code come from the arguments of the previous step. They are read at each
        // submit, as the page is kept and shown again with new arguments.
        account = bundle.getString("account");
        code = bundle.getString("code");

        // Checks run in order: phone, password, code, agreement box. The first failure shows its
        // toast and ends the method. For example, the password "12345" has 5 characters and shows
        // qj_pwd_limit_6.
        String password = reg_pwd_edit.getText().toString();
        if (account.length() < 10 || TextUtils.isEmpty(account)) {
            new TosUtil(getActivity(), TosUtil.TOAST_ERROR, getString(ResourceUtil.getStringId(getActivity(), "qj_pls_input_right_phone"))).show();

        } else if (password.length() < 6 || TextUtils.isEmpty(password)) {
            new TosUtil(getActivity(), TosUtil.TOAST_ERROR, getString(ResourceUtil.getStringId(getActivity(), "qj_pwd_limit_6"))).show();

        } else if (code.length() < 4 || TextUtils.isEmpty(code)) {
            new TosUtil(getActivity(), TosUtil.TOAST_ERROR, getString(ResourceUtil.getStringId(getActivity(), "qj_pls_input_right_code"))).show();

        }else if(!cb_register.isChecked()){
            new TosUtil(getActivity(), TosUtil.TOAST_ERROR, getString(ResourceUtil.getStringId(getActivity(), "qj_pls_checked_reg_tip"))).show();
        } else {
            SdkPlatformImpl.loginViewModel.setPassword(activity, account, password, code, new ICallback() {
                @Override
                public void onResult(int code, String msg) {
                    if (code == 1) {
                        // Nothing runs on success if the activity is already finishing. Otherwise
                        // the registration is reported with the stored user name, the activity is
                        // closed, and login success is signalled last.
                        if (!activity.isFinishing()) {
                            AdvertiseManager.defaultManager(activity).registration(activity, SdkLoginInfo.getInstance().uname);
                            activity.finish();
                            SdkPlatformImpl.getInstance(activity).loginSuccess();
                        }
                    } else {
                        // A failed request shows the message from the callback.
                        new TosUtil(activity, TosUtil.TOAST_ERROR, msg).show();

                    }
                }
            });

        }


    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "yyxx_ui_phone_register_setpwd_dialog"), container, false);

        // A clickable root consumes touches, so taps on blank parts of the page do not reach views
        // underneath.
        view.setClickable(true);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are found by resource name through ResourceUtil. The password input and agreement
        // box get no listener and are read only at submit.
        reg_pwd_edit = view.findViewById(ResourceUtil.getId(getActivity(), "reg_pwd_edit"));
        cb_register = view.findViewById(ResourceUtil.getId(getActivity(), "cb_register"));
        tv_tip = view.findViewById(ResourceUtil.getId(getActivity(), "tv_tip"));
        tv_tip.setOnClickListener(this);
        tv_private_policy = view.findViewById(ResourceUtil.getId(getActivity(), "tv_private_policy"));
        tv_private_policy.setOnClickListener(this);
        reg_compete_btn = view.findViewById(ResourceUtil.getId(getActivity(), "reg_compete_btn"));
        reg_compete_btn.setOnClickListener(this);
        close_btn = view.findViewById(ResourceUtil.getId(getActivity(), "close_btn"));
        close_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Each click looks up the ids by name again and compares them with the clicked view's id.
        if (id == ResourceUtil.getId(getActivity(), "tv_tip")) {
            new WvPageListDialog(getActivity(), ResourceUtil.getStyleId(getActivity(), "yyxx_ui_base_dialog"), SdkPlatformImpl.initConfig.agreement_user).show();

        } else if (id == ResourceUtil.getId(getActivity(), "tv_private_policy")) {
            new WvPageListDialog(getActivity(), ResourceUtil.getStyleId(getActivity(), "yyxx_ui_base_dialog"), SdkPlatformImpl.initConfig.agreement_privacy).show();

        } else if (id == ResourceUtil.getId(getActivity(), "reg_compete_btn")) {
            // 键盘点击防抖动处理
            if ((System.currentTimeMillis() - clickLoginTime) < 2000) {
                Logger.i("调用登录接口太频繁，拦截此次操作");
                return;
            }
            //记录点击时间
            clickLoginTime = System.currentTimeMillis();
            registerWithPhone(getActivity());

        } else if (id == ResourceUtil.getId(getActivity(), "close_btn")) {
            // Goes back to the phone login page with null arguments.
            loginImpl.switchFragment(UserPhoneLoginFragment.class.getSimpleName(), null);
        }
    }

    /**
     * Callback for a phone registration outcome: the account on success, a reason string on
     * failure.
     */
    public interface PhoneRegisterCallback {
        /**
         * 手机号码注册成功之后执行的操作
         */
        void onRegisterSuccess(String account);

        /**
         * 手机号码注册失败之后执行的操作
         */
        void onRegisterFailed(String reason);
    }
}
