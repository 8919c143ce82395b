/*
 * Shows the stored messages of one single or group conversation in a list and appends each new
 * message announced over EventBus. initView builds the list, and onViewCreated calls initData,
 * which reads fromJid and chatType from the arguments, loads the history through ChatDBUtil and
 * attaches a ChatAdapter2 over it. onEventMainThread then looks up each announced packet and adds
 * it at the end. Media playback is released on pause and on destroy, and tapping a doctor in a
 * message opens DocInfoActivity.
 */
package com.cydavio.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cydavio.R;
import com.cydavio.adapter.ChatAdapter2;
import com.cydavio.base.BaseFragment;
import com.cydavio.bean.ChatMessage;
import com.cydavio.event.NotifyMsgAdapterEvent;
import com.cydavio.manager.MediaPlayManager;
import com.cydavio.smack.db.ChatDBUtil;
import com.cydavio.ui.activity.DocInfoActivity;
import com.cydavio.utils.BroadcastConst;
import com.cydavio.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Acts as the adapter's click listener, so jumpToDocInfo receives taps on doctor items.
 */
public class ChatFragment extends BaseFragment implements ChatAdapter2.IOnClickListener {

    private View view;
    private RecyclerView recyclerView;
    /**
     * History read in initData; jumpToDocInfo looks up tapped positions in this list.
     */
    private ArrayList<ChatMessage> chatMessages;
    private ChatAdapter2 mAdapter;
    private String fromJid;
    private int chatType;
    private ChatDBUtil chatDBUtil;

    @Override
    public View initView() {
        view = View.inflate(getActivity(), R.layout.fragment_chat, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.chat_list);
        RecyclerView.LayoutManager lm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(lm);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(false);
        return view;
    }

    @Override
    public void initListener() {
        // Registration here is undone only in onDestroy, so events keep arriving while the
        // fragment is paused; a view made anew for the same fragment registers it once only.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
    }

    @Override
    public void initData() {
        // The arguments bundle must carry "fromJid" and "chatType"; with no bundle set,
        // getArguments() is null and this line throws.
        fromJid = getArguments().getString("fromJid");
        chatType = getArguments().getInt("chatType");
        LogUtils.e("fromJid====" + fromJid + "chatType======" + chatType);
        chatDBUtil = ChatDBUtil.getInstance(getActivity());
        // 1: single chat, 2: group chat
        if (1 == chatType) {
            // Single-chat history is read by the conversation's jid with a BroadcastConst type
            // argument.
            chatMessages = (ArrayList<ChatMessage>) chatDBUtil.queryChatMessages(fromJid, BroadcastConst.SEND_IM_MESSAGE_PATIENT_PAY_TYPE);
            // A new view (its RecyclerView without an adapter) gets a new adapter over the list
            // just read.
            if (mAdapter == null || recyclerView.getAdapter() == null) {
                mAdapter = new ChatAdapter2(getActivity(), chatMessages);
                mAdapter.setListener(this);
                recyclerView.setAdapter(mAdapter);
            }
            // getItemCountExcludeExtraView() - 1 is the last message index, so 5 messages scroll
            // to position 4.
            recyclerView.scrollToPosition(mAdapter.getItemCountExcludeExtraView() - 1);
        } else if (2 == chatType) {
            // Group history comes from its own query with the same type argument; any chatType
            // other than 1 or 2 loads nothing and leaves the adapter unset.
            chatMessages = (ArrayList<ChatMessage>) chatDBUtil.queryGroupChatMessages(fromJid, BroadcastConst.SEND_IM_MESSAGE_PATIENT_PAY_TYPE);
            if (mAdapter == null || recyclerView.getAdapter() == null) {
                mAdapter = new ChatAdapter2(getActivity(), chatMessages);
                mAdapter.setListener(this);
                recyclerView.setAdapter(mAdapter);
            }
            recyclerView.scrollToPosition(mAdapter.getItemCountExcludeExtraView() - 1);
        }
    }

    /**
     * EventBus calls this on the main thread for each NotifyMsgAdapterEvent; the message is read
     * back from the database by the event's packet id rather than carried in the event.
     */
    public void onEventMainThread(NotifyMsgAdapterEvent event) {
        LogUtils.e("event===========" + event);
        ChatMessage message = chatDBUtil.queryOneChatMessage(event.getPacketId());
        if (mAdapter != null) {
            // The new message goes into the adapter's own list and only its last index is
            // notified, e.g. a size of 6 after the add inserts at position 5, so just that row
            // animates in.
            mAdapter.getChatMessages().add(message);
            mAdapter.notifyItemInserted(mAdapter.getChatMessages().size() - 1);
            recyclerView.scrollToPosition(mAdapter.getItemCountExcludeExtraView() - 1);
        }else {
            // With no adapter yet, the message joins the list loaded in initData and an adapter is
            // built over it.
            chatMessages.add(message);
            mAdapter = new ChatAdapter2(getActivity(), chatMessages);
            mAdapter.setListener(this);
            recyclerView.setAdapter(mAdapter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //切换fragment时释放media资源
        MediaPlayManager.release();
        // Pairs with the single registration made in initListener.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Media is released on every pause too, not only when the fragment is destroyed.
        MediaPlayManager.release();
    }

    @Override
    public void jumpToDocInfo(int position) {
        Intent intent = new Intent(getActivity(), DocInfoActivity.class);
        // The doctor's jid is cut at its first '@', e.g. "1024@server" gives uid "1024".
        intent.putExtra("uid", chatMessages.get(position).getDoctor().getDocJid().split("@")[0]);
        intent.putExtra("docName", chatMessages.get(position).getDoctor().getDocName());
        startActivity(intent);
    }
}
