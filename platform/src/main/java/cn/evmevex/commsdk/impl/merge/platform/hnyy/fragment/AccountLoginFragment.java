/*
 * Handles login with an account name and password. After the view is created, it binds the views;
 * when saved local sessions exist, it fills a dropdown list with them and prefills the fields from
 * the first entry. onClick routes clicks by resource id: the login button validates input and
 * calls the shared login view model, the arrow toggles the saved-account list, the eye icon
 * toggles password masking, and two links switch fragments through the host activity. A successful
 * login closes the activity and starts real-name verification; a failure shows the server message
 * in an error toast.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.evmevex.commsdk.base.internal.ICallback;
import cn.evmevex.commsdk.core.utils.ResourceUtil;
import cn.evmevex.commsdk.merge.platform.view.adapter.UserListAdapter;
import cn.evmevex.commsdk.impl.merge.platform.hnyy.fragment.widget.StatusToast;
import cn.evmevex.commsdk.impl.merge.platform.hnyy.impl.HnyyFeatureImpl;
import cn.evmevex.commsdk.merge.user.UserSession;
import cn.evmevex.commsdk.merge.user.UserSessionManager;

import java.util.ArrayList;

/**
 * 账号登录
 */
public class AccountLoginFragment extends BaseLoginFragment {
    private EditText accountEdit;//账号的editText
    private EditText pwdEdit;//密码的EditText
    private ImageView dropdownButton;//下拉的箭头
    /**
     * 显示密码的切换图标
     */
    private ImageView eyeIcon;
    /**
     * 密码是否显示
     */
    private boolean pwdVisible = false;
    /**
     * 点击箭头后，显示下拉的账号，一个ListView
     */
    private ListView accountListView;
    /**
     * 下拉箭头的icon
     */
    private ImageView arrowIcon;
    /**
     * 是否点击了下拉列表
     */
    private boolean listExpanded = false;
    /**
     * 点击了下拉列表，但是本地无可选择的账号时显示的提示
     */
    private TextView listHintText;
    /**
     * 记录上次点击时间，为了防止多次点击
     */
    private long lastClickTime = 0;

    /**
     * Created only when local sessions exist. Item clicks and the prefill both read entries from
     * its list.
     */
    private UserListAdapter accountAdapter;

    private Button regButton;

    private TextView forgetPwdView;

    private ImageButton closeButton;

    /**
     * 显示账号列表
     */
    private void showAccountList() {
        // With no saved sessions, only the hint text is shown and the list stays hidden. In both
        // cases the state is marked expanded, so the next arrow click collapses it.
        if (getLocalSessions() == null) {
            listHintText.setVisibility(View.VISIBLE);
        } else {
            accountListView.setVisibility(View.VISIBLE);
            listHintText.setVisibility(View.GONE);
        }
        listExpanded = true;
    }

    /**
     * 隐藏账号列表
     */
    private void hideAccountList() {
        // Also resets the arrow icon to its normal image, so an item pick collapses the list and
        // the arrow together.
        accountListView.setVisibility(View.GONE);
        listHintText.setVisibility(View.GONE);
        listExpanded = false;
        arrowIcon.setImageResource(ResourceUtil.getMipmapId(getActivity(), "hnyy_arrow_normal"));

    }

    /**
     * Read fresh from the session manager on every call rather than cached.
     */
    private ArrayList<UserSession> getLocalSessions() {
        return UserSessionManager.getInstance().getLocalSession();
    }

    /**
     * Stays null until the user picks a saved account from the list; prefilling the first entry
     * does not set it. It keeps the last picked value and is sent with every later login attempt.
     */
    private String loginToken;

