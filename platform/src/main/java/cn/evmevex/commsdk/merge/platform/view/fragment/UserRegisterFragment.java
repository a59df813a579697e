/*
 * Runs the account registration screen. When the view is created it pre-fills the account field
 * with a random name and the password field with random digits, and it puts a fresh random name in
 * the account field on every resume and after every failed attempt. A click on the complete button
 * is throttled to one every two seconds and then goes to startRegister. startRegister validates
 * the input locally and then calls the shared login view model's accountRegister. On success it
 * reports the registration to the advertising manager, finishes the host activity and signals
 * login success. The other buttons toggle password masking, open the agreement pages or switch
 * fragments through loginImpl.
 */
package cn.evmevex.commsdk.merge.platform.view.fragment;

import android.app.Activity;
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
import cn.evmevex.commsdk.core.entity.SdkLoginInfo;
import cn.evmevex.commsdk.core.utils.ResourceUtil;
import cn.evmevex.commsdk.merge.platform.advertisement.AdvertiseManager;
import cn.evmevex.commsdk.merge.platform.view.LoginFragmentTag;
import cn.evmevex.commsdk.merge.platform.view.dialog.WvPageListDialog;
import cn.evmevex.commsdk.merge.platform.view.fragment.widget.TosUtil;
import cn.evmevex.commsdk.merge.platform.view.impl.SdkPlatformImpl;

import java.security.SecureRandom;
import java.util.Random;

public class UserRegisterFragment extends BaseFragment {

  private EditText reg_account_edit;
  private ImageView iv_clear_text;
  private TextView tv_tip;
  private Button reg_compete_btn;
  private ImageView iv_show_pwd;
  /**
   * Holds the state the eye icon switches away from; because it starts true, the first tap masks
   * the password and shows the closed-eye icon.
   */
  private boolean isShowPwd = true;
  private EditText reg_pwd_edit;
  private TextView tv_private_policy;
  private Button btn_phone_register;
  private Button btn_account_login;
  private ImageButton close_btn;
  private CheckBox cb_register;
  /**
   * Holds the time in milliseconds of the last accepted complete-button click; starting at zero
   * lets the first click through.
   */
  private long clickLoginTime = 0;

  /**
   * Runs the checks in a fixed order, and the first one that fails shows its error toast and
   * returns. The numeric check comes before the length check, so "1234567" gets the "not only
   * numbers" message rather than a length message.
   */
  private void startRegister(String account, String password) {
    if (!cb_register.isChecked()) {
      new TosUtil(getActivity(), TosUtil.TOAST_ERROR,
          getActivity().getString(ResourceUtil.getStringId(getActivity(), "yyxx_ui_pls_checked_reg_tip"))).show();
      return;
    }
    if (TextUtils.isEmpty(account)) {
      new TosUtil(getActivity(), TosUtil.TOAST_ERROR,
          getActivity().getString(ResourceUtil.getStringId(getActivity(), "yyxx_ui_band_need_account"))).show();
      return;
    }
    if (TextUtils.isEmpty(password)) {
      new TosUtil(getActivity(), TosUtil.TOAST_ERROR,
          getActivity().getString(ResourceUtil.getStringId(getActivity(), "yyxx_ui_band_need_pwd"))).show();
      return;
    }
    if (isNumeric(account)){
      new TosUtil(getActivity(), TosUtil.TOAST_ERROR,
              getActivity().getString(ResourceUtil.getStringId(getActivity(), "yyxx_ui_acount_not_only_number"))).show();
      return;
    }
    if (account.length() < 6 || account.length() > 20) {
      new TosUtil(getActivity(), TosUtil.TOAST_ERROR,
          getActivity().getString(ResourceUtil.getStringId(getActivity(), "yyxx_ui_regist_account_error"))).show();
      return;
    }
    if (password.length() < 6 || password.length() > 20) {
      new TosUtil(getActivity(), TosUtil.TOAST_ERROR,
          getActivity().getString(ResourceUtil.getStringId(getActivity(), "yyxx_ui_regist_pwd_error"))).show();
      return;
    }

    // The activity is held in a final local so the asynchronous callback can use it; isFinishing
    // guards against acting on an activity that is already closing.
    final Activity activity = getActivity();
    SdkPlatformImpl.loginViewModel.accountRegister(activity, account, password, new ICallback() {
      @Override
      public void onResult(int code, String message) {
        // Code 1 means success, and any other code shows the returned message. The order on
        // success is: report the registration, finish the activity, then notify loginSuccess.
        if (code == 1) {
          if (!activity.isFinishing()) {
            AdvertiseManager.defaultManager(activity).registration(activity, SdkLoginInfo.getInstance().uname);
            activity.finish();
            SdkPlatformImpl.getInstance(activity).loginSuccess();
          }
        } else {
          new TosUtil(activity, TosUtil.TOAST_ERROR, message).show();
          reg_account_edit.setText(getRandomName(7));
        }
      }
    });
  }

