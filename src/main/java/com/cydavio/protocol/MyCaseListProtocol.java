/*
 * Requests one page of the patient's cases at PATIENT + "mycaselist", passing token and page_num
 * as name/value pairs; the answer type is MyCaseList.
 */
package com.cydavio.protocol;

import com.cydavio.bean.MyCaseList;
import com.cydavio.utils.HttpHelper;

/** 我的病例(分页) */
public class MyCaseListProtocol extends BaseProtocol<MyCaseList> {

    public MyCaseListProtocol(String token, int page_num, HttpHelper.IHttpCallBack<MyCaseList> callBack) {
        super(PATIENT + "mycaselist", MyCaseList.class, callBack, "token", token, "page_num", page_num);
    }
}
