/*
 * Shows up to three locally saved accounts as tappable rows. The user can switch to one of them,
 * turn on an edit mode for deleting rows, or go to the phone login page. onViewCreated binds the
 * rows and fills them from UserSessionManager. onClick sends each tap to the edit toggle, to
 * startLogin with the row's stored name, password and token, or to a page switch. Two fields hold
 * the shared state: the edit flag, which makes rows unclickable so no login starts, and the last
 * login click time, which limits how often logins can start.
 */
package cn.evmevex.commsdk.merge.platform.view.fragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.evmevex.commsdk.base.internal.ICallback;
import cn.evmevex.commsdk.core.utils.ResourceUtil;
import cn.evmevex.commsdk.merge.platform.view.LoginFragmentTag;
import cn.evmevex.commsdk.merge.platform.view.fragment.widget.AccountLoginListView;
import cn.evmevex.commsdk.merge.platform.view.fragment.widget.TosUtil;
import cn.evmevex.commsdk.merge.platform.view.impl.SdkPlatformImpl;
import cn.evmevex.commsdk.merge.user.UserSession;
import cn.evmevex.commsdk.merge.user.UserSessionManager;

import java.util.ArrayList;

/**
 * 切换账号页面
 */
public class UserSwitchAccountLoginFragment extends BaseFragment {

