/*
 * Confirm action of the delete dialog: it reads the row and context from the owning
 * DeleteClickListener, removes the session named by the row's account text, empties the row and
 * dismisses the dialog.
 */
package cn.evmevex.commsdk.impl.merge.platform.hnyy.fragment.widget;

import android.content.DialogInterface;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final DeleteClickListener listener;

    DeleteConfirmListener(DeleteClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        AccountLoginListView view = listener.view;
        view.removeAccountSession(view.accountNameView.getText().toString(), listener.context);
        // Only the row's children are removed; the row itself stays in its parent as an empty
        // view.
        listener.view.removeAllViews();
        dialogInterface.dismiss();
    }
}
