/*
 * Renders a resume entry as a title, an optional description and one preview image taken from the
 * entry's first resource. The preview uses the thumbnail when there is one and the media URL
 * otherwise, and it is hidden when the entry has no resources. fitEvents must run before any
 * click, because it creates the photos list that the image click handler fills with the first
 * resource's full media URL before opening PhotoPagerActivity at index 0.
 */
package com.cydavio.render;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydavio.R;
import com.cydavio.adapter.DocInfoIntroduceListAdapter;
import com.cydavio.base.BaseTypeHolder;
import com.cydavio.bean.Introduce;
import com.cydavio.event.AdapterTypeRender;
import com.cydavio.ui.activity.PhotoPagerActivity;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class DocinfoIntroduceSingleImageRender implements AdapterTypeRender<BaseTypeHolder> {
	private Context mContext;
	private BaseTypeHolder mHolder;
	private DocInfoIntroduceListAdapter mAdapter;
	private TextView title;
	private TextView content;
	private SimpleDraweeView image;
	/**
	 * One list reused across clicks; it is cleared before each use, so it never holds more than
	 * one URL.
	 */
	private List<String> photos;
	public DocinfoIntroduceSingleImageRender(Context context,
			DocInfoIntroduceListAdapter adapter) {
		super();
		this.mContext = context;
		this.mAdapter = adapter;
		View v = LayoutInflater.from(context)
				.inflate(R.layout.docinfo_introduce_list_item_type_single_image, null);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		v.setLayoutParams(layoutParams);
		this.mHolder = new BaseTypeHolder(v);
	}

	@Override
	public void fitEvents() {
		photos = new ArrayList<>();
		mHolder.obtainView(R.id.introduce_list_item_single_image,SimpleDraweeView.class).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				photos.clear();
				// Looks up the entry at click time from the holder's position instead of the bound
				// position, and sends media_url rather than the thumbnail, so the viewer gets the
				// full image.
				photos.add(mAdapter.getResume().get(mHolder.getRealItemPosition()).getResources().getResource().get(0).getMedia_url());
				gotoShowPhotos(photos, 0);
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
		image = mHolder.obtainView(R.id.introduce_list_item_single_image, SimpleDraweeView.class);
		
		title.setText(resumeEntity.getTitle());
		if(TextUtils.isEmpty(resumeEntity.getDescription())){
			content.setVisibility(View.GONE);
		}else{
			content.setVisibility(View.VISIBLE);
			content.setText(resumeEntity.getDescription());
		}
		// Null and emptiness checks guard get(0); an entry with no resources shows no image at
		// all.
		if(resumeEntity.getResources() != null && resumeEntity.getResources().getResource() != null && resumeEntity.getResources().getResource().size() > 0){
			image.setVisibility(View.VISIBLE);
			// TextUtils.isEmpty is true for both null and "", so either case falls back to the
			// media URL.
			if (TextUtils.isEmpty(resumeEntity.getResources().getResource().get(0).getThumbnail())) {
				image.setImageURI(Uri.parse(resumeEntity.getResources().getResource().get(0).getMedia_url()));
			}else{
				image.setImageURI(Uri.parse(resumeEntity.getResources().getResource().get(0).getThumbnail()));
			}
		}else{
			image.setVisibility(View.GONE);
		}
	}
	/**
	 * Uses the same "photos" and "current_item" extra keys as the grid render; the cast requires
	 * the caller to pass an ArrayList.
	 */
	private void gotoShowPhotos(List<String> imgList, int position) {
		Intent intent = new Intent(mContext, PhotoPagerActivity.class);
		intent.putStringArrayListExtra("photos", (ArrayList<String>) imgList);
		intent.putExtra("current_item", position);
		mContext.startActivity(intent);
	}
}