    /**
     * Rows are filled in list order: item 1 gets the first saved session and item 3 the third.
     */
    private AccountLoginListView all_item_1;
    private AccountLoginListView all_item_2;
    private AccountLoginListView all_item_3;
    private TextView tv_other_login_type;
    private TextView ib_edit_account;
    /**
     * Time in ms of the last accepted login tap; starting at 0 lets the first tap always pass the
     * check in startLogin.
     */
    private long clickLoginTime = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "yyxx_ui_switch_account_login"), container, false);
        // A clickable root takes taps on empty areas, so they don't reach the views underneath.
        view.setClickable(true);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ib_edit_account = view.findViewById(ResourceUtil.getId(getActivity(), "ib_edit_account"));

        all_item_1 = view.findViewById(ResourceUtil.getId(getActivity(), "all_item_1"));
        all_item_2 = view.findViewById(ResourceUtil.getId(getActivity(), "all_item_2"));
        all_item_3 = view.findViewById(ResourceUtil.getId(getActivity(), "all_item_3"));
        all_item_1.setOnClickListener(this);
        all_item_2.setOnClickListener(this);
        all_item_3.setOnClickListener(this);
        // The third row never shows its common-use button, because the edit toggle only restores
        // that button on rows 1 and 2.
        all_item_3.btn_common_use.setVisibility(View.GONE);

        ib_edit_account.setOnClickListener(this);
        tv_other_login_type = view.findViewById(ResourceUtil.getId(getActivity(), "tv_other_login_type"));
        tv_other_login_type.setOnClickListener(this);

        // Runs after all rows are found, since filling them writes into their child views.
        getTopThirdUserInfo();
    }

    private void getTopThirdUserInfo() {
        // Only indexes 0 to 2 are placed, so any further sessions are skipped. Rows without a
        // session keep their layout state.
        ArrayList<UserSession> userSessions = UserSessionManager.getInstance().getLocalSessionLimit3();
        for (int i = 0; i < userSessions.size(); i++) {
            if (i == 0)
                setAccountLoginListView(all_item_1, userSessions.get(i));
            else if (i == 1)
                setAccountLoginListView(all_item_2, userSessions.get(i));
            else if (i == 2)
                setAccountLoginListView(all_item_3, userSessions.get(i));
        }
    }

    /**
     * 账号列表填充
     */
    private void setAccountLoginListView(AccountLoginListView item, UserSession userSession) {
        item.setVisibility(View.VISIBLE);
        item.tv_account.setText(userSession.uname);
        // Password and token are stored on the row itself, so onClick can pass them to startLogin
        // without a lookup.
        item.password = userSession.password;
        item.login_token = userSession.login_token;

        // A name made only of digits is shown as a phone account, e.g. "13800000000". A name like
        // "abc123" keeps the layout's default label and icon.
        boolean isNumber = isNumeric(userSession.uname);
        if (isNumber) {
            item.tv_account_type.setText(ResourceUtil.getStringId(getActivity(), "yyxx_ui_phone_login_user"));
            item.iv_account_icon.setImageResource(ResourceUtil.getMipmapId(getActivity(), "yyxx_ui_phone_user"));
        }

    }

    /**
     * True while delete buttons are shown; only the edit button flips it.
     */
    private boolean isEditStatus = false;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == ResourceUtil.getId(getActivity(), "ib_edit_account")) {
            // Leaving edit mode restores the edit icon with its own bounds, which
            // setCompoundDrawables needs. It then hides the delete buttons and makes the rows
            // tappable again.
            if (isEditStatus) {
                Drawable editIcon = getResources().getDrawable(ResourceUtil.getMipmapId(getActivity(), "yyxx_ui_edit_account"));
                editIcon.setBounds(0, 0, editIcon.getMinimumWidth(), editIcon.getMinimumHeight());
                ib_edit_account.setCompoundDrawables(null, null, editIcon, null);
                ib_edit_account.setText("");
                isEditStatus = false;

                all_item_1.btn_common_use.setVisibility(View.VISIBLE);
                all_item_2.btn_common_use.setVisibility(View.VISIBLE);

                all_item_1.btn_delete.setVisibility(View.GONE);
                all_item_2.btn_delete.setVisibility(View.GONE);
                all_item_3.btn_delete.setVisibility(View.GONE);

                all_item_1.setClickable(true);
                all_item_2.setClickable(true);
                all_item_3.setClickable(true);
            } else {
                // Entering edit mode swaps the icon for the commit text and shows the delete
                // buttons. It also blocks row taps, so a tap can't start a login while the user is
                // deleting.
                ib_edit_account.setCompoundDrawables(null, null, null, null);
                ib_edit_account.setText(ResourceUtil.getStringId(getActivity(), "yyxx_ui_commit_edit"));
                isEditStatus = true;

                all_item_1.btn_delete.setVisibility(View.VISIBLE);
                all_item_2.btn_delete.setVisibility(View.VISIBLE);
                all_item_3.btn_delete.setVisibility(View.VISIBLE);

                all_item_1.btn_common_use.setVisibility(View.GONE);
                all_item_2.btn_common_use.setVisibility(View.GONE);

                all_item_1.setClickable(false);
                all_item_2.setClickable(false);
                all_item_3.setClickable(false);
            }
        } else if (id == ResourceUtil.getId(getActivity(), "all_item_1")) {
            //切换账号 1
            String username = all_item_1.tv_account.getText().toString();
            startLogin(username, all_item_1.password, all_item_1.login_token);
        } else if (id == ResourceUtil.getId(getActivity(), "all_item_2")) {
            //切换账号 2
            String username = all_item_2.tv_account.getText().toString();
            startLogin(username, all_item_2.password, all_item_2.login_token);
        } else if (id == ResourceUtil.getId(getActivity(), "all_item_3")) {
            //切换账号 3
            String username = all_item_3.tv_account.getText().toString();
            startLogin(username, all_item_3.password, all_item_3.login_token);
        } else if (id == ResourceUtil.getId(getActivity(), "tv_other_login_type")) {
            loginImpl.switchFragment(LoginFragmentTag.PAGE_PHONE_LOGIN, null);
        }
    }

    /**
     * Scans from the last character back and returns false at the first non-digit. An empty string
     * has no characters, so it returns true. Character.isDigit also accepts non-ASCII digits.
     */
    boolean isNumeric(String str) {
        int i = str.length();
        while (--i >= 0) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }


    private void startLogin(String username, String password, String loginToken) {
        // Ignores taps within 2000 ms of the last accepted one. E.g. if the last tap was at 10000
        // and now is 11500, 1500 < 2000, so it returns. The time only updates for accepted taps.
        if (System.currentTimeMillis() - clickLoginTime < 2000L) {
            return;
        }
        clickLoginTime = System.currentTimeMillis();

        // Captured once as final, so the async callback uses this reference rather than calling
        // getActivity() later.
        final Activity activity = getActivity();
        SdkPlatformImpl.loginViewModel.accountLogin(activity, username, password, loginToken,new ICallback() {
            @Override
            public void onResult(int code, String message) {
                // Code 1 means success: the activity closes before login success is reported, and
                // both steps are skipped if it is already finishing. Any other code shows the
                // message as an error toast.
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
