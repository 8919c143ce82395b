/*
 * Ends a service at PATIENT + "submitorder" with token and order_id; here the id is an int. The
 * answer type is BaseInfo.
 */
package com.cydavio.protocol;

import com.cydavio.bean.BaseInfo;
import com.cydavio.utils.HttpHelper;

/** 结束服务 */
public class SubmitOrderProtocol extends BaseProtocol<BaseInfo> {

    public SubmitOrderProtocol(String token, int order_id, HttpHelper.IHttpCallBack<BaseInfo> callBack) {
        super(PATIENT + "submitorder", BaseInfo.class, callBack, "token", token, "order_id", order_id);
    }
}
