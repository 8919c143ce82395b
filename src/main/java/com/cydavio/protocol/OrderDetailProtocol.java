/*
 * Fetches payment data at PATIENT + "orderdetail", keyed by token and service_sn rather than by an
 * order id; the answer type is PushOrderInfo.
 */
package com.cydavio.protocol;

import com.cydavio.bean.PushOrderInfo;
import com.cydavio.utils.HttpHelper;

/** 待支付订单的支付信息 */
public class OrderDetailProtocol extends BaseProtocol<PushOrderInfo> {

    public OrderDetailProtocol(String token, String service_sn, HttpHelper.IHttpCallBack<PushOrderInfo> callBack) {
        super(PATIENT + "orderdetail", PushOrderInfo.class, callBack, "token", token, "service_sn", service_sn);
    }
}
