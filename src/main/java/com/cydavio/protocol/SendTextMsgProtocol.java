/*
 * Sends a text consultation at PATIENT + "sendtext" with token and content; no recipient is
 * passed. The answer type is BaseInfo.
 */
package com.cydavio.protocol;

import com.cydavio.bean.BaseInfo;
import com.cydavio.utils.HttpHelper;

/** 发送文字咨询 */
public class SendTextMsgProtocol extends BaseProtocol<BaseInfo> {

    public SendTextMsgProtocol(String token, String content, HttpHelper.IHttpCallBack<BaseInfo> callBack) {
        super(PATIENT + "sendtext", BaseInfo.class, callBack, "token", token, "content", content);
    }
}
