/*
 * Renders one row of a doctor list. The constructor inflates the row layout once and wraps it in a
 * BaseTypeHolder, which getReusableComponent hands back for reuse. fitEvents attaches click
 * handlers that pass the holder's real item position to the adapter's listener: the photo goes to
 * jumpToDocInfo and the whole row goes to talk. fitDatas reads the entry at the given position and
 * fills the photo, name and job title.
 */
package com.cydavio.render;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydavio.R;
import com.cydavio.adapter.MyDoctorsAdapter;
import com.cydavio.base.BaseTypeHolder;
import com.cydavio.bean.MyDoctors;
import com.cydavio.event.AdapterTypeRender;
import com.cydavio.utils.UIUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class MyDoctorsRender implements AdapterTypeRender<BaseTypeHolder> {

	private BaseTypeHolder mHolder;
	private MyDoctorsAdapter mAdapter;
	private SimpleDraweeView photo;
	private TextView name, major;
	private LinearLayout rootView;
	
	public MyDoctorsRender(Context context, MyDoctorsAdapter adapter){
		mAdapter = adapter;
		// Inflating with a null parent drops the layout params of the XML root, so full-width,
		// wrap-height params are set on the view below.
		View view = LayoutInflater.from(context).inflate(R.layout.mycontacts_list_item, null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
				);
		view.setLayoutParams(lp);
		mHolder = new BaseTypeHolder(view);
	}
	
	@Override
	public BaseTypeHolder getReusableComponent() {
		return mHolder;
	}

	@Override
	public void fitEvents() {
		mHolder.obtainView(R.id.photo, SimpleDraweeView.class).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener is read at click time, so one set on the adapter after fitEvents
				// still receives clicks; a null listener makes the click do nothing.
				MyDoctorsAdapter.OnClikcListener listener = mAdapter.getmClickListener();
				if(listener != null){
					listener.jumpToDocInfo(mHolder.getRealItemPosition());
				}
			}
		});
		mHolder.obtainView(R.id.rootview, LinearLayout.class).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyDoctorsAdapter.OnClikcListener listener = mAdapter.getmClickListener();
				if(listener != null){
					listener.talk(mHolder.getRealItemPosition());
				}
			}
		});
	}

	@Override
	public void fitDatas(int position) {
		// The position must be a valid index into the adapter's data list.
		final MyDoctors.DataEntity doc = mAdapter.getData().get(position);
		photo = mHolder.obtainView(R.id.photo, SimpleDraweeView.class);
		name = mHolder.obtainView(R.id.name, TextView.class);
		major = mHolder.obtainView(R.id.major, TextView.class);
		rootView = mHolder.obtainView(R.id.rootview, LinearLayout.class);
		photo.setImageURI(UIUtils.getDocPhotoUri(doc.getUser_photo_url()));
		name.setText(doc.getRealname());
		major.setText(doc.getJob_title_name());
	}

}
