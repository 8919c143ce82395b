/*
 * Renders one row of the nearby-doctor list. The constructor inflates the row into a reusable
 * BaseTypeHolder. fitEvents sends photo clicks to the adapter listener's jumpToDocInfo and
 * talk-icon clicks to talk, each with the holder's real item position. fitDatas fills the row from
 * the doctor at that position: photo, name, title, distance, star rating, hospital, department and
 * joined tag names.
 */
package com.cydavio.render;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cydavio.R;
import com.cydavio.adapter.NearbyDoctorListAdapter;
import com.cydavio.base.BaseTypeHolder;
import com.cydavio.bean.NearbyDoctor;
import com.cydavio.event.AdapterTypeRender;
import com.cydavio.utils.StringUtils;
import com.cydavio.utils.UIUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class NearbyDoctorListRender implements AdapterTypeRender<BaseTypeHolder> {

	private BaseTypeHolder mHolder;
	private NearbyDoctorListAdapter mAdapter;
	private SimpleDraweeView photo;
	private ImageView talk;
	private TextView docName, docMajor,distance,tags,hospital,depart;
	private RatingBar ratingBar;
	private Context mContext;
	public NearbyDoctorListRender(Context context, NearbyDoctorListAdapter adapter){
		mContext = context;
		mAdapter = adapter;
		View view = LayoutInflater.from(context).inflate(R.layout.docfriend_list_item, null);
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
		mHolder.obtainView(R.id.docfriend_list_item_photo, SimpleDraweeView.class).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener is fetched at click time rather than captured, and a null listener
				// makes the click a no-op.
				NearbyDoctorListAdapter.OnClikcListener listener = mAdapter.getmClickListener();
				if(listener != null){
					listener.jumpToDocInfo(mHolder.getRealItemPosition());
				}
			}
		});
		mHolder.obtainView(R.id.docfriend_list_item_talk, ImageView.class).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NearbyDoctorListAdapter.OnClikcListener listener = mAdapter.getmClickListener();
				if(listener != null){
					listener.talk(mHolder.getRealItemPosition());
				}
			}
		});
	}

	@Override
	public void fitDatas(int position) {
		final NearbyDoctor.DataEntity doc = mAdapter.getData().get(position);
		talk = mHolder.obtainView(R.id.docfriend_list_item_talk, ImageView.class);
		// The talk icon is forced visible on every bind, so a reused holder never stays hidden
		// from an earlier state.
		talk.setVisibility(View.VISIBLE);
		photo = mHolder.obtainView(R.id.docfriend_list_item_photo, SimpleDraweeView.class);
		docName = mHolder.obtainView(R.id.docfriend_list_item_doc_name, TextView.class);
		docMajor = mHolder.obtainView(R.id.docfriend_list_item_doc_major, TextView.class);
		distance = mHolder.obtainView(R.id.docfriend_list_item_distance, TextView.class);
		ratingBar = mHolder.obtainView(R.id.docfriend_list_item_ratingbar, RatingBar.class);
		hospital = mHolder.obtainView(R.id.docfriend_list_item_hospital, TextView.class);
		depart = mHolder.obtainView(R.id.docfriend_list_item_depart, TextView.class);
		tags = mHolder.obtainView(R.id.docfriend_list_item_tags, TextView.class);
		photo.setImageURI(UIUtils.getPhotoUri(doc.getUser_photo_url()));
		docName.setText(doc.getRealname());
		docMajor.setText(doc.getJob_title_name());
		distance.setText(StringUtils.formatDistance(doc.getJuli()));
		// The star level is cast to float for RatingBar, keeping fractional ratings, unlike the
		// rounding used in the order list.
		ratingBar.setRating((float) doc.getStar_level());
		hospital.setText(doc.getHospital_name());
		depart.setText(doc.getDept_name());
		// A null or empty tag list hides the tags view. Otherwise the view is made visible again,
		// in case a reused row hid it, and the tag names are joined with no separator, so the tags
		// "A" and "B" show as "AB".
		if(doc.getAccount_tag() != null && doc.getAccount_tag().size() > 0){
			tags.setVisibility(View.VISIBLE);
			StringBuilder sb = new StringBuilder();
			for(int i = 0; i < doc.getAccount_tag().size(); i++){
				sb.append(doc.getAccount_tag().get(i).getTag_name());
			}
			tags.setText(sb.toString());
		}else {
			tags.setVisibility(View.GONE);
		}
	}

}
