/*
 * Feeds chat messages to a FancyCoverFlow carousel, turning each message into one of four item
 * layouts chosen from its message type code, with a case message drawn as text. getCoverFlowItem
 * inflates and sizes a view on first use and attaches a ViewHolder as its tag. getView then sends
 * the view to one init method per type, which fills it and wires its clicks. Image and video
 * clicks open PhotoPagerActivity or VideoPlayerActivity. Voice clicks drive MediaPlayManager and a
 * per-item Handler that moves a progress bar once a second, with elapsed time and clip length kept
 * in adapter fields shared by every voice item.
 */
package com.cydavio.adapter;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cydavio.R;
import com.cydavio.bean.ChatMessage;
import com.cydavio.manager.MediaPlayManager;
import com.cydavio.ui.activity.PhotoPagerActivity;
import com.cydavio.ui.activity.VideoPlayerActivity;
import com.cydavio.utils.BroadcastConst;
import com.cydavio.utils.LogUtils;
import com.cydavio.utils.ScreenUtil;
import com.cydavio.utils.TimeUtils;
import com.cydavio.utils.ViewUtils;
import com.cydavio.views.fancycoverflow.FancyCoverFlow;
import com.cydavio.views.fancycoverflow.FancyCoverFlowAdapter;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：聊天界面的Adapter
 */
public class ChatAdapter extends FancyCoverFlowAdapter {

    /**
     * Backing list read by getCount, getItem and getItemViewType; it is replaced wholesale by
     * setChatMessages and may be null, which the count and type methods treat as an empty list.
     */
    private List<ChatMessage> chatMessages;

    /**
     * Elapsed playback in milliseconds for whichever voice clip is playing; it is set to 0 when a
     * clip starts or finishes and raised by 1000 in onPrepared and on each Handler tick.
     */
    private int mCurrentProgress = 0;

    /**
     * Clip length in milliseconds plus one second while a clip plays, set in onPrepared and
     * cleared to 0 on completion.
     */
    private int max = 0;

    private Context mContext;

    //计时的控件
    private TextView startTime;
    //进度条
    private ProgressBar progressBar;

    /**
     * Never assigned; each voice item reports its own list position, the one initTypeVoiceView is
     * given, to MediaPlayManager.
     */
    private int position;

    /**
     * Screen width in pixels, read once in the constructor; each carousel item is made 150 px
     * narrower than this.
     */
    private int width;

    private List<String> photos;

    /**
     * Sets neither the context nor the screen width, and item creation needs both, so views can
     * only be built through the two-argument constructor.
     */
    public ChatAdapter() {

    }

    /**
     * Screen size is read here once, and the list is kept by reference, so later changes to it
     * appear after notifyDataSetChanged.
     */
    public ChatAdapter(Context context, List<ChatMessage> chatMessages) {
        super();
        this.mContext = context;
        this.chatMessages = chatMessages;
        width = ScreenUtil.getScreenPx(context)[0];
        photos = new ArrayList<>();
    }

    /**
     * Swaps the whole list and asks the carousel to redraw; passing null leaves it with no items.
     */
    public void setChatMessages(List<ChatMessage> chatMessages) {
        this.chatMessages = chatMessages;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return chatMessages == null ? 0 : chatMessages.size();
    }

    @Override
    public Object getItem(int i) {
        // A null list yields null, but an index outside a non-null list still throws from
        // List.get.
        return chatMessages == null ? null : chatMessages.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        // Five types match the message codes 0 to 4; a case message (4) is shown as text.
        return 5;
    }

