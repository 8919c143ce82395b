/*
 * Renders one resume entry from DocInfoIntroduceListAdapter as a row with a title, an optional
 * description and a grid of images. The constructor inflates the row once and wraps it in a
 * BaseTypeHolder, which getReusableComponent hands back to the caller. fitEvents installs the grid
 * click handler, and fitDatas fills the views for an adapter position and rebuilds imageList. The
 * click handler reads imageList when it fires, so it uses the URLs of whichever position fitDatas
 * bound last.
 */
package com.cydavio.render;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydavio.R;
import com.cydavio.adapter.DocInfoIntroduceListAdapter;
import com.cydavio.adapter.ImageGridViewListAdapter;
import com.cydavio.base.BaseTypeHolder;
import com.cydavio.bean.Introduce;
import com.cydavio.event.AdapterTypeRender;
import com.cydavio.ui.activity.PhotoPagerActivity;
import com.cydavio.utils.GridViewUtil;
import com.cydavio.views.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class DocinfoIntroduceImagesRender implements AdapterTypeRender<BaseTypeHolder> {
	private Context mContext;
	private BaseTypeHolder mHolder;
	private TextView title;
	private TextView content;
	private MyGridView images;
	private DocInfoIntroduceListAdapter mAdapter;
	private ImageGridViewListAdapter imageAdapter;
	/**
	 * Media URLs of the entry bound last, in the same order as the grid's adapter data, so a grid
	 * position is also an index into this list.
	 */
	private List<String> imageList;
	public DocinfoIntroduceImagesRender(Context context,
			DocInfoIntroduceListAdapter adapter) {
		super();
		this.mContext = context;
		this.mAdapter = adapter;
		// The view is inflated with no parent, so explicit LinearLayout params give it full width
		// and content height.
		View v = LayoutInflater.from(context)
				.inflate(R.layout.docinfo_introduce_list_item_type_images, null);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		v.setLayoutParams(layoutParams);
		this.mHolder = new BaseTypeHolder(v);
	}

	@Override
	public void fitEvents() {
		images = mHolder.obtainView(R.id.introduce_list_item_gridview,MyGridView.class);
		images.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			//position 图片在GridView中的位置
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mContext, PhotoPagerActivity.class);
				// The cast holds because fitDatas always assigns an ArrayList; tapping the third
				// image passes current_item 2 with the whole list.
				intent.putStringArrayListExtra("photos", (ArrayList<String>) imageList);
				intent.putExtra("current_item", position);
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
		// A fresh list on each bind keeps URLs from a previously bound entry out of the viewer.
		imageList = new ArrayList<>();
		final Introduce.DataEntity.ResumeEntity resumeEntity = mAdapter.getResume().get(position);
		title = mHolder.obtainView(R.id.introduce_list_item_title, TextView.class);
		content = mHolder.obtainView(R.id.introduce_list_item_content, TextView.class);
		images = mHolder.obtainView(R.id.introduce_list_item_gridview, MyGridView.class);
		
		title.setText(resumeEntity.getTitle());
		if(TextUtils.isEmpty(resumeEntity.getDescription())){
			content.setVisibility(View.GONE);
		}else{
			content.setVisibility(View.VISIBLE);
			content.setText(resumeEntity.getDescription());
		}
		
		imageAdapter = new ImageGridViewListAdapter(mContext, resumeEntity.getResources().getResource());
		images.setAdapter(imageAdapter);
		GridViewUtil.updateGridViewLayoutParams(images,3);
		// Copies each resource's media_url in order, so index i here matches grid cell i.
		for (int i = 0; i < resumeEntity.getResources().getResource().size(); i++) {
			imageList.add(resumeEntity.getResources().getResource().get(i).getMedia_url());
		}
		
	}

}
