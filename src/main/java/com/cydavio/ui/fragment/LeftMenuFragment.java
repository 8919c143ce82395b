/*
 * Builds the side menu showing the patient's photo and name, with links to the other screens and
 * unread badges for orders and cases. initView binds the views. initListener registers with
 * EventBus, fills the header through initData and attaches the click handler, so initView must run
 * first. The badge counts live only as text in the two count TextViews. Opening orders or cases
 * clears that badge and posts a Badge with the remaining totals. Incoming Badge events add to the
 * displayed counts, and PatientInfo events refresh the header.
 */
package com.cydavio.ui.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydavio.R;
import com.cydavio.base.BaseFragment;
import com.cydavio.bean.Badge;
import com.cydavio.bean.PatientInfo;
import com.cydavio.ui.activity.FeedBackActivity;
import com.cydavio.ui.activity.MyCaseListActivity;
import com.cydavio.ui.activity.MyDoctorsActivity;
import com.cydavio.ui.activity.MyOrderListActivity;
import com.cydavio.ui.activity.MyQRCodeActivity;
import com.cydavio.ui.activity.PersonalCenterActivity;
import com.cydavio.ui.activity.SettingActivity;
import com.cydavio.ui.activity.SweepActivity;
import com.cydavio.utils.UIUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

/**
 * 左侧侧栏
 * 
 */
public class LeftMenuFragment extends BaseFragment implements View.OnClickListener {

	private SimpleDraweeView photo;
	private LinearLayout orderLayout;// 我的订单
	private TextView myOrderCount;
	private LinearLayout dossierLayout;// 我的档案
	private TextView myCaseCount;
	private LinearLayout myLeftMenuSweep;// 我的扫一扫
	private LinearLayout myLeftMenuQrcode;// 我的二维码
	private LinearLayout myDoctorsLayout;// 我的医生
	private LinearLayout feedbackLayout;// 意见反馈
	private LinearLayout setLayout;// 我的设置
	private TextView nickName;
	private Badge posted;// the totals onClick posts for MainFragment; not to be added here again

	@Override
	public View initView() {
		View view = View.inflate(getActivity(), R.layout.fragment_left_menu, null);
		nickName=(TextView) view.findViewById(R.id.activity_main_left_menu_patient_nickname);
		photo = (SimpleDraweeView) view.findViewById(R.id.main_left_title_user_head_image);
		orderLayout = (LinearLayout) view.findViewById(R.id.main_left_user_info_my_order_layout);
		myOrderCount = (TextView) view.findViewById(R.id.main_left_my_order_count_text);
		dossierLayout = (LinearLayout) view.findViewById(R.id.main_left_user_info_my_dossier_layout);
		myCaseCount = (TextView) view.findViewById(R.id.main_left_my_cases_count_text);
		myLeftMenuSweep = (LinearLayout) view.findViewById(R.id.main_left_user_info_my_sweep);
		myLeftMenuQrcode = (LinearLayout) view.findViewById(R.id.main_left_user_info_my_qr_code);
		myDoctorsLayout = (LinearLayout) view.findViewById(R.id.main_left_user_info_my_doctors_layout);
		feedbackLayout = (LinearLayout) view.findViewById(R.id.main_left_user_info_my_feedback_layout);
		setLayout = (LinearLayout) view.findViewById(R.id.main_left_user_info_my_set_layout);
			
		return view;
	}

	@Override
	public void initData() {
		// The header uses the real name when one is set and falls back to the formatted phone
		// number otherwise. The same rule appears in the PatientInfo handler.
		photo.setImageURI(UIUtils.getPhotoUri(getUserInfo().getUser_photo_url()));
		if (TextUtils.isEmpty(getUserInfo().getRealname())) {
			nickName.setText(UIUtils.getDefaultPhoneNum(getUserInfo().getPhoneNum()));
		} else {
			nickName.setText(getUserInfo().getRealname());
		}
	}

