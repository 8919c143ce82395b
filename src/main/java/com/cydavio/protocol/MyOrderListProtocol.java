/*
 * Lists orders at PATIENT + "myorderlist" with token, the int style filter and the page number;
 * the page parameter is named page here, not page_num.
 */
package com.cydavio.protocol;

import com.cydavio.bean.MyOrderList;
import com.cydavio.utils.HttpHelper;

/** 我的订单(按 style 筛选, 分页) */
public class MyOrderListProtocol extends BaseProtocol<MyOrderList> {

    public MyOrderListProtocol(String token, int style, int page, HttpHelper.IHttpCallBack<MyOrderList> callBack) {
        super(PATIENT + "myorderlist", MyOrderList.class, callBack, "token", token, "style", style, "page", page);
    }
}
