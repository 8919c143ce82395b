/*
 * Requests a doctor's contacts of the chosen act_type from patient/docfriendlist; a null lng or
 * lat is simply left out of the request.
 */
package com.cydavio.protocol;

import com.cydavio.bean.DocFriend;
import com.cydavio.utils.HttpHelper;

/** 医生的人脉列表(act_type: doctor 好友, teacher 老师, student 学生, hospital 同事) */
public class DocFriendListProtocol extends BaseProtocol<DocFriend> {

    public DocFriendListProtocol(String token, String uid, String act_type, String lng, String lat, HttpHelper.IHttpCallBack<DocFriend> callBack) {
        super(PATIENT + "docfriendlist", DocFriend.class, callBack, "token", token, "uid", uid, "act_type", act_type,
                "lng", lng, "lat", lat);
    }
}
