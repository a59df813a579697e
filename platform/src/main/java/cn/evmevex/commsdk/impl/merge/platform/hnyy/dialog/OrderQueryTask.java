/*
 * Runnable, posted by PayDialog.dismiss, that queries the server for the dialog's current orderId
 * together with the order's query parameters. The result goes to OrderQueryCallback.
 */
package cn.evmevex.commsdk.impl.merge.platform.hnyy.dialog;

import cn.evmevex.commsdk.core.network.SdkRequest;

class OrderQueryTask implements Runnable {
    final PayDialog dialog;

    OrderQueryTask(PayDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {

        /**
         * 订单查询
         */
        SdkRequest.getInstance().queryOrder(dialog.context, dialog.orderId, dialog.orderInfo.getQuery_params(),new OrderQueryCallback(this));
    }
}
