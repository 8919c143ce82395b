/*
 * Binds one text-message row of the chat list. fitDatas marks the message read and saves it, then
 * shows the incoming or outgoing bubble with its avatar and text. It shows a time header on the
 * first row, or after a gap of a minute or more. fitEvents makes the incoming avatar open the
 * doctor's info through the adapter's listener.
 */
package com.cydavio.render;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydavio.R;
import com.cydavio.adapter.ChatAdapter2;
import com.cydavio.base.BaseTypeHolder;
import com.cydavio.bean.ChatMessage;
import com.cydavio.event.AdapterTypeRender;
import com.cydavio.smack.db.ChatDBUtil;
import com.cydavio.utils.TimeUtils;
import com.cydavio.utils.UIUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class ChatListTextRender implements AdapterTypeRender<BaseTypeHolder> {
	private final BaseTypeHolder mHolder;
	private Context context;
	private ChatAdapter2 adapter;
	private SimpleDraweeView otherPhoto,ownPhoto;
	private LinearLayout otherLayout,ownLayout,tipsLayout;
	private TextView otherText,ownText,chatTime,chatTips;
	private ImageView sendFail;
	private ChatDBUtil chatDBUtil;
	/**
	 * Inflates the row once per render; the same holder is returned by getReusableComponent and
	 * refilled by each fitDatas call.
	 */
	public ChatListTextRender(Context context, final ChatAdapter2 adapter){
		this.context = context;
		this.adapter = adapter;
		View view = LayoutInflater.from(context).inflate(R.layout.chat_list_item_text,null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(lp);
		mHolder = new BaseTypeHolder(view);
		chatDBUtil = ChatDBUtil.getInstance(context);
	}

	@Override
	public void fitDatas(int position) {
		ChatMessage entity = adapter.getChatMessages().get(position);
		otherPhoto = mHolder.obtainView(R.id.other_photo,SimpleDraweeView.class);
		ownPhoto = mHolder.obtainView(R.id.own_photo,SimpleDraweeView.class);
		otherText = mHolder.obtainView(R.id.other_text,TextView.class);
		ownText = mHolder.obtainView(R.id.own_text,TextView.class);
		otherLayout = mHolder.obtainView(R.id.other_layout,LinearLayout.class);
		ownLayout = mHolder.obtainView(R.id.own_layout,LinearLayout.class);
		sendFail = mHolder.obtainView(R.id.own_fail,ImageView.class);
		chatTips = mHolder.obtainView(R.id.chat_tips,TextView.class);
		chatTime = mHolder.obtainView(R.id.chat_time,TextView.class);
		tipsLayout = mHolder.obtainView(R.id.tips_layout,LinearLayout.class);

		// Binding a row marks it read. The flag is set and saved only while it is still 0, so
		// rebinding causes no extra writes.
		if(entity.getIsRead() == 0){
			entity.setIsRead(1);
			chatDBUtil.updateChatMessage(entity);
		}

		// isFromMe 0 shows the incoming bubble, and 1 the outgoing one with its failure icon
		// hidden; other values change neither layout.
		if (entity.getIsFromMe() == 0){
			otherLayout.setVisibility(View.VISIBLE);
			ownLayout.setVisibility(View.GONE);
			otherPhoto.setImageURI(UIUtils.getDocPhotoUri(entity.getDoctor().getDocHeaderUrl()));
			otherText.setText(entity.getMsgDetail());
		}else if(1 == entity.getIsFromMe()){
			otherLayout.setVisibility(View.GONE);
			ownLayout.setVisibility(View.VISIBLE);
			ownPhoto.setImageURI(UIUtils.getPhotoUri(entity.getSenderHeader()));
			ownText.setText(entity.getMsgDetail());
			sendFail.setVisibility(View.GONE);
		}

		// Timestamps are compared in seconds, hence the division by 1000.
		long beforeDate = System.currentTimeMillis() / 1000;
		if (position != 0){
			beforeDate = adapter.getChatMessages().get(position - 1).getCreateData();
		}
		long date = entity.getCreateData();
		String dateString  = TimeUtils.friendly_time(TimeUtils.convert(date));
		chatTime.setText(dateString);
		// Row 0 always shows its time. Otherwise the gap to the previous message decides: 500 then
		// 540 is 40 seconds, so the header is hidden.
		if (position == 0){
			tipsLayout.setVisibility(View.VISIBLE);
			chatTime.setVisibility(View.VISIBLE);
			chatTips.setVisibility(View.GONE);
		} else if (date - beforeDate >= 60){
			tipsLayout.setVisibility(View.VISIBLE);
			chatTime.setVisibility(View.VISIBLE);
			chatTips.setVisibility(View.GONE);
		} else {
			tipsLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public BaseTypeHolder getReusableComponent(){
		return mHolder;
	}

	@Override
	public void fitEvents() {
		mHolder.obtainView(R.id.other_photo,SimpleDraweeView.class).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing when no listener is set; the position is read from the holder when
				// tapped.
				if(adapter.getListener() != null)
					adapter.getListener().jumpToDocInfo(mHolder.getRealItemPosition());
			}
		});
	}
}
