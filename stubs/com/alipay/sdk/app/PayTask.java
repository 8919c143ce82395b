// Stand-in for Alipay's SDK PayTask (billing, not served by any registry): no payment is made, every pay call answers unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    /** What the Alipay app answers when the user backs out of paying. */
    private static final String UNPAID = "resultStatus={6001};memo={用户中途取消};result={}";

    private static volatile String sResult = UNPAID;

    public PayTask(Activity activity) {
    }

    /** For tests only: the answer every later pay call gives; null restores the unpaid answer. */
    public static void setResultForTest(String result) {
        sResult = result == null ? UNPAID : result;
    }

    /** Blocks like the real call, so run it off the main thread; answers "resultStatus={..};memo={..};result={..}". */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        return sResult;
    }
}
