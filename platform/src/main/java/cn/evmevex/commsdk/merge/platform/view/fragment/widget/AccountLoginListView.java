/*
 * A single saved-account row. It inflates its layout into itself and exposes its child views,
 * password and token as public fields for the owning screen to fill. It also handles deletion: the
 * delete button opens a confirm dialog, and the positive button removes the session by the shown
 * name and empties the row.
 */
package cn.evmevex.commsdk.merge.platform.view.fragment.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evmevex.commsdk.core.utils.ResourceUtil;
import cn.evmevex.commsdk.merge.platform.view.dialog.CustomExitGameDialog;
import cn.evmevex.commsdk.merge.user.UserSessionManager;

public class AccountLoginListView extends RelativeLayout {
    /**
     * Public so the screen can show or hide these views and read their values when a row is
     * tapped.
     */
    public Button btn_common_use;
    public ImageView iv_account_icon;
    public TextView tv_account,tv_account_type;
    public Button btn_delete;
    public String password,login_token;

    public AccountLoginListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Each constructor ends in intView, so the children exist however the view is built.
        intView(context);
    }

    public AccountLoginListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        intView(context);
    }

    public AccountLoginListView(Context context) {
        super(context);
        intView(context);
    }

    private void deleteItem(String uname, Context context) {
        // The session is matched by username.
        UserSessionManager.getInstance().removeSession(uname);
    }

    void intView(final Context context) {
        // Inflating with this as root attaches the layout as children, so the findViewById calls
        // below search it.
        LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "yyxx_ui_login_list"), this);

        iv_account_icon = findViewById(ResourceUtil.getId(context, "iv_account_icon"));
        tv_account_type = findViewById(ResourceUtil.getId(context, "tv_account_type"));
        tv_account = findViewById(ResourceUtil.getId(context, "tv_account"));
        btn_common_use = findViewById(ResourceUtil.getId(context, "btn_common_use"));
        btn_delete = findViewById(ResourceUtil.getId(context, "btn_delete"));
        btn_delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomExitGameDialog.Builder builder = new CustomExitGameDialog.Builder(context);
                builder.Create().show();
                builder.setPositiveButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The name is read when the user confirms, so it is whatever the row shows
                        // at that moment.
                        deleteItem(tv_account.getText().toString(),context);
                        // Clears the row's children instead of hiding the row, so the row stays in
                        // its parent but shows nothing.
                        AccountLoginListView.this.removeAllViews();
                        dialog.dismiss();
                    }
                });
                builder.setnegativeButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                // The title is the delete prompt followed by the account name.
                builder.setTitle(context.getString(ResourceUtil.getStringId(context, "yyxx_ui_delete_account_tip"))+tv_account.getText().toString());//误删万一
            }
        });
    }
}
