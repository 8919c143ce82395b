/*
 * Posts a complaint to patient/complainorder with the token, the order id as decimal text and the
 * complaint text, and parses the reply as BaseInfo.
 */
package com.cydavio.protocol;

import com.cydavio.bean.BaseInfo;
import com.cydavio.utils.HttpHelper;

/** 订单申诉 */
public class ComplainOrderProtocol extends BaseProtocol<BaseInfo> {

    public ComplainOrderProtocol(String token, int order_id, String content, HttpHelper.IHttpCallBack<BaseInfo> callBack) {
        super(PATIENT + "complainorder", BaseInfo.class, callBack, "token", token, "order_id", order_id, "content", content);
    }
}
