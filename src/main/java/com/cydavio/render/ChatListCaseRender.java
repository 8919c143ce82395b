/*
 * Binds one case-card row of the chat list. The constructor inflates the row once. fitDatas marks
 * the message read and saves it, fills the doctor photo, case photo and case name for incoming
 * messages, and decides whether a time header shows. fitEvents makes the doctor photo open the
 * doctor's info through the adapter's listener.
 */
package com.cydavio.render;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydavio.R;
import com.cydavio.adapter.ChatAdapter2;
import com.cydavio.base.BaseTypeHolder;
import com.cydavio.bean.ChatMessage;
import com.cydavio.event.AdapterTypeRender;
import com.cydavio.smack.db.ChatDBUtil;
import com.cydavio.utils.TimeUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class ChatListCaseRender implements AdapterTypeRender<BaseTypeHolder> {
	private final BaseTypeHolder mHolder;
	private Context context;
	private ChatAdapter2 adapter;
	private final ChatDBUtil chatDBUtil;
	private LinearLayout otherLayout,tipsLayout;
	private TextView chatTime,chatTips,otherCaseName;
	private SimpleDraweeView otherPhoto,otherCasePhoto;

	public ChatListCaseRender(Context context, final ChatAdapter2 adapter){
		this.context = context;
		this.adapter = adapter;
		View view = LayoutInflater.from(context).inflate(R.layout.chat_list_item_case,null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(lp);
		mHolder = new BaseTypeHolder(view);
		chatDBUtil = ChatDBUtil.getInstance(context);
	}

	@Override
	public void fitDatas(int position) {
		otherCaseName = mHolder.obtainView(R.id.other_case_name,TextView.class);
		chatTips = mHolder.obtainView(R.id.chat_tips,TextView.class);
		chatTime = mHolder.obtainView(R.id.chat_time,TextView.class);
		tipsLayout = mHolder.obtainView(R.id.tips_layout,LinearLayout.class);
		otherLayout = mHolder.obtainView(R.id.other_caseLayout,LinearLayout.class);
		otherPhoto = mHolder.obtainView(R.id.other_photo,SimpleDraweeView.class);
		otherCasePhoto = mHolder.obtainView(R.id.other_case_photo,SimpleDraweeView.class);
		// The views are looked up before the message is fetched; each bind reads the message from
		// the adapter's list at this position.
		ChatMessage entity = adapter.getChatMessages().get(position);
		// Binding is what marks this message read. The flag is set and saved once; later binds
		// skip the write because isRead is no longer 0.
		if (entity.getIsRead() == 0) {
			entity.setIsRead(1);
			chatDBUtil.updateChatMessage(entity);
		}
		// Only incoming messages (isFromMe 0) are filled in. Their URLs are parsed directly with
		// Uri.parse rather than through UIUtils.
		if (entity.getIsFromMe() == 0) {
			otherPhoto.setImageURI(Uri.parse(entity.getDoctor().getDocHeaderUrl()));
			otherCasePhoto.setImageURI(Uri.parse(entity.getPheader()));
			otherCaseName.setText(entity.getPname());
		}
		// Both timestamps are in seconds. For position 0 this current-time default is unused,
		// because the first row always shows its header.
		long beforeDate = System.currentTimeMillis() / 1000;
		if (position != 0) {
			beforeDate = adapter.getChatMessages().get(position - 1)
					.getCreateData();
		}
		long date = entity.getCreateData();
		String dateString = TimeUtils.friendly_time(TimeUtils.convert(date));
		chatTime.setText(dateString);
		// A later row shows its time only when at least 60 seconds separate it from the previous
		// message: 2000 after 1950 gives 50, so the header is hidden.
		if (position == 0) {
			tipsLayout.setVisibility(View.VISIBLE);
			chatTime.setVisibility(View.VISIBLE);
			chatTips.setVisibility(View.GONE);
		}else if (date - beforeDate >= 60) {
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
				// With no listener set the click does nothing. The position is taken from the
				// holder at click time.
				if(adapter.getListener() != null)
					adapter.getListener().jumpToDocInfo(mHolder.getRealItemPosition());
			}
		});
		mHolder.obtainView(R.id.other_caseLayout,LinearLayout.class).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}
}
