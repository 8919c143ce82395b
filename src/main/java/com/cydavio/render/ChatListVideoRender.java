/*
 * Renders one video message row. The constructor inflates the layout and gets the ChatDBUtil
 * instance. fitDatas marks the message read and writes it back, shows the incoming or outgoing
 * half with its avatar and thumbnail, and decides whether the time header shows by comparing with
 * the previous message. fitEvents sends clicks on both video frames and on the other side's avatar
 * to onClick. onClick either opens VideoPlayerActivity with the message's file and thumbnail URLs
 * or asks the adapter's listener to open doctor info, finding the message through the holder's
 * getRealItemPosition rather than the bound position.
 */
package com.cydavio.render;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydavio.R;
import com.cydavio.adapter.ChatAdapter2;
import com.cydavio.base.BaseActivity;
import com.cydavio.base.BaseTypeHolder;
import com.cydavio.bean.ChatMessage;
import com.cydavio.event.AdapterTypeRender;
import com.cydavio.smack.db.ChatDBUtil;
import com.cydavio.ui.activity.VideoPlayerActivity;
import com.cydavio.utils.ImageUtils;
import com.cydavio.utils.TimeUtils;
import com.cydavio.utils.UIUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class ChatListVideoRender implements AdapterTypeRender<BaseTypeHolder>, View.OnClickListener {

    private final BaseTypeHolder mHolder;

    private Context context;

    private ChatAdapter2 adapter;

    private SimpleDraweeView otherPhoto;

    private SimpleDraweeView ownPhoto;

    private FrameLayout ownVideoLayout;

    private FrameLayout otherVideoLayout;

    private SimpleDraweeView otherVideoPic;

    private SimpleDraweeView ownVideoPic;

    private LinearLayout otherLayout;

    private LinearLayout ownLayout;

    private LinearLayout tipsLayout;

    private ImageView ownFail;

    private TextView chatTime;

    private TextView chatTips;

    /**
     * Used to store the read flag when a row is bound.
     */
    private ChatDBUtil chatDBUtil;

    public ChatListVideoRender(Context context, ChatAdapter2 adapter) {
        this.context = context;
        this.adapter = adapter;
        View view = LayoutInflater.from(context).inflate(R.layout.chat_list_item_video, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        mHolder = new BaseTypeHolder(view);
        chatDBUtil = ChatDBUtil.getInstance(context);
    }


    @Override
    public void fitDatas(int position) {
        ChatMessage message = adapter.getChatMessages().get(position);

        ownVideoLayout = mHolder.obtainView(R.id.own_video_layout, FrameLayout.class);

        otherVideoLayout = mHolder.obtainView(R.id.other_video_layout, FrameLayout.class);

        otherPhoto = mHolder.obtainView(R.id.other_photo, SimpleDraweeView.class);

        ownPhoto = mHolder.obtainView(R.id.own_photo, SimpleDraweeView.class);

        otherVideoPic = mHolder.obtainView(R.id.other_video_pic, SimpleDraweeView.class);

        ownVideoPic = mHolder.obtainView(R.id.own_video_pic, SimpleDraweeView.class);

        otherLayout = mHolder.obtainView(R.id.other_layout, LinearLayout.class);

        ownLayout = mHolder.obtainView(R.id.own_layout, LinearLayout.class);

        ownFail = mHolder.obtainView(R.id.own_fail, ImageView.class);

        chatTips = mHolder.obtainView(R.id.chat_tips, TextView.class);

        chatTime = mHolder.obtainView(R.id.chat_time, TextView.class);

        tipsLayout = mHolder.obtainView(R.id.tips_layout, LinearLayout.class);


        // An unread message (isRead 0) is flagged 1 and written back at bind time, so merely
        // binding the row marks it read.
        if (message.getIsRead() == 0) {
            message.setIsRead(1);
            chatDBUtil.updateChatMessage(message);
        }
        // isFromMe 0 shows the incoming layout with the doctor's avatar, and 1 shows the outgoing
        // layout with the sender's avatar. Any other value changes neither layout, leaving
        // whatever visibility the reused view last had.
        if (message.getIsFromMe() == 0) {
            otherLayout.setVisibility(View.VISIBLE);
            ownLayout.setVisibility(View.GONE);
            otherPhoto.setImageURI(UIUtils.getDocPhotoUri(message.getDoctor().getDocHeaderUrl()));
            // The foreground activity's display width is passed as the size for the thumbnail; the
            // activity returned here is dereferenced directly.
            ImageUtils.displayImage(otherVideoPic, message.getFileThumbUrl(), BaseActivity.getForegroundActivity().getWindowManager().getDefaultDisplay().getWidth());
        } else if (1 == message.getIsFromMe()) {
            otherLayout.setVisibility(View.GONE);
            ownLayout.setVisibility(View.VISIBLE);
            ownPhoto.setImageURI(UIUtils.getPhotoUri(message.getSenderHeader()));
            ImageUtils.displayImage(ownVideoPic, message.getFileThumbUrl(), BaseActivity.getForegroundActivity().getWindowManager().getDefaultDisplay().getWidth());
            // The outgoing failure marker is hidden on every outgoing bind.
            ownFail.setVisibility(View.GONE);
        }
        // The current time in seconds is only a default: position 0 takes its own branch below, so
        // this value is never compared for the first row.
        long beforeTime = System.currentTimeMillis() / 1000;
        if (position != 0) {
            // For later rows the gap is measured against the message just before this one in the
            // list.
            beforeTime = adapter.getChatMessages().get(position - 1).getCreateData();
        }
        long time = message.getCreateData();

        String timeString = TimeUtils.friendly_time(TimeUtils.convert(time));

        chatTime.setText(timeString);

        /**
         * 判断两条消息之间的间隔是否大于60秒
         * 若大于60秒则显示--时间差--，否则不显示
         */
        if (position == 0) {
            // Only the time label shows in the header; the tips text is hidden.
            tipsLayout.setVisibility(View.VISIBLE);
            chatTime.setVisibility(View.VISIBLE);
            chatTips.setVisibility(View.GONE);
        } else if (time - beforeTime >= 60) {
            tipsLayout.setVisibility(View.VISIBLE);
            chatTime.setVisibility(View.VISIBLE);
            chatTips.setVisibility(View.GONE);
        } else {
            tipsLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void fitEvents() {
        // All three views share this render as their listener, and onClick tells them apart by
        // view id.
        mHolder.obtainView(R.id.own_video_layout, FrameLayout.class).setOnClickListener(this);
        mHolder.obtainView(R.id.other_video_layout, FrameLayout.class).setOnClickListener(this);
        mHolder.obtainView(R.id.other_photo, SimpleDraweeView.class).setOnClickListener(this);
    }

    @Override
    public BaseTypeHolder getReusableComponent() {
        return this.mHolder;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.own_video_layout:
                /* 跳转到视频播放页面*/
                Intent vIntent = new Intent(context, VideoPlayerActivity.class);
                // The message is fetched by the holder's item position at click time, not by the
                // position last passed to fitDatas.
                vIntent.putExtra("url", adapter.getChatMessages().get(mHolder.getRealItemPosition()).getFileUrl());
                vIntent.putExtra("thumb", adapter.getChatMessages().get(mHolder.getRealItemPosition()).getFileThumbUrl());
                context.startActivity(vIntent);
                break;
            case R.id.other_video_layout:
                // Incoming videos open the player with the same two extras as outgoing ones.
                Intent voIntent = new Intent(context, VideoPlayerActivity.class);
                voIntent.putExtra("url", adapter.getChatMessages().get(mHolder.getRealItemPosition()).getFileUrl());
                voIntent.putExtra("thumb", adapter.getChatMessages().get(mHolder.getRealItemPosition()).getFileThumbUrl());
                context.startActivity(voIntent);
                break;
            case R.id.other_photo:
                // Avatar taps are forwarded only when the adapter has a listener; with none set
                // the tap does nothing.
                if (adapter.getListener() != null) {
                    adapter.getListener().jumpToDocInfo(mHolder.getRealItemPosition());
                }
                break;
        }
    }

}
