/*
 * Shared constants for in-app broadcasts and IM messages: broadcast action strings, numeric codes
 * for message action types and content types, read-state filter values, and the permission that
 * receivers of these broadcasts require.
 */
package com.cydavio.utils;

public class BroadcastConst
{
    /**
     * Intent action strings; a receiver gets a broadcast only when its filter uses the same string
     * the sender set.
     */
    public static final String ACTION_NEW_MSG = "patient_action_new_msg";// 新消息广播名
    public static final String ACTION_SHOW_PAY_WINDOW = "patient_action_show_pay_window";// 医生提示病人付费
    public static final String ACTION_REFESH_ROSTER_LIST = "patient_action_refesh_roster_list";// 刷新列表

    /**
     * These action type codes reuse the values 0 to 3 that the content type codes below also use,
     * so context must tell which set a number belongs to.
     */
    public final static int SEND_IM_MESSAGE_ACTIONTYPE = 0; // IM消息
    public final static int SEND_IM_REQUEST_ACTIONTYPE = 1; // IM请求信息
    public final static int SEND_IM_ACCEPT_ACTIONTYPE = 2; // IM接受信息
    public final static int SEND_IM_REJECT_ACTIONTYPE = 3; // IM拒绝信息

    public final static int SEND_IM_MESSAGE_TEXT_TYPE = 0; // 普通消息-文字
    public final static int SEND_IM_MESSAGE_VOICE_TYPE = 1; // 普通消息-声音
    public final static int SEND_IM_MESSAGE_VIDEO_TYPE = 2; // 普通消息-视频
    public final static int SEND_IM_MESSAGE_IMAGE_TYPE = 3; // 普通消息-图片
    public final static int SEND_IM_MESSAGE_CASE_TYPE = 4; // 普通消息-病例
    public final static int SEND_IM_MESSAGE_REQUEST_FRIEND_TYPE = 5; // 普通消息-请求添加好友

    public final static int SEND_IM_MESSAGE_REQUEST_TEACHER_TYPE = 6; // 消息-请求添加讲师为好友
    public final static int SEND_IM_MESSAGE_PATIENT_QUESTION_TYPE = 7; // 消息-患者提问推送
    public final static int SEND_IM_MESSAGE_PATIENT_PAY_TYPE = 8; // 消息-患者付费成功推送

    /**
     * Continues the content type numbering after 8.
     */
    public static final int GROUP_IM_TIPS_TYPE = 9; // 消息-提示
    /**
     * 登录广播
     */
    public static final String LOGIN_ACTION = "com.cydavio.action.LOGIN"; // 登录广播

    /**
     * 全部、未读、已读
     */
    public final static int MESSAGE_UNREAD = 0;
    /**
     * Read-state filter values; MESSAGE_ALL covers both unread and read.
     */
    public final static int MESSAGE_READED = 1;
    public final static int MESSAGE_ALL = 2;
    /**
     * 推送消息广播
     */
    public static final String PUSH_MESSAGE_ACTION = "push_message_action";

    public static final String ACTION_ACCOUNT_OTHER_LOGIN = "action_account_other_login";// 您的账号在其他地方登录

    /**
     * 接收以上广播的界面注册时要求的权限(签名级,见AndroidManifest.xml),别的应用发不进来
     */
    public static final String PERMISSION_APP_BROADCAST = "com.cydavio.permission.APP_BROADCAST";

}
