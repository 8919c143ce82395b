/*
 * Lists the people linked to a uid for one act_type, such as "doctor" or "teacher". init reads
 * both extras, sets the title, sets up the RecyclerView and pull-to-refresh, and loads with
 * LOAD_STATE_FIRST. A pull reloads with LOAD_STATE_REFRESH. On success the callback installs a
 * fresh adapter over the returned list, or swaps the list for the empty view. A failure only stops
 * the spinner and shows a toast.
 */
package com.cydavio.ui.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cydavio.R;
import com.cydavio.adapter.DocFriendListAdapter;
import com.cydavio.base.BaseActivity;
import com.cydavio.bean.DocFriend;
import com.cydavio.protocol.DocFriendListProtocol;
import com.cydavio.ui.widget.DefaultItemDecoration;
import com.cydavio.utils.HttpHelper;
import com.cydavio.utils.UIUtils;
import com.cydavio.views.refreshandloadmore.SwipeRefreshLayout;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

public class DocFriendsListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Both come from the starting intent. act_type picks the title and is also sent with every
	 * request, along with uid.
	 */
	private String uid, act_type;

	@ViewInject(R.id.myorder_activity_title_image_back)
	private ImageView back;
	@ViewInject(R.id.myorder_activity_title_menu_text)
	private TextView menu;

	@ViewInject(R.id.docfriend_list_activity_recycler)
	private RecyclerView recycler;//显示列表的控件
	@ViewInject(R.id.docfriend_list_activity_refresh_layout)
	private SwipeRefreshLayout refreshLayout;
	private int mCurrentPage;

	@ViewInject(R.id.empty_view)
	private ScrollView emptyViewLayout;
	@ViewInject(R.id.empty_text_view)
	private TextView emptyView;

	private DocFriendListAdapter mAdapter;
	private ArrayList<DocFriend.DataEntity> dataList;

	@Override
	public void init() {
		act_type = getIntent().getStringExtra("act_type");
		uid=getIntent().getStringExtra("uid");

		mCurrentPage = 0;
		menu.setText(getCurrentMenu(act_type));
		menu.setCompoundDrawables(null, null, null, null);

		recycler.setHasFixedSize(true);
		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
		recycler.setLayoutManager(layoutManager);
		recycler.addItemDecoration(new DefaultItemDecoration());

		// The callback switches on mCurrentState, so it must be set before getData. Only the FIRST
		// and REFRESH states are handled there.
		mCurrentState = LOAD_STATE_FIRST;

		refreshLayout.setColor(R.color.green, R.color.blue, R.color.red, R.color.yellow);
		refreshLayout.setMode(SwipeRefreshLayout.Mode.PULL_FROM_START);

		// No location is sent: lng and lat are passed as null.
		getData(getToken(),uid,act_type,null,null);
	}

	@Override
	public void initListener() {
		refreshLayout.setOnRefreshListener(this);
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_docfriend_list);
	}

	@Override
	public void onRefresh() {
		mCurrentPage = 0;
		mCurrentState = LOAD_STATE_REFRESH;
		getData(getToken(),uid,act_type,null,null);
	}

	@OnClick(R.id.myorder_activity_title_image_back)
	private void back(View v) {
		finish();
	}

	private void getData(String token, String uid, String act_type, String lng, String lat) {
		DocFriendListProtocol protocol = new DocFriendListProtocol(token, uid, act_type, lng, lat, new HttpHelper.IHttpCallBack<DocFriend>() {
			@Override
			public void getResult(DocFriend data) {
				// The spinner is stopped on both the success and failure paths, so a finished
				// request never leaves it running.
				refreshLayout.setRefreshing(false);
				switch (mCurrentState) {
					case LOAD_STATE_FIRST:
					case LOAD_STATE_REFRESH:
						// The previous list is emptied before the field is pointed at the list
						// from the new response.
						if (dataList != null) {
							dataList.clear();
						}
						dataList = (ArrayList<DocFriend.DataEntity>) data.getData();
						// check on the list gives the state. SUCCEED shows the list with a new
						// adapter on every load. EMPTY and ERROR hide the list and show the empty
						// view. Any other state changes nothing.
						mState = check(dataList).getValue();
						if (mState == STATE_SUCCEED) {//加载成功
							setEmptyView(true, false);
							mAdapter = new DocFriendListAdapter(null,null,DocFriendsListActivity.this,dataList);
							recycler.setAdapter(mAdapter);
						} else if (mState == STATE_EMPTY || mState == STATE_ERROR) {//数据加载完毕
							setEmptyView(false, true);
						}

						break;

				}
			}

			@Override
			public void requestFailed(String error) {
				refreshLayout.setRefreshing(false);
				UIUtils.showToast(error);
			}
		});
		protocol.loadNet();
	}

	/**
	 * The two flags are applied independently. Callers pass opposite values so that exactly one of
	 * the refresh layout and the empty view is visible.
	 */
	private void setEmptyView(boolean isNormal, boolean isEmpty) {
		refreshLayout.setVisibility(isNormal ? View.VISIBLE : View.GONE);
		emptyViewLayout.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
	}

	private String getCurrentMenu(String act_type) {
		// Maps act_type to a title. Because equals is called on the literal, a null act_type is
		// safe and, like any unknown value, gives an empty title.
		return "doctor".equals(act_type) ? "医生朋友" : "teacher".equals(act_type) ? "医学老师" : "student".equals(act_type) ? "医学学生" : "hospital".equals(act_type) ? "协会/群组" : "";
	}
}
