/*
 * Sends a follow request for relation_uid to patient/focusdoc, passing relation_type through as
 * given, and parses the reply as BaseInfo.
 */
package com.cydavio.protocol;

import com.cydavio.bean.BaseInfo;
import com.cydavio.utils.HttpHelper;

/** 关注医生 */
public class FocusDocProtocol extends BaseProtocol<BaseInfo> {

    public FocusDocProtocol(String token, String relation_uid, String relation_type, HttpHelper.IHttpCallBack<BaseInfo> callBack) {
        super(PATIENT + "focusdoc", BaseInfo.class, callBack, "token", token, "relation_uid", relation_uid,
                "relation_type", relation_type);
    }
}
