package com.cydavio.utils;

import android.app.Activity;
import android.os.Handler;

import com.alipay.sdk.app.PayTask;
import com.cydavio.bean.PushOrderInfo;

/**
 * Pays an order with Alipay; the answer goes to the handler as what=2 with the raw result string
 * (read it with PayResult).
 */
public class Alipay {

    /**
     * Handlers tell this result apart by msg.what == 2.
     */
    private static final int SDK_PAY_FLAG = 2;

    private Handler mHandler;
    private Activity mActivity;

    public Alipay(Handler handler, Activity activity) {
        mHandler = handler;
        mActivity = activity;
    }

    /** The pay call blocks until the user is done, so it runs on its own thread. */
    public void pay(PushOrderInfo info) {
        // The order is written as key="value" pairs joined by "&", with each value in double
        // quotes.
        final String orderInfo = "service=\"mobile.securitypay.pay\"&_input_charset=\"utf-8\""
                + "&out_trade_no=\"" + info.getData().getService_sn()
                + "\"&subject=\"" + info.getData().getGoods_name()
                + "\"&total_fee=\"" + info.getData().getOrder_amount() + "\"";
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = new PayTask(mActivity).pay(orderInfo, true);
                // The message is delivered on the handler's own thread, not on this worker thread.
                mHandler.obtainMessage(SDK_PAY_FLAG, result).sendToTarget();
            }
        }).start();
    }
}
