/*
 * Registers a new account from one screen that takes a phone number, an SMS code and a password.
 * Tapping the get-code button sends the phone to LoginViewModel.getPhoneCaptcha; on status 1,
 * getCodeSuccess disables the button and starts the shared TimeCount, whose ticks rewrite the
 * label until onFinish re-enables it. Tapping the complete button checks the agreement box and
 * then the fields, and startRegister submits them through
 * SdkPlatformImpl.loginViewModel.setPassword. The timer is built in onViewCreated and cancelled in
 * onDestroy, so a code request only works after the view exists.
 */
package cn.evmevex.commsdk.merge.platform.view.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import cn.evmevex.commsdk.core.entity.SdkLoginInfo;
import cn.evmevex.commsdk.core.utils.ResourceUtil;
import cn.evmevex.commsdk.merge.LoginViewModel;
import cn.evmevex.commsdk.merge.platform.advertisement.AdvertiseManager;
import cn.evmevex.commsdk.merge.platform.view.dialog.WvPageListDialog;
import cn.evmevex.commsdk.merge.platform.view.fragment.widget.TosUtil;
import cn.evmevex.commsdk.merge.platform.view.impl.SdkPlatformImpl;

/**
 * Registers with phone, code and password on one screen. On success it returns to account login
 * rather than logging in.
 */
public class UserPhoneRegisterWithPasswordFragment extends BaseFragment {

    /**
     * These views are bound in onViewCreated and read on every click and timer tick, so they are
     * null before the view is created.
     */
    private EditText et_user_phone;
    private EditText et_user_code;
    private EditText et_user_pwd;
    private Button btn_get_code;
    private Button reg_compete_btn;
    private ImageButton close_btn;

    private TextView tv_tip;
    private TextView tv_private_policy;
    private ImageView iv_show_pwd;
    private CheckBox cb_register;

    /**
     * Tracks whether the password is shown as plain text. It starts true, so the first tap on the
     * eye icon masks the field and shows the closed-eye image.
     */
    private boolean isShowPwd = true;
    /**
     * Shared by getCodeSuccess, which starts it, by TimeCount's own callbacks, and by onDestroy,
     * which cancels it; it stays null until onViewCreated runs.
     */
    private TimeCount timer;

    /**
     * The phone and action are passed on unchanged; the result arrives later in the callback, off
     * the click.
     */
    private void getPhoneCaptcha(final Activity activity, String phone, final String action) {
        LoginViewModel.getPhoneCaptcha(activity, phone, action, new ICallback() {
            @Override
            public void onResult(int code, String msg) {
                // The reply can come after the fragment has left its activity; getActivity is then
                // null, and both the toast and the button update are skipped.
                if (getActivity() == null) {
                    return;
                }
                // Status 1 starts the countdown. Any other status shows the server message, and
                // the button stays enabled so the user can ask again.
                if (code == 1) {
                    getCodeSuccess();
                } else {
                    new TosUtil(getActivity(), TosUtil.TOAST_ERROR, msg).show();
                }
            }
        });

    }

    /**
     * The button stays disabled until the timer's onFinish, so no new code can be requested for 60
     * s.
     */
    private void getCodeSuccess() {
        btn_get_code.setEnabled(false);
        // Setting the label before start means the old text is never shown while the button is
        // disabled, even before the first tick rewrites it.
        btn_get_code.setText("60s");
        timer.start();
    }

