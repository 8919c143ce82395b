/*
 * A chat bottom bar with buttons for text, photo, video, unread messages and a voice-record
 * button. Taps are forwarded to an ICircleMenuEvent set by the host. Voice recording is wired
 * separately through setRecordListener.
 */
package com.cydavio.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cydavio.R;
import com.cydavio.audiorecorder.AudioDialogManager;
import com.cydavio.event.ICircleMenuEvent;

/**
 * 聊天界面底部导航自定义视图
 * 
 */
public class CircleMenu extends RelativeLayout {
	private Context context;
	private ICircleMenuEvent event;
	private ImageView sendText;// 文字
	private ImageView sendPhoto;// 图片
	private ImageView recordVideo;// 视频
	private VoiceRecorderButton recordAudio;// 音频
	private ImageView unReadChat;// 未读
	private FrameLayout unReadLayout;// 未读布局
	private ImageView unReadPoint;
	private AudioDialogManager dialogManager;

	public CircleMenu(Context context) {
		this(context, null);
	}

	public CircleMenu(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The two shorter constructors delegate here, so every construction path inflates the layout
	 * and attaches the listeners.
	 */
	public CircleMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
		initListener();
	}

	private void init() {
		// Passing this as the root attaches the inflated layout as children of this
		// RelativeLayout.
		View view = LayoutInflater.from(context).inflate(R.layout.circle_menu, this);
		sendText = (ImageView) view.findViewById(R.id.send_text);
		sendPhoto = (ImageView) view.findViewById(R.id.send_photo);
		recordVideo = (ImageView) view.findViewById(R.id.record_video);
		recordAudio = (VoiceRecorderButton) view.findViewById(R.id.record_audio);
		
		unReadChat = (ImageView) view.findViewById(R.id.unread_chat);
		unReadLayout = (FrameLayout) view.findViewById(R.id.unread_layout);
		unReadPoint = (ImageView) view.findViewById(R.id.unread_point);
		dialogManager=new AudioDialogManager(context);
	}

	/**
	 * The voice-record button gets no click listener here; its behaviour comes only from the
	 * listener given to setRecordListener.
	 */
	private void initListener() {
		sendText.setOnClickListener(listener);
		sendPhoto.setOnClickListener(listener);
		recordVideo.setOnClickListener(listener);
		unReadLayout.setOnClickListener(listener);
	}

	/**
	 * The listener forwards each tap to the event interface. Taps before setICircleMenuEvent is
	 * called, or after it is set to null, are ignored.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.send_text:// 发送文本
				if (event != null) {
					event.sendTextOnClick();
				}
				break;
			case R.id.send_photo:// 发送图片
				if (event != null) {
					event.sendPhotoOnClick();
				}
				break;
			case R.id.record_video:// 录制视频
				if (event != null) {
					event.recordVideoOnClick();
				}
				break;
			case R.id.unread_layout:// 快捷未读
				if (event != null) {
					event.unReadChatOnClick();
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 未读消息显示
	 * 
	 * @param hasUnread
	 */
	public void setUnReadChat(boolean hasUnread) {
		// Only the unread dot's visibility changes; the unread button itself always stays shown.
		unReadPoint.setVisibility(hasUnread ? View.VISIBLE : View.GONE);
	}

	/**
	 * 视图接口
	 * 
	 * @param event
	 */
	public void setICircleMenuEvent(ICircleMenuEvent event) {
		this.event = event;
	}

	/**
	 * 语音录制开放接口
	 * 
	 * @param listener
	 */
	public void setRecordListener(VoiceRecorderButton.AudioRecorderListener listener) {
		// The listener is passed straight to the voice-record button, and this view keeps no
		// reference to it.
		recordAudio.setOnAudioRecorderListener(listener);
	}
}
