/*
 * Registers at PATIENT + "register" with no token, sending mobile, pwd, both coordinates, the int
 * type and the code; the class argument is null and the callback is typed String.
 */
package com.cydavio.protocol;

import com.cydavio.utils.HttpHelper;

/** 注册, 交回原始 JSON */
public class RegistProtocol extends BaseProtocol<String> {

    public RegistProtocol(String mobile, String pwd, String gps_lng, String gps_lat, int type, String code,
                          HttpHelper.IHttpCallBack<String> callBack) {
        super(PATIENT + "register", null, callBack, "mobile", mobile, "pwd", pwd, "gps_lng", gps_lng, "gps_lat", gps_lat,
                "type", type, "code", code);
    }
}
