/*
 * Builds the logout request at PATIENT + "logout" with the token as its only parameter; the answer
 * type is BaseInfo.
 */
package com.cydavio.protocol;

import com.cydavio.bean.BaseInfo;
import com.cydavio.utils.HttpHelper;

/** 退出登录 */
public class LogoutProtocol extends BaseProtocol<BaseInfo> {

    public LogoutProtocol(String token, HttpHelper.IHttpCallBack<BaseInfo> callBack) {
        super(PATIENT + "logout", BaseInfo.class, callBack, "token", token);
    }
}
