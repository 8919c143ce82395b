/*
 * Requests an SMS code at PATIENT + "verifycode" with only mobile and the int type, and no token;
 * the answer type is BaseInfo.
 */
package com.cydavio.protocol;

import com.cydavio.bean.BaseInfo;
import com.cydavio.utils.HttpHelper;

/** 发送短信验证码(type: 1 注册, 2 找回密码) */
public class VerifyCodeProtocol extends BaseProtocol<BaseInfo> {

    public VerifyCodeProtocol(String mobile, int type, HttpHelper.IHttpCallBack<BaseInfo> callBack) {
        super(PATIENT + "verifycode", BaseInfo.class, callBack, "mobile", mobile, "type", type);
    }
}