    /**
     * Maps a view type to its layout; a case message (4) uses the text layout. Any type other than
     * 0 to 4 leaves -1, which is not a valid layout id for inflate.
     */
    public int itemLayoutRes(int index) {

        int res = -1;
        // The type comes from getItemViewType, which reads the message at index, so index must be
        // a valid list position.
        switch (getItemViewType(index)) {
            case BroadcastConst.SEND_IM_MESSAGE_TEXT_TYPE:
            case BroadcastConst.SEND_IM_MESSAGE_CASE_TYPE:
                res = R.layout.chat_message_list_item_type_text_layout;
                break;
            case BroadcastConst.SEND_IM_MESSAGE_VOICE_TYPE:
                res = R.layout.caht_message_list_item_type_voice_layout;
                break;
            case BroadcastConst.SEND_IM_MESSAGE_VIDEO_TYPE:
                res = R.layout.chat_message_list_item_type_video_layout;
                break;
            case BroadcastConst.SEND_IM_MESSAGE_IMAGE_TYPE:
                res = R.layout.chat_message_list_item_type_image_layout;
                break;
        }
        return res;
    }

    /*
         * 聊天消息类型 0:文本;1:语音;2:视频;3:图片;4:背诊
         */
    @Override
    public int getItemViewType(int position) {
        // A null or empty list gives type 0 (text) without touching the list; otherwise the
        // message's msgType is returned unchanged, so a code outside 0 to 4 passes straight
        // through.
        return chatMessages == null ? 0 : chatMessages.size() > 0 ? chatMessages
                .get(position).getMsgType() : 0;
    }

    @Override
    public View getCoverFlowItem(int i, View reuseableView, ViewGroup viewGroup) {
        ViewHolder holder;
        // A null reuseableView means a fresh item: the layout for this position's type is
        // inflated, sized and given a new ViewHolder as its tag, so later reuse skips inflation.
        if (reuseableView == null) {
            holder = new ViewHolder();
            reuseableView = LayoutInflater.from(mContext).inflate(
                    itemLayoutRes(i), null);
            FancyCoverFlow.LayoutParams layoutParams = (FancyCoverFlow.LayoutParams) reuseableView
                    .getLayoutParams();
            // Missing params are built at screen width minus 150 and a quarter of screen height,
            // while existing params get the same width but a fifth of the height. Example on a
            // 1080 x 1920 screen: new params give 930 x 480, existing ones 930 x 384.
            if (layoutParams == null) {
                layoutParams = new FancyCoverFlow.LayoutParams(width - 150,
                        ScreenUtil.getScreenPx(mContext)[1] / 4);
            } else {
                layoutParams.width = width - 150;
                layoutParams.height = ScreenUtil.getScreenPx(mContext)[1] / 5;
            }

            reuseableView.setLayoutParams(layoutParams);
            reuseableView.setTag(holder);
        } else {
            // A reused view brings back its own holder, whose cached children belong to that same
            // view.
            holder = (ViewHolder) reuseableView.getTag();
        }

        // Binding runs on every call, for fresh and reused views alike, so each init method must
        // set everything it shows, including hiding the doctor block.
        return getView(i, reuseableView, viewGroup, holder);
    }


    /**
     * Looks up the message and routes it by type; a type outside 0 to 4 matches no case and the
     * view is returned without being bound.
     */
    public View getView(final int position, View convertView,
                        ViewGroup parent, ViewHolder holder) {
        ChatMessage chatMessage = chatMessages.get(position);
        switch (getItemViewType(position)) {
            case BroadcastConst.SEND_IM_MESSAGE_TEXT_TYPE:
            case BroadcastConst.SEND_IM_MESSAGE_CASE_TYPE:
                initTypeTextView(chatMessage, convertView, holder);
                break;
            case BroadcastConst.SEND_IM_MESSAGE_VOICE_TYPE:
                initTypeVoiceView(chatMessage, position, convertView, holder);
                break;
            case BroadcastConst.SEND_IM_MESSAGE_VIDEO_TYPE:
                initTypeVideoView(chatMessage, convertView, holder);
                break;
            case BroadcastConst.SEND_IM_MESSAGE_IMAGE_TYPE:
                initTypeImageView(chatMessage, convertView, holder);
                break;
        }
        return convertView;
    }

