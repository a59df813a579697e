/*
 * Shows a quick-switch screen with up to three locally saved accounts from UserSessionManager,
 * each bound to an AccountLoginListView slot that also stores the saved password and login token.
 * Tapping a slot logs in with those stored credentials through loginViewModel.accountLogin,
 * accepting at most one attempt per 2 seconds. A successful login finishes the activity and starts
 * real-name verification. The edit label toggles the editing flag, which shows the delete buttons
 * and makes the slots unclickable, and another link switches to phone login.
 */
package cn.evmevex.commsdk.impl.merge.platform.hnyy.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.evmevex.commsdk.base.internal.ICallback;
import cn.evmevex.commsdk.core.utils.ResourceUtil;
import cn.evmevex.commsdk.impl.merge.platform.hnyy.fragment.widget.AccountLoginListView;
import cn.evmevex.commsdk.impl.merge.platform.hnyy.fragment.widget.StatusToast;
import cn.evmevex.commsdk.impl.merge.platform.hnyy.impl.HnyyFeatureImpl;
import cn.evmevex.commsdk.merge.user.UserSession;
import cn.evmevex.commsdk.merge.user.UserSessionManager;

import java.util.ArrayList;

public class SwitchAccountLoginFragment extends BaseLoginFragment {

    /**
     * bindAccountSlot makes a slot visible; a slot with no saved session keeps the visibility its
     * layout gives it.
     */
    private AccountLoginListView slotOne;
    private AccountLoginListView slotTwo;
    private AccountLoginListView slotThree;
    private TextView otherLoginTypeView;

    private TextView accountLabel;

    /**
     * True while delete buttons are shown and slot taps are disabled; onClick flips it on each tap
     * of the edit label.
     */
    private boolean editing = false;

    /**
     * Time in milliseconds of the last login attempt that was accepted; 0 means none yet.
     */
    private long lastLoginClickTime = 0;