    /**
     * Checks run in order: empty account, empty password, account under 6 characters, password
     * under 6 characters. The first failure shows its toast and stops the request. Example:
     * account "abc" with password "123456" passes both empty checks, then fails the account length
     * check.
     */
    private void loginWithAccount(String accountName, String password) {
        if (TextUtils.isEmpty(accountName)) {
            new StatusToast(getActivity(), StatusToast.STYLE_ERROR, getString(ResourceUtil.getStringId(getActivity(), "hnyy_band_need_account"))).show();
            return;
        }

        if (TextUtils.isEmpty(password)) {
            new StatusToast(getActivity(), StatusToast.STYLE_ERROR, getString(ResourceUtil.getStringId(getActivity(), "hnyy_band_need_pwd"))).show();
            return;
        }

        if (accountName.length() < 6) {
            new StatusToast(getActivity(), StatusToast.STYLE_ERROR, getString(ResourceUtil.getStringId(getActivity(), "hnyy_account_limit_6"))).show();
            return;
        }

        if (password.length() < 6) {
            new StatusToast(getActivity(), StatusToast.STYLE_ERROR, getString(ResourceUtil.getStringId(getActivity(), "hnyy_pwd_limit_6"))).show();
            return;
        }

        // The callback treats result code 1 as success; any other code shows msg as the error.
        HnyyFeatureImpl.loginViewModel.accountLogin(getActivity(), accountName, password, loginToken, new ICallback() {
            @Override
            public void onResult(int code, String msg) {
                // The fragment may be detached by the time the result arrives, and then
                // getActivity() is null.
                if (getActivity() == null) {
                    return;
                }
                if (code == 1) {
                    // Acts only if the activity is not already finishing. It closes the login
                    // screen first, then starts real-name verification.
                    if (!getActivity().isFinishing()) {
                        getActivity().finish();
                        HnyyFeatureImpl.getInstance(getActivity()).verifyRealNameAndStart();
                    }
                } else {
                    new StatusToast(getActivity(), StatusToast.STYLE_ERROR, msg).show();
                }
            }
        });
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is looked up by name at runtime through ResourceUtil.
        View view = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "hnyy_account_login"), container, false);
        // A clickable root takes touches itself, so they do not fall through to views underneath
        // this fragment.
        view.setClickable(true);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The base class binds the customer-service button and captures the host login activity.
        super.onViewCreated(view, savedInstanceState);
        accountEdit = view.findViewById(ResourceUtil.getId(getActivity(), "reg_account_edit"));
        pwdEdit = view.findViewById(ResourceUtil.getId(getActivity(), "reg_pwd_edit"));
        // dropdownButton and arrowIcon are found with the same "down_btn" id, so both fields hold
        // the same view. Each click is handled once by the down_btn branch of onClick.
        dropdownButton = view.findViewById(ResourceUtil.getId(getActivity(), "down_btn"));
        dropdownButton.setOnClickListener(this);

        eyeIcon = view.findViewById(ResourceUtil.getId(getActivity(), "iv_show_pwd"));
        eyeIcon.setOnClickListener(this);

        listHintText = view.findViewById(ResourceUtil.getId(getActivity(), "list_text"));
        accountListView = view.findViewById(ResourceUtil.getId(getActivity(), "account_listview"));
        arrowIcon = view.findViewById(ResourceUtil.getId(getActivity(), "down_btn"));
        arrowIcon.setOnClickListener(this);
        regButton = view.findViewById(ResourceUtil.getId(getActivity(), "reg_compete_btn"));
        regButton.setOnClickListener(this);

        forgetPwdView = view.findViewById(ResourceUtil.getId(getActivity(), "tv_fofget_pwd"));
        forgetPwdView.setOnClickListener(this);
        closeButton = view.findViewById(ResourceUtil.getId(getActivity(), "close_btn"));
        closeButton.setOnClickListener(this);

        // Fetches the sessions a second time to build the adapter; nothing is set up when the
        // result is null.
        if (getLocalSessions() != null) {
            accountAdapter = new UserListAdapter(getActivity(), getLocalSessions());
            accountListView.setAdapter(accountAdapter);
            accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The clicked position indexes the adapter's list. The chosen entry supplies
                    // the name, the password and the login token.
                    accountEdit.setText(accountAdapter.list.get(position).uname);
                    pwdEdit.setText(accountAdapter.list.get(position).password);
                    loginToken = accountAdapter.list.get(position).login_token;
                    hideAccountList();
                }
            });
            // Prefills from the first saved session but leaves loginToken unchanged.
            accountEdit.setText(accountAdapter.list.get(0).uname);
            pwdEdit.setText(accountAdapter.list.get(0).password);
        }


    }

    @Override
    public void onClick(View v) {
        // Lets the base class handle the customer-service button before the ids below are checked.
        super.onClick(v);
        int id = v.getId();
        // Ids are resolved by name at runtime and are not constants, so this uses an if-else chain
        // instead of a switch.
        if (id == ResourceUtil.getId(getActivity(), "reg_compete_btn")) {
            // Same two-second throttle as the floating icon: a second tap within 2000 ms of an
            // accepted one is ignored.
            if (System.currentTimeMillis() - lastClickTime < 2000) {
                return;
            }
            lastClickTime = System.currentTimeMillis();
            loginWithAccount(accountEdit.getText().toString(), pwdEdit.getText().toString());
        } else if (id == ResourceUtil.getId(getActivity(), "down_btn")) {
            // listExpanded decides the direction. The arrow image is set here before the list is
            // shown or hidden.
            if (!listExpanded) {
                arrowIcon.setImageResource(ResourceUtil.getMipmapId(getActivity(), "hnyy_arrow_select"));
                showAccountList();
            } else {
                arrowIcon.setImageResource(ResourceUtil.getMipmapId(getActivity(), "hnyy_arrow_normal"));
                hideAccountList();
            }
        } else if (id == ResourceUtil.getId(getActivity(), "iv_show_pwd")) {
            if (!pwdVisible) {
                pwdVisible = true;
                // Shows the password as plain text. The else branch sets the masking method back.
                pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());//设置为 明文
                eyeIcon.setImageResource(ResourceUtil.getMipmapId(getActivity(), "hnyy_open_eye"));
            } else {
                pwdVisible = false;
                pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());//设置为 密文（*）
                eyeIcon.setImageResource(ResourceUtil.getMipmapId(getActivity(), "hnyy_close_eye"));
            }
        } else if (id == ResourceUtil.getId(getActivity(), "close_btn")) {
            // The close button leads to the phone login screen rather than closing the activity.
            super.loginActivity.switchFragment("UserPhoneLoginFragment", null);
        } else if (id == ResourceUtil.getId(getActivity(), "tv_fofget_pwd")) {
            super.loginActivity.switchFragment("UserRetrievePwdFragment", null);
        }
    }

}