    /**
     * Per-view cache of child views keyed by resource id, so findViewById runs once per id for the
     * view this holder is tagged on.
     */
    public class ViewHolder {
        public SparseArray<View> views = new SparseArray<View>();

        @SuppressWarnings("unchecked")
        public <T extends View> T obtainView(View convertView, int id) {
            // A cached null counts as a miss, so an id absent from the layout is searched for
            // again on each call.
            View v = views.get(id);
            if (v == null) {
                v = convertView.findViewById(id);
                views.put(id, v);
            }
            // Unchecked cast: the caller's declared type must match the widget in the layout, or a
            // ClassCastException is raised where the result is assigned.
            return (T) v;
        }
    }

    /**
     * 初始化type为text的视图
     */
    private void initTypeTextView(ChatMessage chatMessage, View convertView,
                                  ViewHolder holder) {

        TextView detailText = holder.obtainView(convertView,
                R.id.chat_message_text_detail_textview);

        ImageView headImage = holder.obtainView(convertView,
                R.id.chat_message_text_detail_imageview);

        LinearLayout doctorInfoLayout = holder.obtainView(convertView,
                R.id.chat_message_doctor_info_layout);

        SimpleDraweeView doctorHeaderImage = holder.obtainView(convertView,
                R.id.chat_message_doctor_header_image);

        TextView doctorNameText = holder.obtainView(convertView,
                R.id.chat_message_doctor_name_text);

        TextView doctorProfession = holder.obtainView(convertView,
                R.id.chat_message_doctor_profession_text);

        // Text and case messages both show getMsgDetail here.
        detailText.setText(chatMessage.getMsgDetail());

        // Roster type 2 shows the doctor's avatar, name and profession from getDoctor(); any other
        // value hides the block. The else branch matters because a reused view may still show an
        // earlier doctor.
        if (chatMessage.getRosterType() == 2) {
            doctorInfoLayout.setVisibility(View.VISIBLE);
            doctorHeaderImage.setImageURI(Uri.parse(chatMessage.getDoctor()
                    .getDocHeaderUrl()));
            doctorNameText.setText(chatMessage.getDoctor().getDocName());
            doctorProfession.setText(chatMessage.getDoctor().getDocProfession());
        } else {
            doctorInfoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 图片类型
     */
    private void initTypeImageView(final ChatMessage chatMessage,
                                   View convertView, ViewHolder holder) {
        final SimpleDraweeView imageView = holder.obtainView(convertView,
                R.id.chat_message_image_view);

        LinearLayout doctorInfoLayout = holder.obtainView(convertView,
                R.id.chat_message_doctor_info_layout);

        SimpleDraweeView doctorHeaderImage = holder.obtainView(convertView,
                R.id.chat_message_doctor_header_image);

        TextView doctorNameText = holder.obtainView(convertView,
                R.id.chat_message_doctor_name_text);

        TextView doctorProfession = holder.obtainView(convertView,
                R.id.chat_message_doctor_profession_text);

        // The carousel shows a thumbnail URL built by ViewUtils from the file URL, while a click
        // opens the full file URL.
        imageView.setImageURI(Uri.parse(ViewUtils.getImageThumbUrl(mContext,
                chatMessage.getFileUrl(), false)));
        LogUtils.e(" att  ---  " + chatMessage.getFileUrl());

        if (chatMessage.getRosterType() == 2) {
            doctorInfoLayout.setVisibility(View.VISIBLE);
            doctorHeaderImage.setImageURI(Uri.parse(chatMessage.getDoctor()
                    .getDocHeaderUrl()));
            doctorNameText.setText(chatMessage.getDoctor().getDocName());
            doctorProfession.setText(chatMessage.getDoctor().getDocProfession());
        } else {
            doctorInfoLayout.setVisibility(View.GONE);
        }


        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The pager receives a one-photo list, so the start index is 0.
                gotoShowPhotos(chatMessage.getFileUrl(), 0);
            }
        });
    }

    /**
     * 视频类型
     */
    private void initTypeVideoView(final ChatMessage chatMessage, View convertView,
                                   ViewHolder holder) {
        SimpleDraweeView imageView = holder.obtainView(convertView,
                R.id.chat_message_image_view);

        ImageView playImage = holder.obtainView(convertView,
                R.id.chat_message_video_play_image);

        // The preview comes from getFileThumbUrl rather than from the video file itself.
        imageView.setImageURI(Uri.parse(chatMessage.getFileThumbUrl()));

        LinearLayout doctorInfoLayout = holder.obtainView(convertView,
                R.id.chat_message_doctor_info_layout);

        SimpleDraweeView doctorHeaderImage = holder.obtainView(convertView,
                R.id.chat_message_doctor_header_image);

        TextView doctorNameText = holder.obtainView(convertView,
                R.id.chat_message_doctor_name_text);

        TextView doctorProfession = holder.obtainView(convertView,
                R.id.chat_message_doctor_profession_text);

        if (chatMessage.getRosterType() == 2) {
            doctorInfoLayout.setVisibility(View.VISIBLE);
            doctorHeaderImage.setImageURI(Uri.parse(chatMessage.getDoctor()
                    .getDocHeaderUrl()));
            doctorNameText.setText(chatMessage.getDoctor().getDocName());
            doctorProfession.setText(chatMessage.getDoctor().getDocProfession());
        } else {
            doctorInfoLayout.setVisibility(View.GONE);
        }

        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The player gets both the file URL and the thumbnail, under the keys "url" and
                // "thumb".
                Intent intent = new Intent(mContext, VideoPlayerActivity.class);
                intent.putExtra("url", chatMessage.getFileUrl());
                intent.putExtra("thumb", chatMessage.getFileThumbUrl());
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * 音频类型
     */
    private void initTypeVoiceView(final ChatMessage chatMessage, final int position,
                                   View convertView, ViewHolder holder) {
        //计时  开始时间
        final TextView startTime = holder.obtainView(convertView,
                R.id.chat_message_voice_start_time_text);

        //最大时间
        final TextView maxTime = holder.obtainView(convertView,
                R.id.chat_message_voice_max_time_text);

        final ImageView imageView = holder.obtainView(convertView,
                R.id.chat_message_image_view);

        final ImageView playImageview = holder.obtainView(convertView,
                R.id.chat_message_voice_play_imageview);

        //音频播放的进度条
        final ProgressBar progressBar = holder.obtainView(convertView,
                R.id.chat_message_voice_progressbar);

        LinearLayout doctorInfoLayout = holder.obtainView(convertView,
                R.id.chat_message_doctor_info_layout);

        SimpleDraweeView doctorHeaderImage = holder.obtainView(convertView,
                R.id.chat_message_doctor_header_image);

        TextView doctorNameText = holder.obtainView(convertView,
                R.id.chat_message_doctor_name_text);

        TextView doctorProfession = holder.obtainView(convertView,
                R.id.chat_message_doctor_profession_text);

        // The same doctor-block rule as the other types: shown for roster type 2 and hidden
        // otherwise, so reused views don't keep stale data.
        if (chatMessage.getRosterType() == 2) {
            doctorInfoLayout.setVisibility(View.VISIBLE);
            doctorHeaderImage.setImageURI(Uri.parse(chatMessage.getDoctor()
                    .getDocHeaderUrl()));
            doctorNameText.setText(chatMessage.getDoctor().getDocName());
            doctorProfession.setText(chatMessage.getDoctor().getDocProfession());
        } else {
            doctorInfoLayout.setVisibility(View.GONE);
        }

        // Every call creates a new Handler bound to the current thread's looper; each tick adds
        // 1000 ms and reschedules itself while this item is the one playing, so it runs until
        // removeMessages(0) is called or another item starts.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (position != MediaPlayManager.getCurrentPosition())
                    return;
                // Each tick shows the counter before adding 1000, so after onPrepared sets it to
                // 1000 the first tick at one second shows 1000 and leaves 2000 for the next.
                LogUtils.e("max  ----  " + max);
                LogUtils.e("mCurrentProgress -----" + mCurrentProgress);
                progressBar.setProgress(mCurrentProgress);
                startTime.setText(TimeUtils.getInt2String(mCurrentProgress));
                mCurrentProgress += 1000;
                sendEmptyMessageDelayed(0, 1000);
            }
        };

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon and bar are reset before either branch runs, so stopping a clip drops
                // the bar to 0 while the time label keeps the elapsed value.
                playImageview.setImageResource(R.drawable.docinfo_introduce_audio_pause);
                progressBar.setProgress(0);
                // Tapping the item that is playing stops it and cancels its ticks; tapping any
                // other item stops whatever is playing and then starts this one.
                if (position == MediaPlayManager.getCurrentPosition() && MediaPlayManager.isPlaying()) {
                    MediaPlayManager.stop();
                    startTime.setText(TimeUtils.getInt2String(mCurrentProgress));
                    maxTime.setText(TimeUtils.getInt2String(max));
                    handler.removeMessages(0);
                } else {
                    if (MediaPlayManager.isPlaying()) {
                        MediaPlayManager.stop();
                    }
                    // The shared counter starts over for the new clip.
                    mCurrentProgress = 0;
                    // This item's position is handed to MediaPlayManager with the URL; each
                    // Handler tick compares it with getCurrentPosition.
                    MediaPlayManager.playSound(chatMessage.getFileUrl(), position, new MediaPlayer.OnCompletionListener() {

                        // Shows the final counter, cancels the ticks and zeroes both shared
                        // fields, so the next clip starts from nothing.
                        public void onCompletion(MediaPlayer mp) {
                            playImageview.setImageResource(R.drawable.docinfo_introduce_audio_play);
                            progressBar.setProgress(mCurrentProgress);
                            startTime.setText(TimeUtils.getInt2String(mCurrentProgress));
                            handler.removeMessages(0);
                            mCurrentProgress = 0;
                            max = 0;
                        }

                    }, new MediaPlayer.OnPreparedListener() {

                        // The duration is read only once the player is prepared. The bar's max is
                        // the plain duration, while max holds one extra second: a 5000 ms clip
                        // gives max 6000 and bar max 5000. The first tick is queued before start()
                        // is called.
                        public void onPrepared(MediaPlayer mp) {
                            max = MediaPlayManager.getDuration() + 1000;
                            progressBar.setMax(max - 1000);
                            mCurrentProgress += 1000;
                            maxTime.setText(TimeUtils.getInt2String(max));
                            handler.sendEmptyMessageDelayed(0, 1000);
                            MediaPlayManager.start();
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds a fresh one-entry list on each call and opens PhotoPagerActivity at the given index;
     * the ArrayList cast holds because the list is created as one.
     */
    private void gotoShowPhotos(final String url, final int position) {
        List<String> photos = new ArrayList<>();
        photos.add(url);
        Intent intent = new Intent(mContext, PhotoPagerActivity.class);
        intent.putStringArrayListExtra("photos", (ArrayList<String>) photos);
        intent.putExtra("current_item", position);
        mContext.startActivity(intent);
    }

    /**
     * Opens the URL with a generic ACTION_VIEW intent, leaving the choice of app to the system;
     * startActivity throws ActivityNotFoundException if no app matches.
     */
    private void playVideo(String videoUrl) {

        Intent intent = new Intent("android.intent.action.VIEW");
        Uri uri = Uri.parse(videoUrl);
        intent.setData(uri);

        mContext.startActivity(intent);
    }


}