    /**
     * The arguments are passed to setPassword as phone, password, code, which is not the order of
     * this method's own parameters.
     */
    private void startRegister(Activity activity, String phone, String code, String pwd) {
          // Inside the callback, `code` is the result status and hides the verification-code
          // parameter.
          SdkPlatformImpl.loginViewModel.setPassword(activity, phone, pwd, code, new ICallback() {
            @Override
            public void onResult(int code, String msg) {
                // On success the server message is shown in green, and the user goes to account
                // login to sign in with the new password.
                if (code == 1) {
                    // The name recorded comes from the SdkLoginInfo singleton, not from the phone
                    // argument.
                    AdvertiseManager.defaultManager(activity).registration(activity, SdkLoginInfo.getInstance().uname);
                    new TosUtil(getActivity(), TosUtil.TOAST_GREEN, msg).show();
                    // Unlike the set-password screen, success does not finish the activity or
                    // report a login; the user must sign in on the account screen.
                    loginImpl.switchFragment(UserAccountLoginFragment.class.getSimpleName(), null);
                } else {
                    new TosUtil(getActivity(), TosUtil.TOAST_ERROR, msg).show();

                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "yyxx_ui_phone_register_with_pwd"), container, false);
        view.setClickable(true);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        et_user_phone = view.findViewById(ResourceUtil.getId(getActivity(), "et_user_phone"));
        et_user_code = view.findViewById(ResourceUtil.getId(getActivity(), "et_user_code"));
        et_user_pwd = view.findViewById(ResourceUtil.getId(getActivity(), "et_user_pwd"));
        btn_get_code = view.findViewById(ResourceUtil.getId(getActivity(), "btn_get_code"));
        reg_compete_btn = view.findViewById(ResourceUtil.getId(getActivity(), "reg_compete_btn"));
        close_btn = view.findViewById(ResourceUtil.getId(getActivity(), "close_btn"));
        btn_get_code.setOnClickListener(this);
        close_btn.setOnClickListener(this);
        reg_compete_btn.setOnClickListener(this);
       iv_show_pwd =  view.findViewById(ResourceUtil.getId(getActivity(), "iv_show_pwd"));
       iv_show_pwd.setOnClickListener(this);
       cb_register = view.findViewById(ResourceUtil.getId(getActivity(), "cb_register"));
       tv_tip = view.findViewById(ResourceUtil.getId(getActivity(), "tv_tip"));
       tv_tip.setOnClickListener(this);
       tv_private_policy = view.findViewById(ResourceUtil.getId(getActivity(), "tv_private_policy"));
       tv_private_policy.setOnClickListener(this);
       // The timer runs 60000 ms with 1000 ms ticks. It is created once and restarted by each
       // successful code request.
       timer = new TimeCount(60000, 1000);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Ids are looked up by name through ResourceUtil on each click, so each branch compares
        // against a value resolved at run time.
        if (id == ResourceUtil.getId(getActivity(), "btn_get_code")) {
            String phone = et_user_phone.getText().toString();
            // Only the length is checked. Any input of 10 or more characters is sent.
            if (phone.length() < 10) {
                new TosUtil(getActivity(), TosUtil.TOAST_ERROR, getString(ResourceUtil.getStringId(getActivity(), "yyxx_ui_pls_input_right_phone"))).show();
            } else {
                // "register" tells the captcha request which flow the code is for.
                getPhoneCaptcha(getActivity(), phone, "register");
            }

        } else if (id == ResourceUtil.getId(getActivity(), "reg_compete_btn")) {
            //注册操作
            String phone = et_user_phone.getText().toString();
            String code = et_user_code.getText().toString();
            String pwd = et_user_pwd.getText().toString();
            // The agreement is checked before any field, so an unchecked box is reported even when
            // every field is empty.
            if(!cb_register.isChecked()){
                new TosUtil(getActivity(), TosUtil.TOAST_ERROR, getActivity().getString(ResourceUtil.getStringId(getActivity(), "yyxx_ui_pls_checked_reg_tip"))).show();
                return;
            }
            // Fields are checked in order phone, code, password, and only the first failure shows
            // a toast. Example: phone "1234567890" (10 characters) passes, then code "123" fails
            // with the code message and the password is never checked.
            if (phone.length() < 10) {
                new TosUtil(getActivity(), TosUtil.TOAST_ERROR, getString(ResourceUtil.getStringId(getActivity(), "yyxx_ui_pls_input_right_phone"))).show();
            } else if (code.length() < 4 || TextUtils.isEmpty(code)) {
                new TosUtil(getActivity(), TosUtil.TOAST_ERROR, getString(ResourceUtil.getStringId(getActivity(), "yyxx_ui_pls_input_right_code"))).show();
            } else if(pwd.length() < 6 || TextUtils.isEmpty(pwd)){
                new TosUtil(getActivity(), TosUtil.TOAST_ERROR, getString(ResourceUtil.getStringId(getActivity(), "yyxx_ui_pwd_limit_6"))).show();
            }else {
                startRegister(getActivity(), phone, code, pwd);
            }


        } else if (id == ResourceUtil.getId(getActivity(), "close_btn")) {
            // Closing goes back to account login, the same screen a successful registration leads
            // to.
            loginImpl.switchFragment(UserAccountLoginFragment.class.getSimpleName(), null);
        } else if(id == ResourceUtil.getId(getActivity(), "iv_show_pwd")){
            //切换密码显示类型
            if(isShowPwd){
                isShowPwd = false;
                et_user_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                iv_show_pwd.setImageResource(ResourceUtil.getMipmapId(getActivity(),"yyxx_ui_close_eye"));
            }else{
                isShowPwd = true;
                // This transformation shows the typed characters as they are instead of dots.
                et_user_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                iv_show_pwd.setImageResource(ResourceUtil.getMipmapId(getActivity(),"yyxx_ui_open_eye"));
            }
        } else if(id == ResourceUtil.getId(getActivity(), "tv_tip")){
            new WvPageListDialog(getActivity(), ResourceUtil.getStyleId(getActivity(), "yyxx_ui_base_dialog"), SdkPlatformImpl.initConfig.agreement_user).show();
        } else if(id == ResourceUtil.getId(getActivity(), "tv_private_policy")){
            new WvPageListDialog(getActivity(), ResourceUtil.getStyleId(getActivity(), "yyxx_ui_base_dialog"), SdkPlatformImpl.initConfig.agreement_privacy).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from touching the button after the fragment is
        // destroyed.
        if (timer != null) {
            // The null check covers a fragment destroyed before onViewCreated ever built the
            // timer.
            timer.cancel();
        }
    }

    /**
     * An inner, non-static class, so its callbacks can reach the fragment's button and getActivity
     * directly.
     */
    class TimeCount extends CountDownTimer {     // 计数器类，每次调用start()之后开始倒计时

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {     // 计时过程
            // Integer division shows whole seconds, e.g. 59400 ms left gives "59s".
            btn_get_code.setText(millisUntilFinished / 1000 + "s");

        }

        @Override
        public void onFinish() {       // 计时完毕时触发
            // Re-enabling here is the only way the button becomes usable again after a successful
            // code request.
            btn_get_code.setEnabled(true);
            // This restores the label from the string resource, replacing the countdown text.
            btn_get_code.setText(ResourceUtil.getStringId(getActivity(), "yyxx_ui_get_phone_code"));
        }
    }
}
