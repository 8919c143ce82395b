/*
 * Sends the feedback text with the login token to patient/feedback and parses the reply as a plain
 * BaseInfo.
 */
package com.cydavio.protocol;

import com.cydavio.bean.BaseInfo;
import com.cydavio.utils.HttpHelper;

/** 意见反馈 */
public class FeedbackProtocol extends BaseProtocol<BaseInfo> {

    public FeedbackProtocol(String token, String content, HttpHelper.IHttpCallBack<BaseInfo> callBack) {
        super(PATIENT + "feedback", BaseInfo.class, callBack, "token", token, "content", content);
    }
}
