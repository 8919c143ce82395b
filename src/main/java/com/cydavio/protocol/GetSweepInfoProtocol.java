/*
 * Looks up the card for a scanned id at patient/sweepinfo, passing act_type through as given, and
 * parses the reply as DocCardInfo.
 */
package com.cydavio.protocol;

import com.cydavio.bean.DocCardInfo;
import com.cydavio.utils.HttpHelper;

/** 扫描二维码得到的医生名片 */
public class GetSweepInfoProtocol extends BaseProtocol<DocCardInfo> {

    public GetSweepInfoProtocol(String token, String act_type, String id, HttpHelper.IHttpCallBack<DocCardInfo> callBack) {
        super(PATIENT + "sweepinfo", DocCardInfo.class, callBack, "token", token, "act_type", act_type, "id", id);
    }
}
