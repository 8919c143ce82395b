/*
 * Saves profile fields at PATIENT + "savepatientinfo": the photo is passed as a File value among
 * the name/value pairs, and every other field, height and stature included, is passed as a String.
 * The token comes first, and the answer is typed Login.
 */
package com.cydavio.protocol;

import com.cydavio.bean.Login;
import com.cydavio.utils.HttpHelper;

import java.io.File;

/** 保存个人资料(user_photo 为新头像文件, 可为 null; stature 为体重) */
public class SavePaitentInfoProtocol extends BaseProtocol<Login> {

    public SavePaitentInfoProtocol(String token, File user_photo, String realname, String gender_id, String birthday,
                                   String height, String stature, String bloodtype, String email,
                                   HttpHelper.IHttpCallBack<Login> callBack) {
        super(PATIENT + "savepatientinfo", Login.class, callBack, "token", token, "user_photo", user_photo,
                "realname", realname, "gender_id", gender_id, "birthday", birthday, "height", height,
                "stature", stature, "bloodtype", bloodtype, "email", email);
    }
}
