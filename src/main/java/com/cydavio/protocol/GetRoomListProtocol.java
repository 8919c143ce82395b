/*
 * Fetches the rooms from patient/roomlist with only the login token and parses the reply as
 * RoomList.
 */
package com.cydavio.protocol;

import com.cydavio.bean.RoomList;
import com.cydavio.utils.HttpHelper;

/** 要加入的群聊房间 */
public class GetRoomListProtocol extends BaseProtocol<RoomList> {

    public GetRoomListProtocol(String token, HttpHelper.IHttpCallBack<RoomList> callBack) {
        super(PATIENT + "roomlist", RoomList.class, callBack, "token", token);
    }
}
