/*
 * Binds one voice-message row of the chat list and wires its clicks. The constructor inflates the
 * row once and wraps it in a holder. fitDatas looks up the child views, chooses the incoming or
 * outgoing bubble, shows the unread dot and decides whether a time header appears above the row.
 * fitEvents attaches listeners that play the audio through MediaPlayManager and animate the
 * speaker icon. An incoming message is marked read and saved only once its audio is prepared, not
 * when the row is bound.
 */
package com.cydavio.render;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydavio.R;
import com.cydavio.adapter.ChatAdapter2;
import com.cydavio.base.BaseTypeHolder;
import com.cydavio.bean.ChatMessage;
import com.cydavio.event.AdapterTypeRender;
import com.cydavio.manager.MediaPlayManager;
import com.cydavio.smack.db.ChatDBUtil;
import com.cydavio.utils.TimeUtils;
import com.cydavio.utils.UIUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class ChatListAudioRender implements AdapterTypeRender<BaseTypeHolder> {
	/**
	 * The single holder handed back from getReusableComponent; every view of the row is looked up
	 * through it.
	 */
	private final BaseTypeHolder mHolder;
	private Context context;
	private ChatAdapter2 adapter;
	private SimpleDraweeView otherPhoto,ownPhoto;
	private TextView chatTime,chatTips;
	private FrameLayout otherAudioLayout,ownAudioLayout;
	private LinearLayout otherLayout,ownLayout,tipsLayout;
	private ImageView ownFail,otherUnRead,otherAudio,ownAudio;
	private ChatDBUtil chatDBUtil;
	public ChatListAudioRender(Context context, final ChatAdapter2 adapter) {
		this.context = context;
		this.adapter = adapter;
		// Inflated with a null parent, so the row's width and height are set explicitly: it fills
		// the width and wraps its height.
		View view = LayoutInflater.from(context).inflate(R.layout.chat_list_item_audio, null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(lp);
		mHolder = new BaseTypeHolder(view);
		chatDBUtil = ChatDBUtil.getInstance(context);
	}

	@Override
	public void fitDatas(int position) {
		// The message is read from the adapter's list on every bind, so position must lie within
		// that list.
		ChatMessage entity = adapter.getChatMessages().get(position);
		otherPhoto = mHolder.obtainView(R.id.other_photo, SimpleDraweeView.class);
		ownPhoto = mHolder.obtainView(R.id.own_photo, SimpleDraweeView.class);
		otherAudioLayout = mHolder.obtainView(R.id.other_audio_layout, FrameLayout.class);
		otherAudio = mHolder.obtainView(R.id.other_audio, ImageView.class);
		otherLayout = mHolder.obtainView(R.id.other_layout, LinearLayout.class);
		ownAudioLayout = mHolder.obtainView(R.id.own_audio_layout, FrameLayout.class);
		ownLayout = mHolder.obtainView(R.id.own_layout, LinearLayout.class);
		ownFail = mHolder.obtainView(R.id.own_fail, ImageView.class);
		// otherAudio and otherUnRead are kept in fields because the incoming-bubble click listener
		// reads them, so fitDatas must run before that bubble can be clicked.
		otherUnRead = mHolder.obtainView(R.id.other_audio_unread, ImageView.class);
		ownAudio = mHolder.obtainView(R.id.own_audio, ImageView.class);
		chatTips = mHolder.obtainView(R.id.chat_tips, TextView.class);
		chatTime = mHolder.obtainView(R.id.chat_time, TextView.class);
		tipsLayout = mHolder.obtainView(R.id.tips_layout, LinearLayout.class);
		// isFromMe 0 shows the incoming bubble and 1 the outgoing one; any other value changes
		// neither layout's visibility.
		if (entity.getIsFromMe() == 0) {
			otherLayout.setVisibility(View.VISIBLE);
			ownLayout.setVisibility(View.GONE);
			otherPhoto.setImageURI(UIUtils.getDocPhotoUri(entity.getDoctor().getDocHeaderUrl()));
			// The unread dot shows only while isRead is 0; binding alone never clears it.
			otherUnRead.setVisibility(entity.getIsRead() == 0 ? View.VISIBLE : View.INVISIBLE);
		} else if (1 == entity.getIsFromMe()) {
			otherLayout.setVisibility(View.GONE);
			ownLayout.setVisibility(View.VISIBLE);
			ownPhoto.setImageURI(UIUtils.getPhotoUri(entity.getSenderHeader()));

			ownFail.setVisibility(View.GONE);
		}

		// Times are compared in seconds, hence the division by 1000 to match getCreateData. For
		// position 0 this default is never used, because the first row always gets a header.
		long beforeDate = System.currentTimeMillis() / 1000;
		if (position != 0) {
			beforeDate = adapter.getChatMessages().get(position - 1).getCreateData();
		}
		long date = entity.getCreateData();
		String dateString = TimeUtils.friendly_time(TimeUtils.convert(date));
		chatTime.setText(dateString);
		// The first row always shows its time. A later row shows it only when at least 60 seconds
		// passed since the previous message: previous 1000 and current 1075 gives 75, so the
		// header shows; current 1030 gives 30, so it is hidden.
		if (position == 0) {
			tipsLayout.setVisibility(View.VISIBLE);
			chatTime.setVisibility(View.VISIBLE);
			chatTips.setVisibility(View.GONE);
		} else if (date - beforeDate >= 60) {
			tipsLayout.setVisibility(View.VISIBLE);
			chatTime.setVisibility(View.VISIBLE);
			chatTips.setVisibility(View.GONE);
		} else {
			tipsLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public BaseTypeHolder getReusableComponent() {
		return mHolder;
	}

	@Override
	public void fitEvents() {
		mHolder.obtainView(R.id.other_photo, SimpleDraweeView.class).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(adapter.getListener() != null)
					adapter.getListener().jumpToDocInfo(mHolder.getRealItemPosition());
			}
		});
		mHolder.obtainView(R.id.own_audio_layout, FrameLayout.class).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicking the bubble that is already playing stops it first. The position is read
				// from the holder at click time, so it matches the message now bound rather than
				// one captured earlier.
				if (MediaPlayManager.getCurrentPosition() == mHolder.getRealItemPosition()) {
					MediaPlayManager.stop();
				}
				// The animated background must be set before getBackground is cast to
				// AnimationDrawable.
				mHolder.obtainView(R.id.own_audio, ImageView.class).setBackgroundResource(R.drawable.own_play_audio_ani);
				final AnimationDrawable drawable = (AnimationDrawable)mHolder.obtainView(R.id.own_audio, ImageView.class).getBackground();
				// Playback is asynchronous. The prepared callback starts the player and the
				// animation; the completion callback stops the animation and restores the static
				// icon.
				MediaPlayManager.playSound(adapter.getChatMessages().get(mHolder.getRealItemPosition()).getFileUrl(), mHolder.getRealItemPosition(),
						new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								drawable.stop();
								mHolder.obtainView(R.id.own_audio, ImageView.class).setBackgroundResource(R.drawable.own_audio3);
							}
						},
						new MediaPlayer.OnPreparedListener() {
							@Override
							public void onPrepared(MediaPlayer mp) {
								MediaPlayManager.start();
								drawable.start();
							}
						});
			}
		});
		mHolder.obtainView(R.id.other_audio_layout, FrameLayout.class).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the unread dot at once; the read flag itself is stored only when the audio
				// is prepared.
				otherUnRead.setVisibility(View.INVISIBLE);
				if (MediaPlayManager.getCurrentPosition() == mHolder.getRealItemPosition()) {
					MediaPlayManager.stop();
				}
				mHolder.obtainView(R.id.other_audio, ImageView.class).setBackgroundResource(R.drawable.other_play_audio_ani);
				final AnimationDrawable drawable = (AnimationDrawable)otherAudio.getBackground();
				MediaPlayManager.playSound(adapter.getChatMessages().get(mHolder.getRealItemPosition()).getFileUrl(), mHolder.getRealItemPosition(),
						new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								drawable.stop();
								mHolder.obtainView(R.id.other_audio, ImageView.class).setBackgroundResource(R.drawable.other_audio3);
							}
						},
						new MediaPlayer.OnPreparedListener() {
							@Override
							public void onPrepared(MediaPlayer mp) {
								// Marks the message read and writes it to the chat database before
								// playback starts, so the dot stays hidden when the row is bound
								// again.
								adapter.getChatMessages().get(mHolder.getRealItemPosition()).setIsRead(1);
								chatDBUtil.updateChatMessage(adapter.getChatMessages().get(mHolder.getRealItemPosition()));
								MediaPlayManager.start();
								drawable.start();
							}
						});
			}
		});
	}
}
