/*
 * Lists the chat rosters stored for the current user and lets each row be deleted through its
 * swipe action. Data is read from the local roster database in initData, which runs from
 * onViewCreated.
 */
package com.cydavio.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.cydavio.R;
import com.cydavio.adapter.Message_List_Adapter;
import com.cydavio.base.BaseFragment;
import com.cydavio.bean.Roster;
import com.cydavio.smack.db.RosterDBUtil;
import com.cydavio.utils.BroadcastConst;
import com.cydavio.views.SwipeListView;

import java.util.List;

/**
 * 消息列表
 * 
 * 
 */
public class MessageListFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {

	private ImageView closeMessageList;
	private SwipeListView listView;
	private Message_List_Adapter adapter;
	private RosterDBUtil rosterDBUtil;
	private List<Roster> rosters;

	@Override
	public View initView() {
		View view = View
				.inflate(getActivity(), R.layout.fragment_message_list, null);
		closeMessageList = (ImageView) view.findViewById(R.id.close_message_list);
		listView = (SwipeListView) view.findViewById(R.id.message_list);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initData();
	}

	@Override
	public void initData() {
		// The rosters come from the database for the logged-in user's uid with the MESSAGE_ALL
		// filter.
		rosterDBUtil = RosterDBUtil.getInstance(getActivity());
		rosters = rosterDBUtil.queryRosterList(getUserInfo().getUid(), BroadcastConst.MESSAGE_ALL);
		// With no stored rosters, no adapter is set, so the list stays empty.
		if (rosters.size() > 0) {
			// The adapter is created once and then reused with the new list on later calls.
			if (adapter == null) {
				adapter = new Message_List_Adapter(getActivity(), rosters,
						listView.getRightViewWidth());
			} else {
				adapter.setRosters(rosters);
			}
			if (adapter != null) {
				adapter.setOnRightItemClickListener(new Message_List_Adapter.onRightItemClickListener() {
					@Override
					public void onRightItemClick(View v, int position) {
						// The database row is deleted first, by the doctor's JID, because the
						// position is only valid before the entry is removed from the list.
						rosterDBUtil.deleteRoster(rosters.get(position)
								.getDoctor().getDocJid());
						rosters.remove(position);
						adapter.setRosters(rosters);
						adapter.notifyDataSetChanged();
					}
				});
			}
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void initListener() {
		closeMessageList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}
}
