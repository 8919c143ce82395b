/*
 * Binds a list of chat messages to a multi-type list built on the project's BaseAdapter, with one
 * render class per message type. getItemViewTypeExcludeExtraView reads each message's type code.
 * getAdapterTypeRenderExcludeExtraView turns that code into a new render for text, voice, video,
 * image, case or group-tip items. The message list and an optional doctor-jump listener are
 * exposed through getters.
 */
package com.cydavio.adapter;

import android.content.Context;

import com.cydavio.base.BaseAdapter;
import com.cydavio.base.BaseTypeHolder;
import com.cydavio.bean.ChatMessage;
import com.cydavio.event.AdapterTypeRender;
import com.cydavio.render.ChatListAudioRender;
import com.cydavio.render.ChatListCaseRender;
import com.cydavio.render.ChatListPhotoRender;
import com.cydavio.render.ChatListTextRender;
import com.cydavio.render.ChatListTipsRender;
import com.cydavio.render.ChatListVideoRender;
import com.cydavio.utils.BroadcastConst;

import java.util.ArrayList;

/**
 * Description：聊天适配器2
 */
public class ChatAdapter2 extends BaseAdapter{


    private Context context;
    private ArrayList<ChatMessage> chatMessages ;

    public ChatAdapter2(Context context, ArrayList<ChatMessage> chatMessages) {
        // Passes null for both views the base constructor takes, so no extra views are supplied.
        super(null, null);
        this.context = context;
        this.chatMessages = chatMessages;
    }

    @Override
    public AdapterTypeRender<BaseTypeHolder> getAdapterTypeRenderExcludeExtraView(int renderIndex) {
        // A new render object is created on each call; a code outside the six cases returns null.
        switch (renderIndex) {
            case BroadcastConst.SEND_IM_MESSAGE_TEXT_TYPE:
                return new ChatListTextRender(context, this);
            case BroadcastConst.SEND_IM_MESSAGE_VIDEO_TYPE:
                return new ChatListVideoRender(context, this);
            case BroadcastConst.SEND_IM_MESSAGE_IMAGE_TYPE:
                return new ChatListPhotoRender(context, this);
            case BroadcastConst.SEND_IM_MESSAGE_VOICE_TYPE:
                return new ChatListAudioRender(context, this);
            case BroadcastConst.SEND_IM_MESSAGE_CASE_TYPE:
                return new ChatListCaseRender(context, this);
            case BroadcastConst.GROUP_IM_TIPS_TYPE:
                return new ChatListTipsRender(context, this);
        }
        return null;
    }

    @Override
    public int getItemCountExcludeExtraView() {
        // The list must not be null; it is held by reference, so messages added to it are counted
        // on the next refresh.
        return chatMessages.size();
    }

    @Override
    public int getItemViewTypeExcludeExtraView(int realItemPosition) {
        // Any message type other than the six listed falls back to text, so this method only ever
        // returns a code the render switch above handles.
        int type = BroadcastConst.SEND_IM_MESSAGE_TEXT_TYPE;
        switch (chatMessages.get(realItemPosition).getMsgType()){
            case BroadcastConst.SEND_IM_MESSAGE_TEXT_TYPE:
                type = BroadcastConst.SEND_IM_MESSAGE_TEXT_TYPE;
                break;
            case BroadcastConst.SEND_IM_MESSAGE_VOICE_TYPE:
                type = BroadcastConst.SEND_IM_MESSAGE_VOICE_TYPE;
                break;
            case BroadcastConst.SEND_IM_MESSAGE_VIDEO_TYPE:
                type = BroadcastConst.SEND_IM_MESSAGE_VIDEO_TYPE;
                break;
            case BroadcastConst.SEND_IM_MESSAGE_IMAGE_TYPE:
                type = BroadcastConst.SEND_IM_MESSAGE_IMAGE_TYPE;
                break;
            case BroadcastConst.SEND_IM_MESSAGE_CASE_TYPE:
                type = BroadcastConst.SEND_IM_MESSAGE_CASE_TYPE;
                break;
            case BroadcastConst.GROUP_IM_TIPS_TYPE:
                type = BroadcastConst.GROUP_IM_TIPS_TYPE;
                break;
        }
        return type;
    }

    /**
     * 获取聊天列表数据
     * @return
     */
    public ArrayList<ChatMessage> getChatMessages(){
        // Returns the adapter's own list rather than a copy, so changes made through it alter what
        // the adapter shows.
        return chatMessages;
    }

    //设置点击监听
    private IOnClickListener listener;

    //跳转到医生详情的接口
    public interface IOnClickListener {
        /**
         * Receives a list position as its only argument.
         */
        void jumpToDocInfo(int position);
    }

    public IOnClickListener getListener() {
        return listener;
    }

    /**
     * The listener may stay null, in which case getListener returns null and callers must check
     * before using it.
     */
    public void setListener(IOnClickListener listener) {
        this.listener = listener;
    }
}
