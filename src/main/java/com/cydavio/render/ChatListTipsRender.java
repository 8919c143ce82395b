/*
 * Inflates the tips row once in the constructor and gives that single holder to the adapter
 * through getReusableComponent. Each fitDatas call looks up the message at the given position in
 * the adapter's list and writes its formatted creation time and its detail text into the row. No
 * click handling is attached.
 */
package com.cydavio.render;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydavio.R;
import com.cydavio.adapter.ChatAdapter2;
import com.cydavio.base.BaseTypeHolder;
import com.cydavio.bean.ChatMessage;
import com.cydavio.event.AdapterTypeRender;
import com.cydavio.utils.TimeUtils;

/**
 * Renders a tips row: one pre-inflated view wrapped in a holder that the adapter reuses; it shows
 * the message's time and text.
 */
public class ChatListTipsRender implements AdapterTypeRender<BaseTypeHolder> {
    private final BaseTypeHolder mHolder;

    private Context context;

    private ChatAdapter2 adapter;

    private TextView time;

    private TextView tips;

    public ChatListTipsRender(Context context, ChatAdapter2 adapter) {
        this.context = context;
        this.adapter = adapter;
        // Inflating with no parent leaves the view without layout params, so the next two lines
        // give it full width and content height.
        View view = LayoutInflater.from(context).inflate(R.layout.chat_list_item_tips, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        mHolder = new BaseTypeHolder(view);
    }

    @Override
    public void fitDatas(int position) {
        // The position indexes straight into the adapter's message list, so it must lie within
        // that list's bounds.
        ChatMessage message = adapter.getChatMessages().get(position);

        time = mHolder.obtainView(R.id.chat_time, TextView.class);
        tips = mHolder.obtainView(R.id.chat_tips, TextView.class);
        // The stored creation value goes through convert first, and friendly_time turns the result
        // into display text.
        time.setText(TimeUtils.friendly_time(TimeUtils.convert(message.getCreateData())));
        tips.setText(message.getMsgDetail());
    }

    @Override
    public void fitEvents() {

    }

    @Override
    public BaseTypeHolder getReusableComponent() {
        return this.mHolder;
    }

}
