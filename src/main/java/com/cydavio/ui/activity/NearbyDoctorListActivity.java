/*
 * Shows doctors near the stored location in a pull-to-refresh list, or an empty view with a
 * message when no location is stored or the response is empty or an error. Both init and onRefresh
 * read the "location" object from locationSpManager and pass its longitude and latitude to
 * getData. getData runs NearbyDoctorListProtocol, and its callback stops the spinner, replaces
 * dataList and builds a new adapter. Row clicks come back through the adapter's listener, where
 * jumpToDocInfo opens DocInfoActivity and talk opens MainActivity1. Both index dataList by
 * position, so dataList must match the list the adapter was built from.
 */
package com.cydavio.ui.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cydavio.R;
import com.cydavio.adapter.NearbyDoctorListAdapter;
import com.cydavio.base.BaseActivity;
import com.cydavio.base.BaseApplication;
import com.cydavio.bean.Doctor;
import com.cydavio.bean.Location;
import com.cydavio.bean.NearbyDoctor;
import com.cydavio.bean.Roster;
import com.cydavio.protocol.NearbyDoctorListProtocol;
import com.cydavio.ui.widget.DefaultItemDecoration;
import com.cydavio.utils.HttpHelper;
import com.cydavio.utils.LogUtils;
import com.cydavio.utils.UIUtils;
import com.cydavio.views.refreshandloadmore.SwipeRefreshLayout;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

