/*
 * Passes the order-query response straight to the PayDialog's result callback as its code and
 * data. No filtering or retry is done here, so every response reaches the caller.
 */
package cn.evmevex.commsdk.impl.merge.platform.hnyy.dialog;

import cn.evmevex.commsdk.base.entity.ResultInfo;
import cn.evmevex.commsdk.base.internal.IRequestCallback;

class OrderQueryCallback implements IRequestCallback {
    final OrderQueryTask task;
    OrderQueryCallback (OrderQueryTask task){
        this.task = task;
    }

    public void onResponse(ResultInfo result) {
        task.dialog.callback.onResult(result.code,result.data);
    }
}
