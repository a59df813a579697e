/*
 * Click handler for a row's delete button: it builds and shows a ConfirmDialog whose confirm
 * action is a DeleteConfirmListener bound to this handler and whose cancel action only dismisses
 * the dialog.
 */
package cn.evmevex.commsdk.impl.merge.platform.hnyy.fragment.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import cn.evmevex.commsdk.core.utils.ResourceUtil;
import cn.evmevex.commsdk.impl.merge.platform.hnyy.dialog.ConfirmDialog;

class DeleteClickListener implements View.OnClickListener {
    final Context context;
    final AccountLoginListView view;

    DeleteClickListener(AccountLoginListView view, Context context) {
        this.view = view;
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(context);
        builder.create().show();
        builder.setPositiveButton(new DeleteConfirmListener(this));
        builder.setNegativeButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
            }
        });
        // The message is the localized tip with the row's current account text appended directly,
        // e.g. the tip followed by "user01" with no separator added by this code.
        builder.setMessage(context.getString(ResourceUtil.getStringId(context, "hnyy_delete_account_tip")) + this.view.accountNameView.getText().toString());
    }
}
