/*
 * Shows the user's past contacts in a swipeable list, or an empty-state view when there are none.
 * init loads rosters from the local database, drops group entries and hands the same list object
 * to the adapter, so edits here are what the adapter shows. Tapping a row's right panel deletes
 * that contact from the database and the list; tapping the row opens MainActivity with its roster.
 */
package com.cydavio.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cydavio.MainActivity;
import com.cydavio.R;
import com.cydavio.adapter.MyContactsAdapter;
import com.cydavio.base.BaseActivity;
import com.cydavio.bean.Roster;
import com.cydavio.smack.db.RosterDBUtil;
import com.cydavio.views.SwipeListView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Iterator;
import java.util.List;

public class MyContactsActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {

    @ViewInject(R.id.base_activity_title_image_back)
    private ImageView back;
    @ViewInject(R.id.empty_text_view)
    private TextView emptyText;
    @ViewInject(R.id.base_activity_title_text)
    private TextView title;
    @ViewInject(R.id.empty_view)
    private ScrollView emptyView;
    @ViewInject(R.id.mycontacts_activity_recycler)
    private SwipeListView swipeListView;
    private MyContactsAdapter myContactsAdapter;
    /**
     * Shared by reference with the adapter and changed in place on delete.
     */
    private List<Roster> rosters;
    private RosterDBUtil rosterDBUtil;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_mycontacts_list);
    }

    @Override
    public void init() {
        rosterDBUtil = RosterDBUtil.getInstance(this);
        title.setText("历史联系人");
        emptyText.setText("暂无历史联系人");
        rosters = rosterDBUtil.queryRosterList(getUserInfo().getUid(), 2);
        // 群组会话不是联系人: 这一列表和它打开的单聊界面只有医生
        for (Iterator<Roster> it = rosters.iterator(); it.hasNext(); ) {
            if (it.next().getRosterType() == 2) {
                it.remove();
            }
        }
        // With at least one contact only the list is shown; with none, only the empty view.
        if (rosters.size() > 0) {
            setEmptyView(true, false);
            if (myContactsAdapter == null) {
                // Each row's right panel is sized from the width SwipeListView reports.
                myContactsAdapter = new MyContactsAdapter(this, rosters,
                        swipeListView.getRightViewWidth());
            } else {
                myContactsAdapter.setRosters(rosters);
            }
            if (null != myContactsAdapter) {
                myContactsAdapter
                        .setOnRightItemClickListener(new MyContactsAdapter.onRightItemClickListener() {
                            @Override
                            public void onRightItemClick(View v, int position) {
                                // The jid is read before the entry is removed, since removal
                                // shifts later rows up: deleting position 1 of three contacts
                                // moves the old third to position 1.
                                rosterDBUtil.deleteRoster(rosters
                                        .get(position).getDoctor().getDocJid());
                                rosters.remove(
                                        position);
                                myContactsAdapter.setRosters(rosters);
                                myContactsAdapter.notifyDataSetChanged();
                                // Deleting the last contact swaps the list for the empty view.
                                if (rosters.size() <= 0) {
                                    setEmptyView(false, true);
                                }
                            }
                        });
            }
            swipeListView.setAdapter(myContactsAdapter);
            myContactsAdapter.notifyDataSetChanged();
        } else {
            setEmptyView(false, true);
        }
    }

    @Override
    public void initListener() {
        swipeListView.setOnItemClickListener(this);
    }

    /**
     * Each flag sets one view to VISIBLE or GONE; every call here passes opposite values, so
     * exactly one view shows.
     */
    private void setEmptyView(boolean recycler, boolean empty) {
        swipeListView.setVisibility(recycler ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    @OnClick(R.id.base_activity_title_image_back)
    private void finishThis(View view) {
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        gotoMainActivity((Roster) parent.getItemAtPosition(position));
    }

    private void gotoMainActivity(Roster roster) {
        Intent intent = new Intent(mContext, MainActivity.class);
        // Roster goes in as an extra, so it must be Serializable or Parcelable.
        intent.putExtra("roster", roster);
        intent.putExtra("phoneNum", getUserInfo().getPhoneNum());
        // If MainActivity is already in the task, the activities above it, this one included, are
        // finished before it gets this intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
