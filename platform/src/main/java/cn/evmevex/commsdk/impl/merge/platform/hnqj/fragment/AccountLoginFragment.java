/*
 * Runs the account and password login form shown inside HNYYLoginActivity. Stored sessions from
 * UserSessionManager pre-fill the form from the first entry, and a dropdown lets the user pick
 * another entry, which also supplies that session's login token. A login tap is throttled to one
 * per two seconds and validated locally before HnyyFeatureImpl.loginViewModel.accountLogin is
 * called. Code 1 finishes the activity and starts real-name verification; any other code shows the
 * returned message as an error toast. The remaining buttons toggle password visibility or ask the
 * host activity to switch fragments.
 */
package cn.evmevex.commsdk.impl.merge.platform.hnqj.fragment;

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
import cn.evmevex.commsdk.impl.merge.platform.hnyy.fragment.widget.StatusToast;
import cn.evmevex.commsdk.impl.merge.platform.hnyy.impl.HnyyFeatureImpl;
import cn.evmevex.commsdk.merge.platform.view.adapter.UserListAdapter;
import cn.evmevex.commsdk.merge.user.UserSession;
import cn.evmevex.commsdk.merge.user.UserSessionManager;

import java.util.ArrayList;

public class AccountLoginFragment extends CustomerServiceFragment {

    private EditText accountEdit;
    private EditText pwdEdit;
    private ImageView showPwdButton;
    private ImageButton closeButton;
    private TextView forgetPwdText;
    private Button loginButton;
    private ImageView arrowButton;
    private ListView userListView;
    private TextView listHintText;
    private ImageView arrowImage;

    /**
     * false means the password field shows masked text; each eye-button tap flips it.
     */
    private boolean pwdVisible = false;
    /**
     * Tracks whether the dropdown is open, even when only the empty-list hint is visible.
     */
    private boolean listExpanded = false;
    private long lastClickTime = 0;

    private UserListAdapter sessionAdapter;

