/*
 * Renders a video entry as a title, an optional description and a cover image taken from the first
 * resource's thumbnail. The constructor inflates and wraps the row. fitEvents attaches a click
 * handler to the video area that resolves the entry at click time from the holder's position. The
 * handler starts VideoPlayerActivity with that entry's first media URL and thumbnail as the "url"
 * and "thumb" extras. fitDatas only binds text and the cover image and does not touch the click
 * handler.
 */
package com.cydavio.render;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydavio.R;
import com.cydavio.adapter.DocInfoIntroduceListAdapter;
import com.cydavio.base.BaseTypeHolder;
import com.cydavio.bean.Introduce;
import com.cydavio.event.AdapterTypeRender;
import com.cydavio.ui.activity.VideoPlayerActivity;
import com.facebook.drawee.view.SimpleDraweeView;

public class DocinfoIntroduceVideoRender implements AdapterTypeRender<BaseTypeHolder> {
	private Context mContext;
	private BaseTypeHolder mHolder;
	private DocInfoIntroduceListAdapter mAdapter;
	private TextView title;
	private TextView content;
	private RelativeLayout videoLayout;
	private SimpleDraweeView image;
	public DocinfoIntroduceVideoRender(Context context,
			DocInfoIntroduceListAdapter adapter) {
		super();
		this.mContext = context;
		this.mAdapter = adapter;
		View v = LayoutInflater.from(context)
				.inflate(R.layout.docinfo_introduce_list_item_type_video, null);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		v.setLayoutParams(layoutParams);
		this.mHolder = new BaseTypeHolder(v);
	}

	@Override
	public void fitEvents() {
		// Set once per render; because the entry is looked up when clicked, a reused row always
		// opens the entry it currently shows.
		mHolder.obtainView(R.id.introduce_list_item_video,RelativeLayout.class).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, VideoPlayerActivity.class);
				// Both extras come from the same first resource; the thumbnail is passed unchanged
				// even if empty.
				intent.putExtra("url", mAdapter.getResume().get(mHolder.getRealItemPosition()).getResources().getResource().get(0).getMedia_url());
				intent.putExtra("thumb", mAdapter.getResume().get(mHolder.getRealItemPosition()).getResources().getResource().get(0).getThumbnail());
				mContext.startActivity(intent);
			}
		});
	}

	@Override
	public BaseTypeHolder getReusableComponent() {
		return mHolder;
	}

	@Override
	public void fitDatas(int position) {
		final Introduce.DataEntity.ResumeEntity resumeEntity = mAdapter.getResume().get(position);
		title = mHolder.obtainView(R.id.introduce_list_item_title, TextView.class);
		content = mHolder.obtainView(R.id.introduce_list_item_content, TextView.class);
		videoLayout = mHolder.obtainView(R.id.introduce_list_item_video, RelativeLayout.class);
		image = mHolder.obtainView(R.id.introduce_list_item_video_image, SimpleDraweeView.class);
		
		title.setText(resumeEntity.getTitle());
		// An empty or null description hides the text view instead of leaving a blank line.
		if(TextUtils.isEmpty(resumeEntity.getDescription())){
			content.setVisibility(View.GONE);
		}else{
			content.setVisibility(View.VISIBLE);
			content.setText(resumeEntity.getDescription());
		}
		// A video row must have a first resource; a missing thumbnail leaves the image empty.
		image.setImageURI(resumeEntity.getResources().getResource().get(0).getThumbnail());
	}

}