public class NearbyDoctorListActivity extends BaseActivity implements
		NearbyDoctorListAdapter.OnClikcListener, SwipeRefreshLayout.OnRefreshListener {

	private NearbyDoctorListAdapter mAdapter;

	private ArrayList<NearbyDoctor.DataEntity> dataList;

	@ViewInject(R.id.nearby_doctor_recycler)
	private RecyclerView recycler;

	@ViewInject(R.id.myorder_activity_title_image_back)
	private ImageView back;// 返回标题

	@ViewInject(R.id.myorder_activity_title_menu_text)
	private TextView menu;// 标题名字

	@ViewInject(R.id.empty_view)
	private ScrollView emptyViewLayout;
	@ViewInject(R.id.empty_text_view)
	private TextView emptyView;// emptyview的文本

	@ViewInject(R.id.nearby_doctor_refresh_layout)
	private SwipeRefreshLayout refreshLayout;

	@Override
	public void init() {

		menu.setText("附近医生");
		menu.setCompoundDrawables(null, null, null, null);

		recycler.setHasFixedSize(true);

		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		recycler.setLayoutManager(layoutManager);
		recycler.addItemDecoration(new DefaultItemDecoration());

		// getResult only replaces the list when mCurrentState is the first-load or refresh state,
		// so it must be set before the first request.
		mCurrentState = LOAD_STATE_FIRST;

		// 刷新
		refreshLayout.setColor(R.color.green, R.color.blue, R.color.red,
				R.color.yellow);
		refreshLayout
				.setMode(SwipeRefreshLayout.Mode.PULL_FROM_START);

		// A null "location" object means no position was saved, so no request is made.
		if (BaseApplication.locationSpManager.getObject("location") == null) {
			// 空view
			emptyView.setText("没有开启定位信息，所以无法获取到附近医生");
			// This also hides the refresh layout, so pull-to-refresh cannot be used while this
			// message is shown.
			setEmptyView(false, true);
		} else {

			// 获取数据
			getData(getToken(),
					((Location)BaseApplication.locationSpManager.getObject("location")).getLongitude(),
					((Location)BaseApplication.locationSpManager.getObject("location")).getLatitude());

		}

	}

	@Override
	public void initListener() {
		// Pull gestures call onRefresh, which repeats init's location check and request.
		refreshLayout.setOnRefreshListener(this);
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_nearby_doctor);
	}

	/**
	 * 获取网络数据
	 * 
	 * @param token
	 */
	private void getData(String token, String gps_lng, String gps_lat) {

		NearbyDoctorListProtocol protocol = new NearbyDoctorListProtocol(
				token, gps_lng, gps_lat,
				new HttpHelper.IHttpCallBack<NearbyDoctor>() {

					@Override
					public void getResult(NearbyDoctor info) {

						//设置刷新状态
						refreshLayout.setRefreshing(false);

						// Any other mCurrentState ignores the response, though the spinner has
						// already been stopped.
						switch (mCurrentState) {
						case LOAD_STATE_FIRST:
						case LOAD_STATE_REFRESH:
							// 清除数据
							if (dataList != null) {
								// Empties the previous list object before the field is pointed at
								// the new response's list.
								dataList.clear();
							}
							// The cast requires info.getData() to return an ArrayList at runtime,
							// or it throws ClassCastException.
							dataList = (ArrayList<NearbyDoctor.DataEntity>) info.getData();
							// 检查数据
							mState = check(dataList).getValue();
							// Only STATE_SUCCEED shows the list, and empty or error shows the
							// empty view. Any other state leaves both views as they were.
							if (mState == STATE_SUCCEED) {
								setEmptyView(true, false);
								// A new adapter is built and attached on every successful load, so
								// the click listener must be set on it again.
								mAdapter = new NearbyDoctorListAdapter(null,
										null, NearbyDoctorListActivity.this,
										dataList);
								recycler.setAdapter(mAdapter);
								LogUtils.w("附近医生:" + dataList.toString());
								mAdapter.setmClickListener(NearbyDoctorListActivity.this);
							} else if (mState == STATE_EMPTY
									|| mState == STATE_ERROR) {
								// 显示空view
								setEmptyView(false, true);

							}

							break;
						}

					}

					@Override
					public void requestFailed(String msg) {
						// On failure only the spinner stops and a toast appears. dataList and the
						// visible view stay unchanged.
						refreshLayout.setRefreshing(false);
						UIUtils.showToast(msg);

					}
				});
		protocol.loadNet();

	}

	/**
	 * 适配器条目点击
	 * @param position 相应的条目位置
	 */
	@Override
	public void jumpToDocInfo(int position) {
		Intent intent = new Intent(this, DocInfoActivity.class);
		// position must lie within dataList. The uid, name and job title are sent as "uid",
		// "docName" and "job" extras.
		intent.putExtra("uid", dataList.get(position).getDoctor_uid());
		LogUtils.w("附近医生的uid"+dataList.get(position).getDoctor_uid());
		intent.putExtra("docName", dataList.get(position).getRealname());
		intent.putExtra("job", dataList.get(position).getJob_title_name());
		startActivity(intent);

	}

	@Override
	public void talk(int position) {

		// Packs the chosen doctor's name, jid, photo URL and job title into a Roster that is
		// passed to MainActivity1 as the "roster" extra.
		Roster roster = new Roster();
		Doctor doctor = new Doctor();
		doctor.setDocName(dataList.get(position).getRealname());
		doctor.setDocJid(dataList.get(position).getJid());
		doctor.setDocHeaderUrl(dataList.get(position).getUser_photo_url());
		doctor.setDocDeskWork(dataList.get(position).getJob_title_name());
		roster.setDoctor(doctor);
		roster.setRosterType(1);

		Intent intent = new Intent(mContext, MainActivity1.class);
		intent.putExtra("roster", roster);
		// With CLEAR_TOP, if MainActivity1 is already in the task, the activities above it are
		// finished and it receives this intent.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mContext.startActivity(intent);
	}

	/**
	 * 设置显示的view
	 * 
	 * @param isListView
	 *            listView
	 * @param isEmpty
	 *            emptyView
	 */
	private void setEmptyView(boolean isListView, boolean isEmpty) {
		// The two flags are applied independently. Callers pass opposite values so that only one
		// of the list area and the empty view is visible.
		refreshLayout.setVisibility(isListView ? View.VISIBLE : View.GONE);
		emptyViewLayout.setVisibility(isEmpty ? View.VISIBLE : View.GONE);

	}

	@OnClick(R.id.myorder_activity_title_image_back)
	private void back(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	public void onRefresh() {
		mState = 11;
		// Uses the same null check and request as init, so a missing location shows the empty view
		// instead of refreshing.
		if (BaseApplication.locationSpManager.getObject("location") == null) {
			// 空view
			emptyView.setText("没有开启定位信息，所以无法获取到附近医生");
			setEmptyView(false, true);
		} else {

			// 获取数据
			getData(getToken(), 
					((Location)BaseApplication.locationSpManager.getObject("location")).getLongitude(),
					((Location)BaseApplication.locationSpManager.getObject("location")).getLatitude());

		}
	}
}
