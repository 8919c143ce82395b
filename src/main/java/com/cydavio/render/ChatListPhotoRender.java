/*
 * Binds one image-message row of the chat list and opens tapped images full screen. fitDatas marks
 * the message read on bind, picks the incoming or outgoing bubble, and loads the avatar and the
 * image sized to the foreground activity's display width. It also sets the time header. The render
 * is itself the click listener: onClick sends avatar taps to the adapter's listener and image taps
 * to gotoShowPhotos, which starts PhotoPagerActivity with a one-item list.
 */
package com.cydavio.render;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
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
import com.cydavio.ui.activity.PhotoPagerActivity;
import com.cydavio.utils.ImageUtils;
import com.cydavio.utils.TimeUtils;
import com.cydavio.utils.UIUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements View.OnClickListener itself, so one onClick handles all three clickable views by
 * their id.
 */
public class ChatListPhotoRender implements AdapterTypeRender<BaseTypeHolder>,View.OnClickListener {
	private final BaseTypeHolder mHolder;
	private Context context;
	private ChatAdapter2 adapter;
	private final ChatDBUtil chatDBUtil;
	private TextView chatTime,chatTips;
	private SimpleDraweeView otherPhoto,ownPhoto,otherPic,ownPic;
	private LinearLayout otherLayout,ownLayout,tipsLayout;
	private ImageView ownFail;

	public ChatListPhotoRender(Context context, final ChatAdapter2 adapter){
		this.context = context;
		this.adapter = adapter;
		View view = LayoutInflater.from(context).inflate(R.layout.chat_list_item_photo,null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(lp);
		mHolder = new BaseTypeHolder(view);
		chatDBUtil = ChatDBUtil.getInstance(context);
	}

	@Override
	public void fitDatas(int position) {
		ChatMessage entity = adapter.getChatMessages().get(position);
		otherPhoto = mHolder.obtainView(R.id.other_photo, SimpleDraweeView.class);
		ownPhoto = mHolder.obtainView(R.id.own_photo, SimpleDraweeView.class);
		otherPic = mHolder.obtainView(R.id.other_pic, SimpleDraweeView.class);
		ownPic = mHolder.obtainView(R.id.own_pic, SimpleDraweeView.class);
		otherLayout = mHolder.obtainView(R.id.other_layout, LinearLayout.class);
		ownLayout = mHolder.obtainView(R.id.own_layout, LinearLayout.class);
		ownFail = mHolder.obtainView(R.id.own_fail, ImageView.class);
		chatTips = mHolder.obtainView(R.id.chat_tips, TextView.class);
		chatTime = mHolder.obtainView(R.id.chat_time, TextView.class);
		tipsLayout = mHolder.obtainView(R.id.tips_layout, LinearLayout.class);
		// Binding marks the message read and saves it; the write happens only while isRead is 0.
		if (entity.getIsRead() == 0) {
			entity.setIsRead(1);
			chatDBUtil.updateChatMessage(entity);
		}

		// isFromMe 0 shows the incoming bubble and 1 the outgoing one; other values leave both
		// layouts as they were.
		if (entity.getIsFromMe() == 0) {
			otherLayout.setVisibility(View.VISIBLE);
			ownLayout.setVisibility(View.GONE);
			otherPhoto.setImageURI(UIUtils.getDocPhotoUri(entity.getDoctor().getDocHeaderUrl()));
			ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(entity.getFileUrl()))
					.setAutoRotateEnabled(true)
					.build();
			// The image width comes from the foreground activity's default display, so an activity
			// must be in the foreground when a row is bound.
			ImageUtils.displayImage(otherPic,entity.getFileUrl(),BaseActivity.getForegroundActivity().getWindowManager().getDefaultDisplay().getWidth());
		} else if (1 == entity.getIsFromMe()) {
			otherLayout.setVisibility(View.GONE);
			ownLayout.setVisibility(View.VISIBLE);
			ownPhoto.setImageURI(UIUtils.getPhotoUri(entity.getSenderHeader()));
			ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(entity.getFileUrl()))
					.setAutoRotateEnabled(true)
					.build();
			ImageUtils.displayImage(ownPic,entity.getFileUrl(),BaseActivity.getForegroundActivity().getWindowManager().getDefaultDisplay().getWidth());
			ownFail.setVisibility(View.GONE);
		}

		long beforeDate = System.currentTimeMillis() / 1000;
		if (position != 0) {
			beforeDate = adapter.getChatMessages().get(position - 1).getCreateData();
		}
		long date = entity.getCreateData();
		String dateString = TimeUtils.friendly_time(TimeUtils.convert(date));
		chatTime.setText(dateString);
		// The first row always shows its time. Later rows need a gap of at least 60 seconds: 3060
		// after 3000 gives 60, so the header shows.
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
		mHolder.obtainView(R.id.other_pic, SimpleDraweeView.class).setOnClickListener(this);
		mHolder.obtainView(R.id.own_pic, SimpleDraweeView.class).setOnClickListener(this);
		mHolder.obtainView(R.id.other_photo, SimpleDraweeView.class).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The message is fetched at click time through the holder's current position, so the
		// tapped image matches the message now bound.
		switch (v.getId()) {
			case R.id.other_photo:
				if(adapter.getListener() != null)
					adapter.getListener().jumpToDocInfo(mHolder.getRealItemPosition());
				break;
			case R.id.other_pic:
			case R.id.own_pic:
				// Each chat image is shown alone, so the pager starts at index 0.
				gotoShowPhotos(adapter.getChatMessages().get(mHolder.getRealItemPosition()).getFileUrl(), 0);
				break;
		}
	}

	/**
	 * Wraps the single URL in an ArrayList, the type putStringArrayListExtra requires. The list is
	 * passed under "photos" and the start index under "current_item".
	 */
	private void gotoShowPhotos(String url, int position) {
		List<String> photos = new ArrayList<>();
		photos.add(url);
		Intent intent = new Intent(context, PhotoPagerActivity.class);
		intent.putStringArrayListExtra("photos",(ArrayList<String>)photos);
		intent.putExtra("current_item", position);
		// Started from the context given to the constructor.
		context.startActivity(intent);
	}
}