    /**
     * Set only when the user taps a list entry, and the pre-fill from the first session does not
     * set it. It is passed to accountLogin as-is, so it may be null.
     */
    private String loginToken;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "qj_account_login"), container, false);
        // A clickable root consumes taps on empty areas, so they do not fall through to views
        // behind the fragment.
        view.setClickable(true);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Must run first: the base class wires the customer-service button and sets loginActivity,
        // which the close and forgot-password branches use.
        super.onViewCreated(view, savedInstanceState);
        accountEdit = view.findViewById(ResourceUtil.getId(getActivity(), "reg_account_edit"));
        pwdEdit = view.findViewById(ResourceUtil.getId(getActivity(), "reg_pwd_edit"));
        arrowButton = view.findViewById(ResourceUtil.getId(getActivity(), "down_btn"));
        arrowButton.setOnClickListener(this);

        showPwdButton = view.findViewById(ResourceUtil.getId(getActivity(), "iv_show_pwd"));
        showPwdButton.setOnClickListener(this);

        listHintText = view.findViewById(ResourceUtil.getId(getActivity(), "list_text"));
        userListView = view.findViewById(ResourceUtil.getId(getActivity(), "account_listview"));
        // Looks up the same "down_btn" id as arrowButton, so both fields hold one view. Setting
        // the listener again replaces it with the same target, and each tap reaches onClick once.
        arrowImage = view.findViewById(ResourceUtil.getId(getActivity(), "down_btn"));
        arrowImage.setOnClickListener(this);

        loginButton = view.findViewById(ResourceUtil.getId(getActivity(), "reg_compete_btn"));
        loginButton.setOnClickListener(this);
        forgetPwdText = view.findViewById(ResourceUtil.getId(getActivity(), "tv_fofget_pwd"));
        forgetPwdText.setOnClickListener(this);
        closeButton = view.findViewById(ResourceUtil.getId(getActivity(), "close_btn"));
        closeButton.setOnClickListener(this);


        // A null result means no stored sessions, so no adapter is bound and both fields start
        // empty.
        if (getLocalSessions() != null) {
            sessionAdapter = new UserListAdapter(getActivity(), getLocalSessions());
            userListView.setAdapter(sessionAdapter);
            userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes the adapter's list, copying that session's name, password
                    // and token into the form.
                    accountEdit.setText(sessionAdapter.list.get(position).uname);
                    pwdEdit.setText(sessionAdapter.list.get(position).password);
                    loginToken = sessionAdapter.list.get(position).login_token;
                    hideSessionList();
                }
            });
            // Pre-fills from the first stored session, leaving loginToken unset.
            accountEdit.setText(sessionAdapter.list.get(0).uname);
            pwdEdit.setText(sessionAdapter.list.get(0).password);
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles the customer-service id. The remaining ids are resolved by name
        // on every click and compared in turn.
        super.onClick(v);
        int id = v.getId();
        if (id == ResourceUtil.getId(getActivity(), "reg_compete_btn")) {
            // Example: taps at 10000 ms and 11500 ms run only the first. A tap rejected later by
            // validation still counts, because the timestamp is set before login().
            if((System.currentTimeMillis() - lastClickTime) < 2000){
                return;
            }
            lastClickTime = System.currentTimeMillis();
            login(accountEdit.getText().toString(),pwdEdit.getText().toString());
        } else if(id == ResourceUtil.getId(getActivity(), "down_btn")) {
            if (!listExpanded) {
                // The arrow shows the selected image only while expanding. hideSessionList resets
                // it both here and after an item pick.
                arrowImage.setImageResource(ResourceUtil.getMipmapId(getActivity(), "qj_arrow_select"));
                showSessionList();
            } else {
                arrowImage.setImageResource(ResourceUtil.getMipmapId(getActivity(), "qj_arrow_normal"));
                hideSessionList();
            }
        } else if(id == ResourceUtil.getId(getActivity(), "iv_show_pwd")) {
            if(!pwdVisible){
                pwdVisible = true;
                pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                showPwdButton.setImageResource(ResourceUtil.getMipmapId(getActivity(), "qj_open_eye"));
            } else {
                pwdVisible = false;
                pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                showPwdButton.setImageResource(ResourceUtil.getMipmapId(getActivity(), "qj_close_eye"));
            }
        } else if(id == ResourceUtil.getId(getActivity(), "close_btn")) {
            // Close does not finish the activity; it asks the host to show the fragment named
            // "UserPhoneLoginFragment".
            super.loginActivity.switchFragment("UserPhoneLoginFragment", null);
        } else if(id == ResourceUtil.getId(getActivity(), "tv_fofget_pwd")) {
            super.loginActivity.switchFragment("UserRetrievePwdFragment", null);
        }
    }

    //显示当前手机已登录的会话
    private void showSessionList() {
        // With no stored sessions, only the hint is shown. listExpanded still becomes true, so the
        // next arrow tap hides the hint.
        if (getLocalSessions() == null) {
            listHintText.setVisibility(View.VISIBLE);
        } else {
            userListView.setVisibility(View.VISIBLE);
            listHintText.setVisibility(View.GONE);
        }
        listExpanded = true;
    }

    private void hideSessionList() {
        // Hides both the list and the hint whichever was shown, and resets the arrow, so the
        // item-click path needs no extra steps.
        userListView.setVisibility(View.GONE);
        listHintText.setVisibility(View.GONE);
        listExpanded = false;
        arrowImage.setImageResource(ResourceUtil.getMipmapId(getActivity(), "qj_arrow_normal"));
    }

    private ArrayList<UserSession> getLocalSessions() {
        // Fetched again on each call rather than cached, so the list check reflects the manager's
        // current state.
        return UserSessionManager.getInstance().getLocalSession();
    }

    private void login(String account, String pwd) {
        // Checks run in order and stop at the first failure. Emptiness is tested before length, so
        // an empty field gets its own message. Example: "abc" with "123456" shows the
        // account-length toast; "abcdef" with "" shows the need-password toast.
        if (TextUtils.isEmpty(account)) {
            // 需要设定账号
            new StatusToast(getActivity(), StatusToast.STYLE_ERROR, getString(ResourceUtil.getStringId(getActivity(), "qj_band_need_account"))).show();
            return;
        } if (TextUtils.isEmpty(pwd)) {
            // 需要设定密码
            new StatusToast(getActivity(), StatusToast.STYLE_ERROR, getString(ResourceUtil.getStringId(getActivity(), "qj_band_need_pwd"))).show();
            return;
        }

        if (account.length() < 6) {
            new StatusToast(getActivity(), StatusToast.STYLE_ERROR, getString(ResourceUtil.getStringId(getActivity(), "qj_account_limit_6"))).show();
            return;
        }

        if (pwd.length() < 6) {
            new StatusToast(getActivity(), StatusToast.STYLE_ERROR, getString(ResourceUtil.getStringId(getActivity(), "qj_pwd_limit_6"))).show();
            return;
        }

        HnyyFeatureImpl.loginViewModel.accountLogin(getActivity(), account, pwd, loginToken, new ICallback() {
            @Override
            public void onResult(int code, String msg) {
                // The result may arrive after the fragment has left its activity; a null activity
                // drops it silently.
                if (getActivity() == null) {
                    return;
                }
                // 1 is the only success code. The activity is finished, then real-name
                // verification starts, using the same activity reference obtained afterwards.
                if (code == 1) {
                    // 登录成功
                    if (!getActivity().isFinishing()) {
                        getActivity().finish();
                        HnyyFeatureImpl.getInstance(getActivity()).verifyRealNameAndStart();
                    }
                } else {
                    // 登录失败
                    new StatusToast(getActivity(), StatusToast.STYLE_ERROR, msg).show();
                }
            }
        });

    }

}