    private void loginWithAccount(String account, String pwd, String loginToken) {
        long now = System.currentTimeMillis();
        // With lastLoginClickTime 10000 and now 11500 the gap is 1500 < 2000, so the tap is
        // ignored and the timestamp stays put; the next attempt is accepted from 12000. The
        // timestamp is set before the request, so a failed login also blocks retries for 2
        // seconds.
        if (now - lastLoginClickTime < 2000)
            return;
        lastLoginClickTime = now;

        HnyyFeatureImpl.loginViewModel.accountLogin(getActivity(), account, pwd, loginToken, new ICallback() {
            @Override
            public void onResult(int code, String msg) {
                if (getActivity() == null) {
                    return;
                }
                if (code == 1) {
                    // When the activity is already finishing, a success callback does nothing, so
                    // verifyRealNameAndStart cannot be started twice.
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

    private void showSavedAccounts() {
        // List index decides the slot: index 0 goes to slotOne, 1 to slotTwo and 2 to slotThree;
        // any later entries are ignored, and an empty list leaves every slot untouched.
        ArrayList<UserSession> userList = UserSessionManager.getInstance().getLocalSessionLimit3();
        for (int i = 0; i < userList.size(); i++) {
            if (i == 0) {
                bindAccountSlot(slotOne, userList.get(i));
            } else if (i == 1) {
                bindAccountSlot(slotTwo, userList.get(i));
            } else if (i == 2) {
                bindAccountSlot(slotThree, userList.get(i));
            }
        }
    }

    /**
     * Copies the name, password and token onto the slot view, and onClick later reads the
     * credentials back from there. The layout's default type label and icon stay unless the name
     * is all digits.
     */
    private void bindAccountSlot(AccountLoginListView itemView, UserSession userSession) {
        itemView.setVisibility(View.VISIBLE);
        itemView.accountNameView.setText(userSession.uname);
        itemView.password = userSession.password;
        itemView.loginToken = userSession.login_token;
        // A name such as "13800000000" is all digits, so the slot gets the phone-user label and
        // icon.
        if (isAllDigits(userSession.uname)) {
            itemView.accountTypeView.setText(ResourceUtil.getStringId(getActivity(), "hnyy_phone_login_user"));
            itemView.accountIconView.setImageResource(ResourceUtil.getMipmapId(getActivity(), "hnyy_phone_user"));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        int layoutId = ResourceUtil.getLayoutId(getActivity(), "hnyy_switch_account_login");
        View v = inflater.inflate(layoutId, container, false);
        v.setClickable(true);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        accountLabel = view.findViewById(ResourceUtil.getId(getActivity(), "ib_edit_account"));
        slotOne = view.findViewById(ResourceUtil.getId(getActivity(), "all_item_1"));
        slotTwo = view.findViewById(ResourceUtil.getId(getActivity(), "all_item_2"));
        slotThree = view.findViewById(ResourceUtil.getId(getActivity(), "all_item_3"));
        slotOne.setOnClickListener(this);
        slotTwo.setOnClickListener(this);
        slotThree.setOnClickListener(this);
        // slotThree never shows its common-use view; the edit toggle only switches it for slots
        // one and two.
        slotThree.commonUseView.setVisibility(View.GONE);
        accountLabel.setOnClickListener(this);
        otherLoginTypeView = view.findViewById(ResourceUtil.getId(getActivity(), "tv_other_login_type"));
        otherLoginTypeView.setOnClickListener(this);
        showSavedAccounts();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == ResourceUtil.getId(getActivity(), "ib_edit_account")) {
            //正常状态
            if (editing) {
                // setCompoundDrawables draws nothing without bounds, so the drawable is given its
                // minimum size first.
                Drawable drawable = getResources().getDrawable(ResourceUtil.getMipmapId(getActivity(), "hnyy_edit_account"));
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                accountLabel.setCompoundDrawables(null, null, drawable, null);
                accountLabel.setText("");//右侧更多按钮，进入编辑状态

                editing = false;

                slotOne.commonUseView.setVisibility(View.VISIBLE);
                slotTwo.commonUseView.setVisibility(View.VISIBLE);

                slotOne.deleteButton.setVisibility(View.GONE);
                slotTwo.deleteButton.setVisibility(View.GONE);
                slotThree.deleteButton.setVisibility(View.GONE);
                // Restoring clickability lets slot taps reach loginWithAccount again.
                slotOne.setClickable(true);
                slotTwo.setClickable(true);
                slotThree.setClickable(true);
            } else {
                //正常状态
                accountLabel.setCompoundDrawables(null, null, null, null);
                //进入编辑状态
                accountLabel.setText(ResourceUtil.getStringId(getActivity(), "hnyy_commit_edit"));

                editing = true;
                slotOne.deleteButton.setVisibility(View.VISIBLE);
                slotTwo.deleteButton.setVisibility(View.VISIBLE);
                slotThree.deleteButton.setVisibility(View.VISIBLE);

                slotOne.commonUseView.setVisibility(View.GONE);
                slotTwo.commonUseView.setVisibility(View.GONE);
                // Making the slots unclickable keeps taps during editing from starting a login.
                slotOne.setClickable(false);
                slotTwo.setClickable(false);
                slotThree.setClickable(false);
            }
        } else if (id == ResourceUtil.getId(getActivity(), "all_item_1")) {
            // The account name is read back from the slot's TextView, which holds the uname set in
            // bindAccountSlot.
            loginWithAccount(slotOne.accountNameView.getText().toString(), slotOne.password, slotOne.loginToken);
        } else if (id == ResourceUtil.getId(getActivity(), "all_item_2")) {
            loginWithAccount(slotTwo.accountNameView.getText().toString(), slotTwo.password, slotTwo.loginToken);
        } else if (id == ResourceUtil.getId(getActivity(), "all_item_3")) {
            loginWithAccount(slotThree.accountNameView.getText().toString(), slotThree.password, slotThree.loginToken);
        } else if (id == ResourceUtil.getId(getActivity(), "tv_other_login_type")) {
            //跳转其他登录方式
            loginActivity.switchFragment("UserPhoneLoginFragment", null);
        }
    }

    /**
     * Scans from the last character to the first and returns false at the first non-digit; an
     * empty string returns true, and Character.isDigit also accepts non-ASCII Unicode digits.
     */
    boolean isAllDigits(String str) {
        final int len = str.length();
        for (int i = len; --i >= 0; ) {
            if (!Character.isDigit(str.charAt(i)))
                return false;
        }
        return true;
    }

}
