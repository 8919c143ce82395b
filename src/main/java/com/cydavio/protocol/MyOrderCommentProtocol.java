/*
 * Sends a score and comment to whatever endpoint the caller passes as path, with the token first;
 * the answer type is BaseInfo.
 */
package com.cydavio.protocol;

import com.cydavio.bean.BaseInfo;
import com.cydavio.ui.activity.MyOrderCommentActivity;
import com.cydavio.utils.HttpHelper;

/** 评价订单(order_id)或病例(record_id), path 为对应的接口 */
public class MyOrderCommentProtocol extends BaseProtocol<BaseInfo> {

    public MyOrderCommentProtocol(String path, String action, String token, String id, int score, String comment,
                                  HttpHelper.IHttpCallBack<BaseInfo> callBack) {
        // An action equal to MyOrderCommentActivity.MYORDER_ACTION sends id as order_id; any other
        // action, null included, sends it as record_id.
        super(path, BaseInfo.class, callBack, "token", token,
                MyOrderCommentActivity.MYORDER_ACTION.equals(action) ? "order_id" : "record_id", id,
                "score", score, "comment", comment);
    }
}
