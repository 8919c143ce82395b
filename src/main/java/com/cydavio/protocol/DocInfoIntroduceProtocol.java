package com.cydavio.protocol;

import com.cydavio.utils.HttpHelper;

/** 医生主页(act_type: home 简介, stats 报表, comment 评价, ...), 结果按 clazz 解析 */
public class DocInfoIntroduceProtocol<T> extends BaseProtocol<T> {

    public DocInfoIntroduceProtocol(String token, String uid, String act_type, int page_num, Class<T> clazz, HttpHelper.IHttpCallBack<T> callBack) {
        // page_num is always sent. clazz must match the reply for the chosen act_type.
        super(PATIENT + "docinfo", clazz, callBack, "token", token, "uid", uid, "act_type", act_type, "page_num", page_num);
    }
}
