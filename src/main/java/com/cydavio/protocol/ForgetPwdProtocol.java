/*
 * Resets the password for a mobile number through patient/forgetpwd, sending a code with it; type
 * is an int sent as its decimal text.
 */
package com.cydavio.protocol;

import com.cydavio.bean.BaseInfo;
import com.cydavio.utils.HttpHelper;

/** 重置密码 */
public class ForgetPwdProtocol extends BaseProtocol<BaseInfo> {

    public ForgetPwdProtocol(String mobile, String pwd, int type, String code, HttpHelper.IHttpCallBack<BaseInfo> callBack) {
        super(PATIENT + "forgetpwd", BaseInfo.class, callBack, "mobile", mobile, "pwd", pwd, "type", type, "code", code);
    }
}