  /**
   * Builds 3 random letters followed by the given number of digits, so the result is 3 + length
   * characters long. A value 0–25 maps to 'a'+n and 26–51 maps to 'A'+(n-26); for example, 30
   * gives 'E'. With length 7 the name has 10 characters and is not all digits, so it passes
   * startRegister's account checks.
   */
  public static String getRandomName(int length) {
    StringBuilder sb = new StringBuilder();
    Random rand = new Random();
    for (int i = 0; i < 3; i++) {
      int randNum = rand.nextInt(52);
      char tempChar;
      if (randNum < 26) {
        tempChar = (char) (randNum + 97);
      } else {
        tempChar = (char) (randNum % 26 + 65);
      }
      sb.append(tempChar);
    }
    for (int i = 0; i < length; i++) {
      int randNum = rand.nextInt(10);
      sb.append(String.valueOf(randNum));
    }
    return sb.toString();
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View rootView = inflater.inflate(
        ResourceUtil.getLayoutId(getActivity(), "yyxx_ui_register_dialog"), container, false
    );
    // Makes the root consume taps so they do not fall through to views underneath this fragment.
    rootView.setClickable(true);
    return rootView;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    reg_account_edit = view.findViewById(ResourceUtil.getId(getActivity(), "reg_account_edit"));
    reg_pwd_edit = view.findViewById(ResourceUtil.getId(getActivity(), "reg_pwd_edit"));
    // The seven-digit password lies inside the 6–20 range that startRegister enforces.
    reg_account_edit.setText(getRandomName(7));
    reg_pwd_edit.setText(getRandom(7));
    cb_register = view.findViewById(ResourceUtil.getId(getActivity(), "cb_register"));
    (iv_clear_text = view.findViewById(ResourceUtil.getId(getActivity(), "iv_clear_text"))).setOnClickListener(this);
    (iv_show_pwd = view.findViewById(ResourceUtil.getId(getActivity(), "iv_show_pwd"))).setOnClickListener(this);
    (tv_tip = view.findViewById(ResourceUtil.getId(getActivity(), "tv_tip"))).setOnClickListener(this);
    (tv_private_policy = view.findViewById(ResourceUtil.getId(getActivity(), "tv_private_policy"))).setOnClickListener(this);
    (reg_compete_btn = view.findViewById(ResourceUtil.getId(getActivity(), "reg_compete_btn"))).setOnClickListener(this);
    (btn_phone_register = view.findViewById(ResourceUtil.getId(getActivity(), "btn_phone_register"))).setOnClickListener(this);
    (btn_account_login = view.findViewById(ResourceUtil.getId(getActivity(), "btn_account_login"))).setOnClickListener(this);
    (close_btn = view.findViewById(ResourceUtil.getId(getActivity(), "close_btn"))).setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    super.onClick(v);
    int id = v.getId();
    // View ids are looked up by name at runtime through ResourceUtil, so they are compared in an
    // if/else chain rather than a switch.
    if (id == ResourceUtil.getId(getActivity(), "reg_compete_btn")) {
      //屏蔽连续点击
      if (System.currentTimeMillis() - clickLoginTime < 2000) {
        return;
      } else {
        clickLoginTime = System.currentTimeMillis();
      }

      String account = reg_account_edit.getText().toString();
      String password = reg_pwd_edit.getText().toString();
      // 进行注册操作
      startRegister(account, password);
    } else if (id == ResourceUtil.getId(getActivity(), "iv_clear_text")) {
      reg_account_edit.setText("");
    } else if (id == ResourceUtil.getId(getActivity(), "iv_show_pwd")) {
      if (isShowPwd) {
        isShowPwd = false;
        reg_pwd_edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        iv_show_pwd.setImageResource(
            ResourceUtil.getMipmapId(getActivity(), "yyxx_ui_close_eye"));
      } else {
        isShowPwd = true;
        reg_pwd_edit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        iv_show_pwd.setImageResource(
            ResourceUtil.getMipmapId(getActivity(), "yyxx_ui_open_eye"));
      }
    } else if (id == ResourceUtil.getId(getActivity(), "tv_tip")) {
      // 显示用户协议
      WvPageListDialog wvPageListDialog = new WvPageListDialog(getActivity(),
          ResourceUtil.getStyleId(getActivity(), "yyxx_ui_base_dialog"),
          SdkPlatformImpl.initConfig.agreement_user);
      wvPageListDialog.show();
    } else if (id == ResourceUtil.getId(getActivity(), "tv_private_policy")) {
      // 显示隐私政策
      WvPageListDialog wvPageListDialog = new WvPageListDialog(getActivity(),
          ResourceUtil.getStyleId(getActivity(), "yyxx_ui_base_dialog"),
          SdkPlatformImpl.initConfig.agreement_privacy);
      wvPageListDialog.show();
    } else if (id == ResourceUtil.getId(getActivity(), "btn_phone_register")) {
      // Both this button and close_btn lead to the phone login page.
      loginImpl.switchFragment(LoginFragmentTag.PAGE_PHONE_LOGIN, null);
    } else if (id == ResourceUtil.getId(getActivity(), "btn_account_login")) {
      loginImpl.switchFragment(LoginFragmentTag.PAGE_ACCOUNT_LOGIN, null);
    } else if (id == ResourceUtil.getId(getActivity(), "close_btn")) {
      // 关闭时回到手机号登录界面
      loginImpl.switchFragment(LoginFragmentTag.PAGE_PHONE_LOGIN, null);
    }
  }

  // 每次调到此处都重置下值
  @Override
  public void onResume() {
    super.onResume();
    // Only the account name is regenerated here; the password field keeps whatever it holds.
    reg_account_edit.setText(getRandomName(7));
  }


  /**
   * 随机生成密码
   *
   * @param len 长度
   * @return 密码
   */
  String getRandom(int len) {
    // Each position is an independent SecureRandom digit from 0 to 9, so leading zeros are
    // possible, for example "0041937".
    String result = "";
    Random random = new SecureRandom();
    for (int i = 0; i < len; i++) {
      //  随机生成0~9之间的数字
      int code = random.nextInt(10);
      //将生成的数字保存到result中
      result = result + String.valueOf(code);
    }
    return result;
  }

  boolean isNumeric(String str) {

    // Scans from the last character to the first. An empty string returns true, but startRegister
    // rejects empty accounts before calling this. Character.isDigit also accepts non-ASCII Unicode
    // digits.
    int i = str.length();
    while (--i >= 0) {
      if (!Character.isDigit(str.charAt(i)))
        return false;
    }
    return true;
  }
}
