/*
 * Requests one page of the patient's doctors at PATIENT + "mydoctors", passing token and page_num
 * as name/value pairs; the answer type is MyDoctors.
 */
package com.cydavio.protocol;

import com.cydavio.bean.MyDoctors;
import com.cydavio.utils.HttpHelper;

/** 我的医生(分页) */
public class MyDoctorsProtocol extends BaseProtocol<MyDoctors> {

    public MyDoctorsProtocol(String token, int page_num, HttpHelper.IHttpCallBack<MyDoctors> callBack) {
        super(PATIENT + "mydoctors", MyDoctors.class, callBack, "token", token, "page_num", page_num);
    }
}
