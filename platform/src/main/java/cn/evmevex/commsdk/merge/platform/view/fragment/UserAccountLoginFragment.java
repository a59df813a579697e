/*
 * Lets a user sign in with an account name and password, or pick a saved session from a list that
 * drops down under an arrow. onViewCreated binds the views and, when UserSessionManager has local
 * sessions, fills the list and pre-fills both fields from its first entry; picking a row copies
 * that row's name, password and token. The login button ignores repeat taps within 2 seconds, then
 * startLogin checks the input locally before calling SdkPlatformImpl.loginViewModel.accountLogin.
 * On success it finishes the activity; other buttons toggle password visibility or switch pages
 * through loginImpl.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.evmevex.commsdk.base.internal.ICallback;
import cn.evmevex.commsdk.core.utils.ResourceUtil;
import cn.evmevex.commsdk.merge.platform.view.LoginFragmentTag;
import cn.evmevex.commsdk.merge.platform.view.adapter.UserListAdapter;
import cn.evmevex.commsdk.merge.platform.view.fragment.widget.TosUtil;
import cn.evmevex.commsdk.merge.platform.view.impl.SdkPlatformImpl;
import cn.evmevex.commsdk.merge.user.UserSession;
import cn.evmevex.commsdk.merge.user.UserSessionManager;

import java.util.ArrayList;

public class UserAccountLoginFragment extends BaseFragment {
    private EditText reg_account_edit;
    private EditText reg_pwd_edit;
    private ImageView down_btn;
    /**
     * 是否显示密码，默认不显示
     */
    private boolean isShowPwd = false;
    private ImageView iv_show_pwd;
    private Button reg_compete_btn;
    private TextView tv_fofget_pwd;
    private ImageButton close_btn;

    private ListView account_listview;
    private ImageView showListView;
    private TextView list_text;
    private boolean isShowList = false;
    /**
     * Time in ms of the last accepted login tap; the starting 0 lets the first tap through.
     */
    private long clickLoginTime = 0;
    private UserListAdapter userListAdapter;
    /**
     * Token of the saved session picked in the list, passed to accountLogin. It stays null until a
     * row is picked, because the first-row pre-fill sets only the name and password.
     */
    private String login_token;



    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtil.getLayoutId(
                getActivity(), "yyxx_ui_account_login"), container, false);
        // A clickable root consumes touches, so they do not fall through to views beneath this
        // fragment.
        view.setClickable(true);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        reg_account_edit = view.findViewById(ResourceUtil.getId(getActivity(), "reg_account_edit"));
        reg_pwd_edit = view.findViewById(ResourceUtil.getId(getActivity(), "reg_pwd_edit"));
        down_btn = view.findViewById(ResourceUtil.getId(getActivity(), "down_btn"));
        down_btn.setOnClickListener(this);
        iv_show_pwd = view.findViewById(ResourceUtil.getId(getActivity(), "iv_show_pwd"));
        iv_show_pwd.setOnClickListener(this);

        list_text = view.findViewById(ResourceUtil.getId(getActivity(),"list_text"));
        account_listview = view.findViewById(ResourceUtil.getId(getActivity(),"account_listview"));
        // Looks up the same down_btn id as down_btn, so both fields hold one view; its arrow image
        // follows isShowList.
        showListView = view.findViewById(ResourceUtil.getId(getActivity(),"down_btn"));
        showListView.setOnClickListener(this);

        reg_compete_btn = view.findViewById(ResourceUtil.getId(getActivity(), "reg_compete_btn"));
        reg_compete_btn.setOnClickListener(this);

        tv_fofget_pwd = view.findViewById(ResourceUtil.getId(getActivity(), "tv_fofget_pwd"));
        tv_fofget_pwd.setOnClickListener(this);

        close_btn = view.findViewById(ResourceUtil.getId(getActivity(), "close_btn"));
        close_btn.setOnClickListener(this);
        // Each getData call reads the sessions from UserSessionManager anew. The row handler reads
        // its entries back from userListAdapter.list by position.
        if(getData()!=null){
            userListAdapter = new UserListAdapter(getActivity(),getData());
            account_listview.setAdapter(userListAdapter);
            account_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    reg_account_edit.setText(userListAdapter.list.get(position).uname);
                    reg_pwd_edit.setText(userListAdapter.list.get(position).password);
                    login_token = userListAdapter.list.get(position).login_token;
                    hideListView();
                }
            });
            // Pre-fills the first saved session, so a returning user can tap login at once.
            reg_account_edit.setText(userListAdapter.list.get(0).uname);
            reg_pwd_edit.setText(userListAdapter.list.get(0).password);
        }

    }

    private void showListView(){
        // With no saved sessions, only list_text is shown in place of the list.
        if(getData() == null){
            list_text.setVisibility(View.VISIBLE);
        }else {
            account_listview.setVisibility(View.VISIBLE);
            list_text.setVisibility(View.GONE);
        }
        isShowList = true;
    }

    private void hideListView(){
        account_listview.setVisibility(View.GONE);
        list_text.setVisibility(View.GONE);
        isShowList = false;
        // Resets the arrow here too, because picking a row hides the list without going through
        // the arrow's click branch.
        showListView.setImageResource(ResourceUtil.getMipmapId(getActivity(),"yyxx_ui_arrow_normal"));
    }

    private ArrayList<UserSession> getData(){
        return UserSessionManager.getInstance().getLocalSession();
    }


    @Override
    public void onClick(View view) {
        // BaseFragment's service-button handling runs first; the ids are then compared in turn,
        // and at most one branch matches.
        super.onClick(view);
        if (view.getId() == ResourceUtil.getId(getActivity(), "reg_compete_btn")) {
            // Example: a tap at 10,000 ms is accepted and stored; a tap at 11,500 ms gives 1,500 <
            // 2,000 and is ignored; a tap at 12,000 ms passes.
            if (System.currentTimeMillis() - clickLoginTime < 2000) {
                return;
            }
            clickLoginTime = System.currentTimeMillis();
            startLogin(reg_account_edit.getText().toString(), reg_pwd_edit.getText().toString());
        } else if(view.getId() == ResourceUtil.getId(getActivity(),"down_btn")){
            if(!isShowList){
                showListView.setImageResource(ResourceUtil.getMipmapId(getActivity(),"yyxx_ui_arrow_select"));
                showListView();
            }else {
                showListView.setImageResource(ResourceUtil.getMipmapId(getActivity(),"yyxx_ui_arrow_normal"));
                hideListView();
            }
        }else if (view.getId() == ResourceUtil.getId(getActivity(), "iv_show_pwd")) {
            if (!isShowPwd) {
                isShowPwd = true;
                // HideReturnsTransformationMethod shows the password as plain text;
                // PasswordTransformationMethod in the other branch masks it again.
                reg_pwd_edit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                iv_show_pwd.setImageResource(ResourceUtil.getMipmapId(getActivity(), "yyxx_ui_open_eye"));
            } else {
                isShowPwd = false;
                reg_pwd_edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                iv_show_pwd.setImageResource(ResourceUtil.getMipmapId(getActivity(), "yyxx_ui_close_eye"));
            }
        }else if(view.getId() == ResourceUtil.getId(getActivity(),"close_btn")){
            // Both page switches rely on loginImpl, which BaseFragment sets only under a
            // YYXXLoginActivity host.
            super.loginImpl.switchFragment(LoginFragmentTag.PAGE_PHONE_LOGIN, null);
        }else if(view.getId() == ResourceUtil.getId(getActivity(),"tv_fofget_pwd")){
            super.loginImpl.switchFragment(LoginFragmentTag.PAGE_RETRIEVE_PASSWORD, null);
        }
    }

    private void startLogin(String account, String pwd) {
        // Checks run in order and stop at the first failure with its own toast: empty account,
        // empty password, then either one shorter than 6 characters. For example, "abc12" has 5
        // characters and fails.
        if(TextUtils.isEmpty(account)){
            //账号为空
            new TosUtil(getActivity(), TosUtil.TOAST_ERROR, getString(ResourceUtil.getStringId(getActivity(), "yyxx_ui_band_need_account"))).show();
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            //密码为空
            new TosUtil(getActivity(), TosUtil.TOAST_ERROR, getString(ResourceUtil.getStringId(getActivity(), "yyxx_ui_band_need_pwd"))).show();
            return;
        }
        if (account.length() < 6) {
            //账号少于6位
            new TosUtil(getActivity(), TosUtil.TOAST_ERROR, getString(ResourceUtil.getStringId(getActivity(), "yyxx_ui_account_limit_6"))).show();
            return;
        }
        if (pwd.length() < 6) {
            //密码少于6位
            new TosUtil(getActivity(), TosUtil.TOAST_ERROR, getString(ResourceUtil.getStringId(getActivity(), "yyxx_ui_pwd_limit_6"))).show();
            return;
        }

        // The activity is captured now, so the callback can finish it when the reply arrives
        // later.
        final Activity activity = getActivity();
        SdkPlatformImpl.loginViewModel.accountLogin(activity, account, pwd,login_token, new ICallback() {
            @Override
            public void onResult(int code, String message) {
                // Code 1 means success. The isFinishing check keeps an activity that is already
                // closing from being finished and reported through loginSuccess again. Any other
                // code shows the returned message.
                if (code == 1) {
                    if (!activity.isFinishing()) {
                        activity.finish();
                        SdkPlatformImpl.getInstance(activity).loginSuccess();
                    }
                } else {
                    new TosUtil(activity, TosUtil.TOAST_ERROR, message).show();
                }
            }
        });

    }

}
