/*
 * Logs in with mobile and password through patient/login, also sending the GPS coordinates and the
 * push source token and type. Any of these that is null is left out of the request, and the reply
 * parses as Login.
 */
package com.cydavio.protocol;

import com.cydavio.bean.Login;
import com.cydavio.utils.HttpHelper;

/** 登录(source_token: 推送的token) */
public class LoginProtocol extends BaseProtocol<Login> {

    public LoginProtocol(String mobile, String pwd, String gps_lng, String gps_lat, String source_token, String source_type,
                         HttpHelper.IHttpCallBack<Login> callBack) {
        super(PATIENT + "login", Login.class, callBack, "mobile", mobile, "pwd", pwd, "gps_lng", gps_lng, "gps_lat", gps_lat,
                "source_token", source_token, "source_type", source_type);
    }
}
