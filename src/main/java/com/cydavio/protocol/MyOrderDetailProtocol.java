/*
 * Fetches one order at PATIENT + "myorderdetail" by token and order_id, with the id passed as a
 * String; the answer type is MyOrderDetail.
 */
package com.cydavio.protocol;

import com.cydavio.bean.MyOrderDetail;
import com.cydavio.utils.HttpHelper;

/** 订单详情 */
public class MyOrderDetailProtocol extends BaseProtocol<MyOrderDetail> {

    public MyOrderDetailProtocol(String token, String order_id, HttpHelper.IHttpCallBack<MyOrderDetail> callBack) {
        super(PATIENT + "myorderdetail", MyOrderDetail.class, callBack, "token", token, "order_id", order_id);
    }
}
