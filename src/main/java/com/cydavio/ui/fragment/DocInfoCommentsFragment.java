/*
 * Shows a doctor's comments in a pull-to-refresh list that loads further pages on pull-up, with an
 * empty view when the first page has none. initData, onRefresh and onLoad set mCurrentPage and
 * mCurrentState, then getData requests the "comment" page through DocInfoIntroduceProtocol. Its
 * callback reads mCurrentState to decide whether to replace the list or append to it. The page
 * counter moves forward before a load-more and back when that page is empty or the request fails,
 * so it names the last page received.
 */
package com.cydavio.ui.fragment;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ScrollView;

import com.cydavio.R;
import com.cydavio.adapter.DocInfoCommentsListAdapter;
import com.cydavio.base.BaseActivity;
import com.cydavio.base.BaseFragment;
import com.cydavio.bean.CommentList;
import com.cydavio.protocol.DocInfoIntroduceProtocol;
import com.cydavio.ui.widget.DefaultItemDecoration;
import com.cydavio.utils.HttpHelper;
import com.cydavio.utils.LogUtils;
import com.cydavio.utils.UIUtils;
import com.cydavio.views.refreshandloadmore.SwipeRefreshLayout;

import java.util.ArrayList;

public class DocInfoCommentsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {
    private String token, uid;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recycler;
    private DocInfoCommentsListAdapter mAdapter;
    /**
     * Zero-based page last asked for; first load and refresh both reset it to 0.
     */
    private int mCurrentPage;
    private ScrollView emptyScrollView;
    /**
     * Null until the first successful response, which is how onLoad tells that the first load is
     * still due.
     */
    private ArrayList<CommentList.DataEntity.CommentEntity> commentList;

    @Override
    public View initView() {
        View view = View.inflate(getActivity(), R.layout.fragment_docinfo_comments, null);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.comments_fragment_refresh_layout);
        recycler = (RecyclerView) view.findViewById(R.id.comments_fragment_recycler);
        emptyScrollView = (ScrollView) view.findViewById(R.id.empty_view);
        recycler.setHasFixedSize(false);
        RecyclerView.LayoutManager lm = new LinearLayoutManager(getActivity());
        recycler.setLayoutManager(lm);
        recycler.setItemAnimator(new DefaultItemAnimator());
        DefaultItemDecoration decoration = new DefaultItemDecoration();
        recycler.addItemDecoration(decoration);
        //设置加载等待动画颜色变换
        refreshLayout.setColor(R.color.green, R.color.blue, R.color.red, R.color.yellow);
        //设置加载时是否显示全屏
        refreshLayout.setLoadNoFull(true);
        //下拉刷新和上拉加载
        refreshLayout.setMode(SwipeRefreshLayout.Mode.BOTH);
        return view;
    }

    @Override
    public void initListener() {
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
    }


    @Override
    public void initData() {
        mCurrentPage = 0;
        // 10: first load, 11: refresh, 12: load more
        mCurrentState = BaseActivity.LOAD_STATE_FIRST;
        // The arguments are read again on every call because onLoad can fall back to initData.
        token = getArguments().getString("token");
        uid = getArguments().getString("uid");
        getData(token, uid, "comment", mCurrentPage, CommentList.class);
    }

    private void getData(String token, String uid, String act_type, int page_num, Class clazz) {
        DocInfoIntroduceProtocol docInfoIntroduceProtocol = new DocInfoIntroduceProtocol(token, uid, act_type, page_num, clazz, new HttpHelper.IHttpCallBack<CommentList>() {
            @Override
            public void getResult(CommentList data) {
                // Both spinners are stopped before the result is applied, whichever kind of load
                // it answers.
                refresh(false, false);
                switch (mCurrentState) {
                    case BaseActivity.LOAD_STATE_FIRST:
                    case BaseActivity.LOAD_STATE_REFRESH:

                        if (commentList != null)
                            commentList.clear();

                        // The old list is emptied and dropped; the new page's list becomes
                        // commentList and, when it has data, a new adapter is built over it below.
                        commentList = (ArrayList<CommentList.DataEntity.CommentEntity>) data.getData().getComment();
                        // The state from check(...) picks the branch; an empty first page hides
                        // the refresh layout and shows emptyScrollView instead.
                        mState = check(data.getData().getComment()).getValue();
                        // 4: has data, 3: empty
                        if (mState == BaseActivity.STATE_SUCCEED) {
                            setEmptyView(true, false);
                            mAdapter = new DocInfoCommentsListAdapter(getActivity(), commentList);
                            recycler.setAdapter(mAdapter);
                        } else if (mState == BaseActivity.STATE_EMPTY) {
                            setEmptyView(false, true);
                        }
                        break;
                    case BaseActivity.LOAD_STATE_MORE:
                        mState = check(data.getData().getComment()).getValue();
                        if (mState == BaseActivity.STATE_SUCCEED) {
                            // New comments are appended and the whole adapter is redrawn, e.g. 10
                            // shown plus 10 received gives 20 rows.
                            commentList.addAll(data.getData().getComment());
                            mAdapter.setDataList(commentList);
                            mAdapter.notifyDataSetChanged();
                        } else if (mState == BaseActivity.STATE_EMPTY) {
                            // An empty page marks the end: the counter steps back so a later
                            // pull-up asks for that page again, e.g. an empty page 3 leaves
                            // mCurrentPage at 2.
                            mCurrentPage--;
                            UIUtils.showToast("已经是最后一页啦");
                        }
                        break;
                }

            }

            @Override
            public void requestFailed(String errorMsg) {
                // A failed load-more takes back the page step from onLoad, so the next one asks
                // for the same page.
                refresh(false, false);
                if (mCurrentState == BaseActivity.LOAD_STATE_MORE) {
                    mCurrentPage--;
                }
                UIUtils.showToast(errorMsg);
            }
        });
        docInfoIntroduceProtocol.loadNet();
    }


    private void setEmptyView(boolean isVisibleList, boolean isVisibleEmpty) {
        // Switches between list and empty view; here the whole refresh layout is hidden, not only
        // the RecyclerView.
        refreshLayout.setVisibility(isVisibleList ? View.VISIBLE : View.GONE);
        emptyScrollView.setVisibility(isVisibleEmpty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoad() {
        // With no list yet (the first load failed), load-more makes the first load again.
        if (commentList == null) {
            initData();
            return;
        }
        mCurrentState = BaseActivity.LOAD_STATE_MORE;
        // The page is moved forward before the request and moved back when the page comes back
        // empty or the request fails.
        ++mCurrentPage;
        LogUtils.e("当前评论页--------" + mCurrentPage);
        getData(token, uid, "comment", mCurrentPage, CommentList.class);
    }


    @Override
    public void onRefresh() {
        // Refresh restarts at page 0 and, through LOAD_STATE_REFRESH, makes the callback replace
        // the list.
        mCurrentPage = 0;
        mCurrentState = BaseActivity.LOAD_STATE_REFRESH;
        getData(token, uid, "comment", mCurrentPage, CommentList.class);
    }

    /**
     * Sets both spinners at once; the callbacks pass false, false to end whichever one was
     * running.
     */
    private void refresh(boolean refresh, boolean loadmore){
        refreshLayout.setRefreshing(refresh);
        refreshLayout.setLoading(loadmore);
    }
}
