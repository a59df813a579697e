/*
 * A list row that inflates its layout by resource name into itself, binds an icon, two text views
 * and two buttons, and gives the delete button a DeleteClickListener. That listener asks for
 * confirmation through a dialog. On confirm, DeleteConfirmListener calls removeAccountSession with
 * the text shown in accountNameView. The public password and loginToken fields are never set in
 * this class.
 */
package cn.evmevex.commsdk.impl.merge.platform.hnyy.fragment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evmevex.commsdk.core.utils.ResourceUtil;
import cn.evmevex.commsdk.merge.user.UserSessionManager;

public class AccountLoginListView extends RelativeLayout {
    public ImageView accountIconView;
    public TextView accountTypeView, accountNameView;
    public Button commonUseView,deleteButton;
    public String password,loginToken;

    public AccountLoginListView(Context context) {
        super(context);
        initViews(context);
    }

    public AccountLoginListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initViews(context);
    }

    public AccountLoginListView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initViews(context);
    }

    /**
     * Removes the UserSessionManager session keyed by the displayed account text; the context
     * argument is not used.
     */
    final void removeAccountSession(String accountText, Context context) {
        UserSessionManager.getInstance().removeSession(accountText);
    }

    void initViews(final Context context) {
        // Inflating with this as the root attaches the layout's children to this row, which the
        // findViewById lookups below rely on.
        LayoutInflater.from(context).inflate(
                ResourceUtil.getLayoutId(context, "hnyy_login_list"), this);
        accountIconView = findViewById(ResourceUtil.getId(context, "iv_account_icon"));
        accountTypeView = findViewById(ResourceUtil.getId(context, "tv_account_type"));
        accountNameView = findViewById(ResourceUtil.getId(context, "tv_account"));
        commonUseView = findViewById(ResourceUtil.getId(context, "btn_common_use"));
        deleteButton = findViewById(ResourceUtil.getId(context, "btn_delete"));
        deleteButton.setOnClickListener(new DeleteClickListener(this, context));
    }
}