	@Override
	public void initListener() {
		// Registering here pairs with the unregister in onDestroy. Events posted before
		// initListener runs are not received.
		EventBus.getDefault().register(this);
		initData();
		photo.setOnClickListener(this);
		orderLayout.setOnClickListener(this);
		dossierLayout.setOnClickListener(this);
		myLeftMenuSweep.setOnClickListener(this);
		myLeftMenuQrcode.setOnClickListener(this);
		myDoctorsLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		setLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.main_left_title_user_head_image:// 个人中心
			intent.setClass(getActivity(), PersonalCenterActivity.class);
			startActivity(intent);
			break;
		case R.id.main_left_user_info_my_order_layout:// 我的订单
			intent.setClass(getActivity(), MyOrderListActivity.class);
			// The list screen gets the badge text as it stood before the reset below, so it still
			// sees the unread count.
			intent.putExtra("count",myOrderCount.getText().toString().trim());
			startActivity(intent);
			// The count text is set to "0" rather than cleared, so the badge handler's isEmpty
			// check still passes and later Badge events can raise it again.
			myOrderCount.setText("0");
			myOrderCount.setVisibility(View.GONE);
			
			// The Badge carries both current totals, read back from the TextViews, with empty text
			// counted as 0. Example: with 2 unread cases showing, tapping orders posts order_count
			// 0 and case_count 2. Text that is not an integer makes parseInt throw
			// NumberFormatException.
			Badge badge2 = new Badge();
			badge2.setCase_count(Integer.parseInt("".equals(myCaseCount
					.getText().toString().trim()) ? "0" : myCaseCount.getText()
					.toString().trim()));
			badge2.setOrder_count(Integer.parseInt("".equals(myOrderCount.getText()
					.toString().trim()) ? "0" : myOrderCount.getText()
							.toString().trim()));
			// Keeping a reference in posted lets onEventMainThread recognise and skip this same
			// object when EventBus delivers it back to this fragment.
			EventBus.getDefault().post(posted = badge2);
			
			break;
		case R.id.main_left_user_info_my_dossier_layout:// 我的档案
			intent.setClass(getActivity(), MyCaseListActivity.class);
			intent.putExtra("count",myCaseCount.getText().toString().trim());
			startActivity(intent);
			// This mirrors the order case: the count is zeroed before the Badge is built, so the
			// posted case_count is 0.
			myCaseCount.setText("0");
			myCaseCount.setVisibility(View.GONE);
			
			Badge badge1 = new Badge();
			badge1.setCase_count(Integer.parseInt("".equals(myCaseCount
					.getText().toString().trim()) ? "0" : myCaseCount.getText()
					.toString().trim()));
			badge1.setOrder_count(Integer.parseInt("".equals(myOrderCount.getText()
					.toString().trim()) ? "0" : myOrderCount.getText()
							.toString().trim()));
			EventBus.getDefault().post(posted = badge1);
			
			break;
		case R.id.main_left_user_info_my_sweep:// 扫一扫
			intent.setClass(getActivity(), SweepActivity.class);
			startActivity(intent);
			break;
		case R.id.main_left_user_info_my_qr_code:// 二维码
			intent.setClass(getActivity(), MyQRCodeActivity.class);
			startActivity(intent);
			break;
		case R.id.main_left_user_info_my_doctors_layout:// 我的医生
			intent.setClass(getActivity(), MyDoctorsActivity.class);
			startActivity(intent);
			break;
		case R.id.main_left_user_info_my_feedback_layout:// 意见反馈
			intent.setClass(getActivity(), FeedBackActivity.class);
			intent.putExtra("type", "feedback");
			startActivity(intent);
			break;
		case R.id.main_left_user_info_my_set_layout:// 更多设置
			intent.setClass(getActivity(), SettingActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * EventBus delivers this on the main thread. A positive incoming count is added to the
	 * displayed one, or replaces it when the display is 0 or less. Example: showing 3 and
	 * receiving order_count 2 gives 5. A count of 0 or less only sets visibility from the current
	 * text. Empty text leaves the badge untouched.
	 */
	public void onEventMainThread(Badge badge) {
		// This is the reference comparison with this fragment's own last post, not an equality
		// test on the counts.
		if (badge == posted) {
			return;
		}
		if (badge.getOrder_count() > 0) {
			if (!TextUtils.isEmpty(myOrderCount.getText().toString().trim())) {
				if (Integer.parseInt(myOrderCount.getText().toString().trim()) <= 0) {
					myOrderCount.setVisibility(View.VISIBLE);
					myOrderCount.setText("" + badge.getOrder_count());
				} else {
					myOrderCount.setText(""+ (Integer.parseInt(myOrderCount.getText().toString().trim()) + badge.getOrder_count()));
				}
			}
		} else {
			if (!TextUtils.isEmpty(myOrderCount.getText().toString().trim())) {
				if (Integer.parseInt(myOrderCount.getText().toString().trim()) <= 0) {
					myOrderCount.setVisibility(View.GONE);
				} else {
					myOrderCount.setVisibility(View.VISIBLE);
				}
			}
		}

		if (badge.getCase_count() > 0) {
			if (!TextUtils.isEmpty(myCaseCount.getText().toString().trim())) {
				if (Integer.parseInt(myCaseCount.getText().toString().trim()) <= 0) {
					myCaseCount.setVisibility(View.VISIBLE);
					myCaseCount.setText("" + badge.getCase_count());
				} else {
					myCaseCount.setText(""+ (Integer.parseInt(myCaseCount.getText().toString().trim())+ badge.getCase_count()));
				}
			}
		} else {
			if (!TextUtils.isEmpty(myCaseCount.getText().toString().trim())) {
				if (Integer.parseInt(myCaseCount.getText().toString().trim()) <= 0) {
					myCaseCount.setVisibility(View.GONE);
				} else {
					myCaseCount.setVisibility(View.VISIBLE);
				}
			}
		}

	}

	/**
	 * A PatientInfo event updates the photo and name with the same fallback initData uses.
	 */
	public void onEventMainThread(PatientInfo event) {
		photo.setImageURI(UIUtils.getPhotoUri(event.getUser_photo_url()));
		if (TextUtils.isEmpty(event.getRealname())) {
			nickName.setText(UIUtils.getDefaultPhoneNum(event.getPhoneNum()));
		} else {
			nickName.setText(event.getRealname());
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
