/*
 * Renders one row of the order list. The constructor inflates the row into a reusable
 * BaseTypeHolder. fitEvents routes clicks on the row, the talk icon and the comment button to the
 * adapter's callback with the holder's real item position. fitDatas fills the row from the order
 * at that position and decides whether the comment button shows. It also gives the talk icon a new
 * listener that opens MainActivity1 directly, replacing the one fitEvents set, so the callback's
 * onTalkClick is not called after a row has been bound.
 */
package com.cydavio.render;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cydavio.R;
import com.cydavio.adapter.MyOrderListAdapter;
import com.cydavio.base.BaseTypeHolder;
import com.cydavio.bean.Doctor;
import com.cydavio.bean.MyOrderList;
import com.cydavio.bean.Roster;
import com.cydavio.event.AdapterTypeRender;
import com.cydavio.ui.activity.MainActivity1;
import com.cydavio.utils.TimeUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class MyOrderListRender implements AdapterTypeRender<BaseTypeHolder> {

	private BaseTypeHolder mHolder;
	private MyOrderListAdapter mAdapter;
	private TextView time, docName, docMajor, docCompany, payType, state, payMoney;
	private SimpleDraweeView photo;
	private ImageView talk;
	private Button comment;
	private RatingBar level;
	private Context mContext;

	public MyOrderListRender(Context context, MyOrderListAdapter adapter) {
		mContext = context;
		mAdapter = adapter;
		View view = LayoutInflater.from(context).inflate(R.layout.myorder_list_item, null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(lp);
		mHolder = new BaseTypeHolder(view);
	}

	@Override
	public void fitEvents() {
		mHolder.obtainView(R.id.myorder_list_item_rootview, LinearLayout.class).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyOrderListAdapter.MyOrderListOnClickCallBack callBack = mAdapter.getCallBack();
				if (callBack != null) {
					callBack.onItemClick(mHolder.getRealItemPosition());
				}
			}
		});
		mHolder.obtainView(R.id.myorder_list_item_talk, ImageView.class).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyOrderListAdapter.MyOrderListOnClickCallBack callBack = mAdapter.getCallBack();
				if (callBack != null) {
					callBack.onTalkClick(mHolder.getRealItemPosition());
				}
			}
		});
		mHolder.obtainView(R.id.myorder_list_item_btn_comment, Button.class).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyOrderListAdapter.MyOrderListOnClickCallBack callBack = mAdapter.getCallBack();
				if (callBack != null) {
					callBack.onCommentClick(mHolder.getRealItemPosition());
				}
			}
		});
	}

	@Override
	public BaseTypeHolder getReusableComponent() {
		return mHolder;
	}

	@Override
	public void fitDatas(int position) {
		final MyOrderList.DataEntity order = mAdapter.getOrderList().get(position);
		// A null order returns without touching the views, so a reused holder keeps whatever the
		// previous bind put there.
		if (order != null) {
			time = mHolder.obtainView(R.id.myorder_list_item_time, TextView.class);
			state = mHolder.obtainView(R.id.myorder_list_item_state, TextView.class);
			docName = mHolder.obtainView(R.id.myorder_list_item_doc_name, TextView.class);
			docMajor = mHolder.obtainView(R.id.myorder_list_item_doc_major, TextView.class);
			docCompany = mHolder.obtainView(R.id.myorder_list_item_hospital, TextView.class);
			payType = mHolder.obtainView(R.id.myorder_list_item_type, TextView.class);
			payMoney = mHolder.obtainView(R.id.myorder_list_item_money, TextView.class);
			photo = mHolder.obtainView(R.id.myorder_list_item_photo, SimpleDraweeView.class);
			talk = mHolder.obtainView(R.id.myorder_list_item_talk, ImageView.class);
			comment = mHolder.obtainView(R.id.myorder_list_item_btn_comment, Button.class);
			level = mHolder.obtainView(R.id.myorder_list_item_ratingbar, RatingBar.class);

			//赋值
			time.setText(TimeUtils.format(order.getService_start_time()));
			docName.setText(order.getRealname());
			docMajor.setText(order.getJob_title_name());
			docCompany.setText(order.getHospital_name());
			state.setText(order.getService_status_title());
			// The pay entry is a key/value pair: the value is shown after a yuan sign, and the key
			// is shown as the pay type below.
			payMoney.setText("￥"+order.getOrder_pay().getValue());
			photo.setImageURI(Uri.parse(order.getUser_photo_url()));
			payType.setText(order.getOrder_pay().getKey());
			// Math.round goes to the nearest whole number, so 1.2 becomes 1 and 1.6 becomes 2. The
			// rating bar therefore only shows whole stars.
			level.setRating(Math.round(order.getStar_level()));       //取相同的整数，比如1.2->1.0
			//0表示"待评论",1表示"已评论"（不可评）,可评论时显示”待评价“按钮
			if (order.getService_status().equals("2")) {
				if (order.getComment_status().equals("0")) {
					comment.setVisibility(View.VISIBLE);
				}else if (order.getComment_status().equals("1")){
					comment.setVisibility(View.GONE);
				}
			}else {
				comment.setVisibility(View.GONE);
			}
			// The listener captures this row's order, so tapping the talk icon opens chat with the
			// doctor from the current bind.
			talk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gotoMainActivity(order);
				}
			});
		}
	}



	/**
	 * Copies the doctor's name, jid, photo URL and job title into a Doctor and wraps it in a
	 * Roster of type 1. The Roster is passed to MainActivity1 under the "roster" extra.
	 */
	private void gotoMainActivity(MyOrderList.DataEntity order) {
		Roster roster = new Roster();
		Doctor doctor = new Doctor();

		doctor.setDocName(order.getRealname());
		doctor.setDocJid(order.getJid());
		doctor.setDocHeaderUrl(order.getUser_photo_url());
		doctor.setDocDeskWork(order.getJob_title_name());
		roster.setDoctor(doctor);
		roster.setRosterType(1);
		Intent intent = new Intent(mContext, MainActivity1.class);
		intent.putExtra("roster",roster);
		// setFlags replaces any flags already on the intent. With CLEAR_TOP, if MainActivity1 is
		// already in the task, the activities above it are finished.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		mContext.startActivity(intent);
	}
}
