/*
 * Shows the user's case folder as a paged list that can be pulled down to refresh or pulled up to
 * load the next page. init sets up the list and swipe layout and requests the current page through
 * MyCaseListProtocol. It also separately asks the server to lower the unread-case badge by the
 * count passed in the intent. onRefresh and onLoad change mCurrentPage and the inherited
 * mCurrentState before calling getData, whose callbacks read both to decide whether to replace the
 * list, append to it or roll the page back. Row taps open detail, rating or doctor screens, and a
 * MyCaseCommentEvent posted by the rating screen updates the rated row in place while the activity
 * is registered with EventBus, from init until onDestroy.
 */
package com.cydavio.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cydavio.R;
import com.cydavio.adapter.MyCaseListAdapter;
import com.cydavio.base.BaseActivity;
import com.cydavio.bean.MyCaseList;
import com.cydavio.event.MyCaseCommentEvent;
import com.cydavio.protocol.MyCaseListProtocol;
import com.cydavio.ui.widget.DefaultItemDecoration;
import com.cydavio.utils.HttpHelper;
import com.cydavio.utils.LogUtils;
import com.cydavio.utils.UIUtils;
import com.cydavio.views.refreshandloadmore.SwipeRefreshLayout;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Description：我的病历夹Act
 */
public class MyCaseListActivity extends BaseActivity implements SwipeRefreshLayout.OnLoadListener,
        SwipeRefreshLayout.OnRefreshListener, MyCaseListAdapter.MyCaseListOnClickListener {

    @ViewInject(R.id.base_activity_title_text)
    private TextView title;
    @ViewInject(R.id.base_activity_title_image_back)
    private ImageView back;
    @ViewInject(R.id.mycase_activity_recycler)
    private RecyclerView recyclerView;
    @ViewInject(R.id.mycase_activity_refresh_layout)
    private SwipeRefreshLayout swipeRefreshLayout;
    @ViewInject(R.id.empty_view)
    private ScrollView emptyView;
    @ViewInject(R.id.empty_text_view)
    private TextView emptyText;

    private MyCaseListAdapter myCaseListAdapter;
    /**
     * Backing list for the adapter; the positions passed to the adapter callbacks and carried by
     * MyCaseCommentEvent index straight into it, so a position is only meaningful for the list
     * that was showing when it was taken.
     */
    private ArrayList<MyCaseList.DataEntity> myCaseLists;
    /**
     * Zero-based number of the last page requested; it is 0 until onLoad or onRefresh changes it,
     * and both getData callbacks compare their own page against it before acting.
     */
    private int mCurrentPage;
    private int mCurrentStyle;
    /**
     * Unread count taken from the "count" intent extra and sent as minus_val; it is null if the
     * caller did not put that extra.
     */
    private String cancleCount;
    @Override
    public void setContentView() {
        setContentView(R.layout.activity_mycase_list);
    }

    @Override
    public void init() {
        Intent intent = getIntent();
        cancleCount = intent.getStringExtra("count");
        // Registration here pairs with the unregister in onDestroy; onEventMainThread only
        // receives events between the two.
        EventBus.getDefault().register(this);
        title.setText("我的病历夹");
        recyclerView.setHasFixedSize(false);
        RecyclerView.LayoutManager layoutManager =  new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DefaultItemDecoration());

        swipeRefreshLayout.setColor(R.color.green,R.color.blue,R.color.red,R.color.yellow);
        swipeRefreshLayout.setLoadNoFull(true);
        // Mode.BOTH turns on both pull-down refresh, handled by onRefresh, and pull-up loading,
        // handled by onLoad; both listeners are attached in initListener.
        swipeRefreshLayout.setMode(SwipeRefreshLayout.Mode.BOTH);
        // mCurrentPage is still 0 here, so this reply passes the page check in getData unless a
        // refresh or load-more has changed the page before it arrives.
        getData(mCurrentPage);
        // 访问网络减少病例未读数
        cancleMyCaseCount(getToken(), "10101", cancleCount);
    }

    /**
     * 取消未读病历数
     */
    private void cancleMyCaseCount(String token, String mark_code, String minus_val) {
        // The three values go as form body fields; the reply is only written to the log and
        // requestFailed is empty, so nothing on this screen waits on or reacts to this call.
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", token);
        params.addBodyParameter("mark_code", mark_code);
        params.addBodyParameter("minus_val", minus_val);
        // 请求URL
        String url = "https://api.example/mobile/v3.0/patient/resetbadge";
        HttpHelper.submitData(url, params, new HttpHelper.IHttpCallBack<String>() {
            @Override
            public void getResult(String result) {
                LogUtils.e(result);
            }

            @Override
            public void requestFailed(String msg) {

            }
        });

    }

    @Override
    public void initListener() {
        swipeRefreshLayout.setOnLoadListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onLoad() {
        // 12: 加载更多
        mCurrentState = LOAD_STATE_MORE;
        // The page is advanced before the request so the reply's page check matches; if that page
        // comes back empty or fails, the callback steps mCurrentPage back by one.
        mCurrentPage++;
        getData(mCurrentPage);
    }

    @Override
    public void onRefresh() {
        // Resetting to 0 also makes any reply still pending for a higher page fail the page check
        // in getData, so it is dropped instead of being appended to the fresh list.
        mCurrentPage = 0;
        // 11: 下拉刷新
        mCurrentState = LOAD_STATE_REFRESH;
        getData(mCurrentPage);
    }

    /**
     * getData's callbacks call this with (false, false) first thing, which stops both the
     * pull-down spinner and the pull-up loading indicator.
     */
    private void refresh(boolean isRefresh, boolean isLoad) {
        swipeRefreshLayout.setRefreshing(isRefresh);
        swipeRefreshLayout.setLoading(isLoad);
    }

    /**
     * The first flag shows the swipe layout holding the list, the second the empty placeholder;
     * callers pass opposite values so only one of them is visible.
     */
    private void setEmptyView(boolean isShowRecycler, boolean isShow) {
        swipeRefreshLayout.setVisibility(isShowRecycler ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * A new protocol object is built for every request; pageNum is captured by both callbacks so
     * each reply can be matched against mCurrentPage at the time it arrives.
     */
    private void getData(int pageNum) {
        MyCaseListProtocol myCaseListProtocol = new MyCaseListProtocol(getToken(), pageNum, new HttpHelper.IHttpCallBack<MyCaseList>() {
            @Override
            public void getResult(MyCaseList data) {
                // a reply to a page asked before a refresh or another load is dropped
                if (pageNum != mCurrentPage) {
                    return;
                }
                refresh(false, false);
                // 10: 初始加载, 11: 刷新, 12: 加载更多; 状态 4: 有数据, 3: 无数据
                switch (mCurrentState) {
                    case LOAD_STATE_FIRST:
                    case LOAD_STATE_REFRESH:
                        // The old list is emptied before the reply's list replaces it, and a new
                        // adapter is then built from the new list.
                        if (myCaseLists != null) {
                            myCaseLists.clear();
                        }
                        myCaseLists = data.getData();
                        // check classifies the page; only the succeed and empty values are acted
                        // on, and any other value leaves the list and the visible view unchanged.
                        mState = check(myCaseLists).getValue();
                        if (mState == STATE_SUCCEED) {
                            setEmptyView(true, false);
                            // A fresh adapter and click listener are attached on every first load
                            // or refresh instead of reusing the previous adapter.
                            myCaseListAdapter = new MyCaseListAdapter(MyCaseListActivity.this, myCaseLists);
                            recyclerView.setAdapter(myCaseListAdapter);
                            myCaseListAdapter.setMyCaseListOnClickListener(MyCaseListActivity.this);
                        } else if (mState == STATE_EMPTY) {
                            setEmptyView(false, true);
                        }
                        break;
                    case LOAD_STATE_MORE:
                        // check runs on the new page alone; appending needs myCaseLists and
                        // myCaseListAdapter from an earlier successful first load or refresh.
                        mState = check(data.getData()).getValue();
                        if (mState == STATE_SUCCEED) {
                            myCaseLists.addAll(data.getData());
                            myCaseListAdapter.setDataList(myCaseLists);
                            myCaseListAdapter.notifyDataSetChanged();
                        } else if (mState == STATE_EMPTY) {
                            // Example: pulling up from page 2 asks for page 3; an empty page 3
                            // sets mCurrentPage back to 2, so the next pull-up asks for page 3
                            // again.
                            mCurrentPage -= 1;
                            UIUtils.showToast("已经是最后一页啦");
                        }
                        break;
                }
            }

            @Override
            public void requestFailed(String msg) {
                // Same stale-reply check as getResult: a failure for page 3 that arrives after a
                // refresh reset mCurrentPage to 0 is ignored.
                if (pageNum != mCurrentPage) {
                    return;
                }
                refresh(false, false);
                switch (mCurrentState) {
                    case LOAD_STATE_MORE:
                        // Only a failed load-more rolls the page back; a failed first load or
                        // refresh keeps page 0 and whatever list is already shown.
                        mCurrentPage -= 1;
                        break;
                }
                UIUtils.showToast(msg);
            }
        });

        myCaseListProtocol.loadNet();

    }

    @OnClick(R.id.base_activity_title_image_back)
    private void finishThis(View view) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    // item点击条目回调
    @Override
    public void onItemClickListener(int position) {
        // Position comes from the adapter and indexes myCaseLists directly; the row object, its
        // position and this class's name go to MyCaseDetailActivity as the extras "data",
        // "position" and "case_from".
        MyCaseList.DataEntity myCaseListData = myCaseLists.get(position);
        Intent intent = new Intent(MyCaseListActivity.this, MyCaseDetailActivity.class);
        intent.putExtra("data",myCaseListData);
        intent.putExtra("position",position);
        intent.putExtra("case_from",MyCaseListActivity.class.getName());
        startActivity(intent);
        }

    @Override
    public void comment(int position) {
        // MyOrderCommentActivity reads the row from "caseList", and MYCASE_ACTION makes it use the
        // case-record endpoint and post a MyCaseCommentEvent; the "position" extra comes back in
        // that event.
        Intent intent = new Intent(MyCaseListActivity.this, MyOrderCommentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("caseList", myCaseLists.get(position));
        intent.putExtras(bundle);
        intent.putExtra("position", position);
        intent.setAction(MyOrderCommentActivity.MYCASE_ACTION);
        startActivity(intent);
    }

    @Override
    public void jumpToDocInfo(int position) {
        // Passes the row's doctor uid, name and job title under the same "uid", "docName" and
        // "job" keys that MyDoctorsActivity uses.
        Intent intent = new Intent(this, DocInfoActivity.class);
        intent.putExtra("uid",myCaseLists.get(position).getDoctor_uid());
        intent.putExtra("docName",myCaseLists.get(position).getRealname());
        intent.putExtra("job",myCaseLists.get(position).getJob_title_name());
        startActivity(intent);
    }

    /**
     * 评价完成数据回显
     */
    public void onEventMainThread(MyCaseCommentEvent event) {
        // The event's position is the one comment() passed to the rating screen and indexes
        // myCaseLists directly; the int score is stored as a String, so a score of 4 becomes "4".
        myCaseLists.get(event.getPosition()).setComment(event.getComment());
        myCaseLists.get(event.getPosition()).setScore(event.getScore() + "");
        // notifyItemChanged()这个方法是用来处理一个数据条目改变时的刷新显示，
        // 而此时notifyDataSetChanged()作用的范围就要比他大的多。
        myCaseListAdapter.notifyItemChanged(event.getPosition());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here ends event delivery to this activity once it is being destroyed.
        EventBus.getDefault().unregister(this);
    }

}
