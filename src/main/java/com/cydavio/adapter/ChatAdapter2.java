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

import java.util.ArrayList;

/**
 * Description：聊天适配器2
 */
public class ChatAdapter2 extends BaseAdapter{


    private Context context;
    private ArrayList<ChatMessage> chatMessages ;

    public ChatAdapter2(Context context, ArrayList<ChatMessage> chatMessages) {
        // No header and no footer view, so a real item position equals an adapter position.
        super(null, null);
        this.context = context;
        this.chatMessages = chatMessages;
    }

    @Override
    public AdapterTypeRender<BaseTypeHolder> getAdapterTypeRenderExcludeExtraView(int renderIndex) {
        // Render indexes are the message types from getItemViewTypeExcludeExtraView; an unknown
        // index returns null.
        switch (renderIndex) {
            case 0:
                return new ChatListTextRender(context, this);
            case 2:
                return new ChatListVideoRender(context, this);
            case 3:
                return new ChatListPhotoRender(context, this);
            case 1:
                return new ChatListAudioRender(context, this);
            case 4:
                return new ChatListCaseRender(context, this);
            case 9:
                return new ChatListTipsRender(context, this);
        }
        return null;
    }

    @Override
    public int getItemCountExcludeExtraView() {
        // The list must not be null; a null list throws here.
        return chatMessages.size();
    }

    @Override
    public int getItemViewTypeExcludeExtraView(int realItemPosition) {
        int type = 0;
        // Types outside 0 to 4 and 9 fall back to 0, so they render as text and never reach the
        // null render branch.
        switch (chatMessages.get(realItemPosition).getMsgType()){
            case 0:
                type = 0;
                break;
            case 1:
                type = 1;
                break;
            case 2:
                type = 2;
                break;
            case 3:
                type = 3;
                break;
            case 4:
                type = 4;
                break;
            case 9:
                type = 9;
                break;
        }
        return type;
    }

    /**
     * 获取聊天列表数据
     * @return
     */
    public ArrayList<ChatMessage> getChatMessages(){
        return chatMessages;
    }

    //设置点击监听
    private IOnClickListener listener;

    //跳转到医生详情的接口
    public interface IOnClickListener {
        void jumpToDocInfo(int employeeId);
    }

    public IOnClickListener getListener() {
        return listener;
    }

    public void setListener(IOnClickListener listener) {
        this.listener = listener;
    }
}
