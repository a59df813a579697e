/*
 * Resets a password using a phone verification code. Asking for a code checks that the phone
 * number is at least 10 characters and then requests a captcha with action "modify_pwd". If that
 * succeeds, the code button is disabled and a 60-second countdown shows the remaining seconds,
 * then re-enables it. The complete button checks the phone, code and new password lengths in that
 * order and then calls the view model's resetPassword. On success it shows a green toast and
 * switches to the account login page. The countdown timer is created in onViewCreated and
 * cancelled in onDestroy.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import cn.evmevex.commsdk.base.internal.ICallback;
import cn.evmevex.commsdk.core.utils.ResourceUtil;
import cn.evmevex.commsdk.merge.LoginViewModel;
import cn.evmevex.commsdk.merge.platform.view.LoginFragmentTag;
import cn.evmevex.commsdk.merge.platform.view.fragment.widget.TosUtil;
import cn.evmevex.commsdk.merge.platform.view.impl.SdkPlatformImpl;

public class UserRetrievePwdFragment extends BaseFragment {

  private EditText et_user_phone;
  private EditText et_user_code;
  private Button btn_get_code;
  private Button reg_compete_btn;
  private ImageButton close_btn;
  private EditText et_user_pwd;
  private ImageView iv_show_pwd;
  /**
   * Starts true, so the first tap on the eye icon masks the password.
   */
  private boolean isShowPwd = true;
  /**
   * Created in onViewCreated; getCodeSuccess and onDestroy depend on it being set there.
   */
  private TimeCount timer;

  /**
   * The literal "modify_pwd" is passed as the action argument. Only a success result starts the
   * resend countdown.
   */
  private void getPhoneCaptcha(Activity act, String phone, String action) {
    LoginViewModel.getPhoneCaptcha(act, phone, action, new ICallback() {
      @Override
      public void onResult(int code, String msg) {
        // The reply can arrive after the fragment has been detached, and then no toast or button
        // update is attempted.
        if (getActivity() == null) {
          return;
        }
        if (code == 1) {
          getCodeSuccess();
        } else {
          new TosUtil(getActivity(), TosUtil.TOAST_ERROR, msg).show();
        }
      }
    });
  }

  private void getCodeSuccess() {
    // Disabling the button prevents a repeat request until TimeCount.onFinish re-enables it.
    btn_get_code.setEnabled(false);
    btn_get_code.setText("60s");
    timer.start();
  }


  private void resetPwdWithPhone(Activity act, String user, String key, String pwd) {
    // resetPassword takes the password before the verification key, which is the opposite of this
    // method's parameter order.
    SdkPlatformImpl.loginViewModel.resetPassword(act, user, pwd, key, new ICallback() {
      @Override
      public void onResult(int code, String msg) {
        // Code 1 is success; the returned message is shown in both branches, green for success and
        // as an error otherwise.
        if (code == 1) {
          new TosUtil(getActivity(), TosUtil.TOAST_GREEN, msg).show();
          loginImpl.switchFragment(LoginFragmentTag.PAGE_ACCOUNT_LOGIN, null);
        } else {
          new TosUtil(getActivity(), TosUtil.TOAST_ERROR,msg).show();
        }
      }
    });
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View rootView = inflater.inflate(
        ResourceUtil.getLayoutId(getActivity(), "yyxx_ui_retrieve_pwd"), container, false
    );
    rootView.setClickable(true);
    return rootView;
  }


  /**
   * Describes a reset outcome: the new password on success and a message on failure.
   */
  public interface ResetPwdCallback {
    public void onResetSuccess(String pwd);

    public void onResetFailed(String msg);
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

    (iv_show_pwd = view.findViewById(ResourceUtil.getId(getActivity(), "iv_show_pwd"))).setOnClickListener(this);

    // Total 60000 ms with a tick every 1000 ms, so the label counts down roughly from 60s toward
    // 1s.
    timer = new TimeCount(60000, 1000);
  }


  @Override
  public void onClick(View v) {
    super.onClick(v);
    int id = v.getId();
    if (id == ResourceUtil.getId(getActivity(), "btn_get_code")) {
      String phone = et_user_phone.getText().toString();
      // The phone number is checked only for length, not for digits; for example, a 9-character
      // entry is rejected before any request is sent.
      if (phone.length() < 10) {
        new TosUtil(getActivity(), TosUtil.TOAST_ERROR,
            getString(ResourceUtil.getStringId(getActivity(), "yyxx_ui_pls_input_right_phone"))).show();
      } else {
        getPhoneCaptcha(getActivity(), phone, "modify_pwd");
      }
    } else if (id == ResourceUtil.getId(getActivity(), "reg_compete_btn")) {
      String user = et_user_phone.getText().toString();
      String key = et_user_code.getText().toString();
      String pwd = et_user_pwd.getText().toString();
      //进行校验
      if (user.length() < 10) {

        new TosUtil(getActivity(), TosUtil.TOAST_ERROR,
            getString(ResourceUtil.getStringId(getActivity(), "yyxx_ui_pls_input_right_phone"))).show();
      } else if (key.length() < 4 || TextUtils.isEmpty(key)) {

        new TosUtil(getActivity(), TosUtil.TOAST_ERROR,
            getString(ResourceUtil.getStringId(getActivity(), "yyxx_ui_pls_input_right_code"))).show();
      } else if (pwd.length() < 6 || TextUtils.isEmpty(pwd)) {

        new TosUtil(getActivity(), TosUtil.TOAST_ERROR,
            getString(ResourceUtil.getStringId(getActivity(), "yyxx_ui_pwd_limit_6"))).show();
      } else {
        resetPwdWithPhone(getActivity(), user, key, pwd);
      }
    } else if (id == ResourceUtil.getId(getActivity(), "close_btn")) {
      loginImpl.switchFragment(LoginFragmentTag.PAGE_ACCOUNT_LOGIN, null);
    } else if (id == ResourceUtil.getId(getActivity(), "iv_show_pwd")) {
      if (isShowPwd) {
        isShowPwd = false;
        et_user_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        iv_show_pwd.setImageResource(
            ResourceUtil.getMipmapId(getActivity(), "yyxx_ui_close_eye"));
      } else {
        isShowPwd = true;
        et_user_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        iv_show_pwd.setImageResource(
            ResourceUtil.getMipmapId(getActivity(), "yyxx_ui_open_eye"));
      }
    }
  }


  @Override
  public void onDestroy() {
    super.onDestroy();
    // Cancelling stops ticks that would otherwise keep updating the button after the fragment is
    // gone.
    if (timer != null) {
      timer.cancel();
    }
  }

  /**
   * This is an inner (non-static) class so its callbacks can reach btn_get_code and getActivity of
   * the enclosing fragment.
   */
  class TimeCount extends CountDownTimer {

    public TimeCount(long millisInFuture, long countDownInterval) {
      super(millisInFuture, countDownInterval);// 第一个参数是毫秒，第二个参数是回调时间间隔，毫秒
    }

    @Override
    public void onTick(long millisUntilFinished) {
      // Integer division drops the fraction, so 42999 ms left displays "42s".
      btn_get_code.setText(millisUntilFinished / 1000 + "s");
    }

    @Override
    public void onFinish() {
      btn_get_code.setEnabled(true);
      // Passing an int id makes setText load that string resource and restores the original button
      // label.
      btn_get_code.setText(ResourceUtil.getStringId(getActivity(), "yyxx_ui_get_phone_code"));
    }
  }
}
