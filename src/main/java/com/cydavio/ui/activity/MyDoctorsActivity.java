/*
 * Shows the user's doctors as a paged list with pull-down refresh and pull-up loading, using the
 * same page and load-state scheme as the case list. init finds the views by id, sets page 0 and
 * the first-load state, and asks MyDoctorsProtocol for that page using the token from
 * getUserInfo(). getDoctorsFromNet's callbacks drop replies for any page other than mCurrentPage.
 * Otherwise they replace the list, append to it or roll the page back, depending on mCurrentState.
 * Row callbacks open the doctor's profile, or start a chat by handing a Roster to MainActivity1.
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
import com.cydavio.adapter.MyDoctorsAdapter;
import com.cydavio.base.BaseActivity;
import com.cydavio.bean.Doctor;
import com.cydavio.bean.MyDoctors;
import com.cydavio.bean.Roster;
import com.cydavio.protocol.MyDoctorsProtocol;
import com.cydavio.ui.widget.DefaultItemDecoration;
import com.cydavio.utils.HttpHelper;
import com.cydavio.utils.UIUtils;
import com.cydavio.views.refreshandloadmore.SwipeRefreshLayout;

import java.util.List;

/**
 * Description：我的医生
 */
public class MyDoctorsActivity extends BaseActivity implements MyDoctorsAdapter.OnClikcListener,
        SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener, View.OnClickListener {
    /**
     * View fields are looked up with findViewById in init rather than injected, so they hold null
     * until init has run.
     */
    private TextView title;
    private ImageView back;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private ScrollView emptyView;
    private TextView emptyText;
    /**
     * Zero-based page of the last request; a reply is only acted on if it asked for this same
     * page.
     */
    private int mCurrentPage;
    private MyDoctorsAdapter adapter;
    /**
     * List held by the adapter; every position passed to jumpToDocInfo and talk indexes into it.
     */
    private List<MyDoctors.DataEntity> doctorList;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_mycontacts_list);
    }

    @Override
    public void init() {
        title = (TextView) findViewById(R.id.myorder_activity_title_menu_text);
        back = (ImageView) findViewById(R.id.myorder_activity_title_image_back);
        recyclerView = (RecyclerView) findViewById(R.id.my_doctors_activity_recyclerview);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id._my_doctors_activity_refresh_layout);
        emptyView = (ScrollView) findViewById(R.id.empty_view);
        emptyText = (TextView) findViewById(R.id.empty_text_view);
        recyclerView.setHasFixedSize(false);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DefaultItemDecoration());

        refreshLayout.setColor(R.color.green, R.color.blue, R.color.red, R.color.yellow);
        refreshLayout.setLoadNoFull(true);
        refreshLayout.setMode(SwipeRefreshLayout.Mode.BOTH);
        // Removes the title's compound drawables so it shows text only.
        title.setCompoundDrawables(null, null, null, null);
        title.setText("我的医生");
        emptyText.setText("暂无医生");

        // Page 0 and LOAD_STATE_FIRST are set before the first request so its reply takes the
        // replace branch.
        mCurrentPage = 0;
        // 10: 初始加载
        mCurrentState = LOAD_STATE_FIRST;
        getDoctorsFromNet(getUserInfo().getToken(), mCurrentPage);
    }

    /**
     * 从网络上加载数据
     */
    private void getDoctorsFromNet(String token, int pageNum) {
        MyDoctorsProtocol protocol = new MyDoctorsProtocol(token, pageNum, new HttpHelper.IHttpCallBack<MyDoctors>() {
            @Override
            public void getResult(MyDoctors data) {
                // a reply to a page asked before a refresh or another load is dropped
                if (pageNum != mCurrentPage) {
                    return;
                }
                refresh(false, false);
                // 10: 初始加载, 11: 刷新, 12: 加载更多; 状态 4: 有数据, 3: 无数据
                switch (mCurrentState) {
                    case LOAD_STATE_FIRST:
                    case LOAD_STATE_REFRESH:
                        // The previous list is emptied first, then replaced by the reply's list.
                        if (doctorList != null) {
                            doctorList.clear();
                        }
                        doctorList = data.getData();
                        mState = check(doctorList).getValue();
                        if (mState == STATE_SUCCEED) {
                            setEmptyView(true, false);
                            // The adapter and its click listener are created once; later refreshes
                            // hand the new list to the same adapter through setDataList.
                            if (adapter == null) {
                                adapter = new MyDoctorsAdapter(MyDoctorsActivity.this, doctorList);
                                adapter.setmClickListener(MyDoctorsActivity.this);
                                recyclerView.setAdapter(adapter);
                            } else {
                                adapter.setDataList(doctorList);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            // Any result other than succeed, empty included, hides the list and
                            // shows the placeholder with the "暂无医生" text set in init.
                            setEmptyView(false, true);
                        }
                        break;
                    case LOAD_STATE_MORE:
                        // Appending needs doctorList and adapter from an earlier successful first
                        // load or refresh; only pages that check reports as succeed are added.
                        mState = check(data.getData()).getValue();
                        if (mState == STATE_SUCCEED) {
                            doctorList.addAll(data.getData());
                            adapter.setDataList(doctorList);
                            adapter.notifyDataSetChanged();
                        } else if (mState == STATE_EMPTY) {
                            // Example: an empty reply for page 4 sets mCurrentPage back to 3, so
                            // the next pull-up asks for page 4 again.
                            mCurrentPage -= 1;
                            UIUtils.showToast("已经是最后一页啦");
                        }
                        break;
                }
            }

            @Override
            public void requestFailed(String msg) {
                if (pageNum != mCurrentPage) {
                    return;
                }
                // A failure turns off both indicators and, for load-more, steps the page back; no
                // message is shown for it here.
                refresh(false, false);
                switch (mCurrentState) {
                    case LOAD_STATE_MORE:
                        mCurrentPage -= 1;
                        break;
                }
            }
        });
        protocol.loadNet();
    }

    @Override
    public void initListener() {
        back.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
    }

    /**
     * EmptyView的显示
     */
    private void setEmptyView(boolean isShowRecycler, boolean isShow) {
        // The swipe layout that holds the list and the empty placeholder are shown one at a time,
        // according to the two flags.
        refreshLayout.setVisibility(isShowRecycler ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    private void refresh(boolean isRefresh, boolean isLoad) {
        refreshLayout.setRefreshing(isRefresh);
        refreshLayout.setLoading(isLoad);
    }

    // 跳转到医生信息界面
    @Override
    public void jumpToDocInfo(int position) {
        Intent intent = new Intent(this, DocInfoActivity.class);
        // The uid comes from getUid() here, while the case list passes getDoctor_uid() under the
        // same key.
        intent.putExtra("uid", doctorList.get(position).getUid());
        intent.putExtra("docName", doctorList.get(position).getRealname());
        intent.putExtra("job", doctorList.get(position).getJob_title_name());
        startActivity(intent);
    }

    // 进行im会话
    @Override
    public void talk(int position) {
        // The Roster wraps a Doctor filled with the row's name, jid, photo URL and job title, and
        // its roster type is set to 1 before it is passed on.
        Roster roster = new Roster();
        Doctor doctor = new Doctor();
        doctor.setDocName(doctorList.get(position).getRealname());
        doctor.setDocJid(doctorList.get(position).getJid());
        doctor.setDocHeaderUrl(doctorList.get(position).getUser_photo_url());
        doctor.setDocDeskWork(doctorList.get(position).getJob_title_name());
        roster.setDoctor(doctor);
        roster.setRosterType(1);

        Intent intent = new Intent(mContext, MainActivity1.class);
        intent.putExtra("roster",roster);
        // With FLAG_ACTIVITY_CLEAR_TOP, if MainActivity1 is already in the task, the activities
        // above it, this one included, are finished before MainActivity1 receives the roster.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(intent);
    }

    @Override
    public void onLoad() {
        // State and page change before the request so the reply passes the page check and takes
        // the append branch.
        mCurrentState = LOAD_STATE_MORE;
        mCurrentPage++;
        getDoctorsFromNet(getUserInfo().getToken(), mCurrentPage);
    }

    @Override
    public void onRefresh() {
        // Back to page 0; replies still pending for later pages now fail the page check and are
        // dropped.
        mCurrentPage = 0;
        mCurrentState = LOAD_STATE_REFRESH;
        getDoctorsFromNet(getUserInfo().getToken(), mCurrentPage);
    }

    @Override
    public void onClick(View v) {
        // Only the back image is registered with this listener, in initListener.
        switch (v.getId()) {
            case R.id.myorder_activity_title_image_back:
                finish();
                break;
        }
    }
}
