/*
 * Shows a doctor's profile card as the header of a list of resume entries, with pull-down refresh.
 * initView builds the list and the card, and initData requests the "home" page through
 * DocInfoIntroduceProtocol. fillData, steered by mCurrentState, either refills the card and builds
 * a new DocInfoIntroduceListAdapter over the resume list or appends a further page to it.
 * Expertise tags are drawn as a row of text views whose lengths share an 18-character budget.
 */
package com.cydavio.ui.fragment;

import android.graphics.Color;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cydavio.R;
import com.cydavio.adapter.DocInfoIntroduceListAdapter;
import com.cydavio.base.BaseActivity;
import com.cydavio.base.BaseFragment;
import com.cydavio.bean.Introduce;
import com.cydavio.protocol.DocInfoIntroduceProtocol;
import com.cydavio.ui.widget.DefaultItemDecoration;
import com.cydavio.utils.HttpHelper;
import com.cydavio.utils.UIUtils;
import com.cydavio.views.refreshandloadmore.SwipeRefreshLayout;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class DocInfoIntroduceFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener{
    /**
     * Card inflated once in initHeaderView and handed to each new adapter; the view fields below
     * are its children.
     */
    private View headerView;
    private RecyclerView recycler;
    private DocInfoIntroduceListAdapter mAdapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Zero-based page; onLoad raises it and a failed load-more lowers it again.
     */
    private int mCurrentPage;
    private ScrollView emptyView;
    private TextView emptyTextView;
    private String token, uid;

    private SimpleDraweeView photo;
    private RatingBar ratingBar;
    private TextView reputation;
    private TextView docName;
    private TextView docMajor;
    private TextView hospital;
    private TextView depart;
    private TextView docDes;
    private LinearLayout docTags;
    private TextView collect;
    private TextView praise;
    /**
     * Resume entries from the last first or refresh load, extended in place by load-more.
     */
    private ArrayList<Introduce.DataEntity.ResumeEntity> dataList;

    @Override
    public View initView() {
        View view = View.inflate(getActivity(), R.layout.fragment_docinfo_introduce, null);
        recycler = (RecyclerView) view.findViewById(R.id.introduce_fragment_recycler);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.introduce_fragment_refresh_layout);
        emptyView = (ScrollView) view.findViewById(R.id.empty_view);
        emptyTextView = (TextView) view.findViewById(R.id.empty_text_view);

        recycler.setHasFixedSize(true);
        RecyclerView.LayoutManager lm = new LinearLayoutManager(getActivity());
        recycler.setLayoutManager(lm);
        recycler.setItemAnimator(new DefaultItemAnimator());
        DefaultItemDecoration decoration = new DefaultItemDecoration();
        recycler.addItemDecoration(decoration);
        refreshLayout.setColor(R.color.green, R.color.blue, R.color.red, R.color.yellow);
        refreshLayout.setLoadNoFull(false);
        //只有下拉刷新
        refreshLayout.setMode(SwipeRefreshLayout.Mode.PULL_FROM_START);
        // The card is built together with the view so fillBaseData has its children ready when the
        // first response arrives.
        initHeaderView();
        return view;
    }


    @Override
    public void initListener() {
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
    }

    private void initHeaderView() {
        headerView = View.inflate(getActivity(), R.layout.doc_info_card, null);
        photo = (SimpleDraweeView) headerView.findViewById(R.id.docinfo_card_photo);
        ratingBar = (RatingBar) headerView.findViewById(R.id.docinfo_card_ratingbar);
        reputation = (TextView) headerView.findViewById(R.id.docinfo_card_reputation);
        docName = (TextView) headerView.findViewById(R.id.docinfo_card_doc_name);
        docMajor = (TextView) headerView.findViewById(R.id.docinfo_card_doc_major);
        hospital = (TextView) headerView.findViewById(R.id.docinfo_card_hospital);
        depart = (TextView) headerView.findViewById(R.id.docinfo_card_doc_depart);
        docDes = (TextView) headerView.findViewById(R.id.docinfo_card_doc_des);
        docTags = (LinearLayout) headerView.findViewById(R.id.docinfo_card_doc_tags);
        collect = (TextView) headerView.findViewById(R.id.docinfo_card_collect_count);
        praise = (TextView) headerView.findViewById(R.id.docinfo_card_praise_count);
        // Full width and wrap height are set by hand because View.inflate with a null parent
        // leaves the card without layout params of its own.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerView.setLayoutParams(params);
    }

    @Override
    public void initData() {
        // 10: first load, 11: refresh, 12: load more
        mCurrentState = BaseActivity.LOAD_STATE_FIRST;
        mCurrentPage = 0;
        token = getArguments().getString("token");
        uid = getArguments().getString("uid");
        // Page 0 with act_type "home" asks for the card data and the first resume entries, which
        // fillData reads from getBase() and getResume().
        getData(token, uid, "home", mCurrentPage, Introduce.class);
    }

    private void getData(String token, String uid, String act_type, int page_num, Class clazz) {
        DocInfoIntroduceProtocol docInfoIntroduceProtocol = new DocInfoIntroduceProtocol(token, uid, act_type, page_num, clazz, new HttpHelper.IHttpCallBack<Introduce>() {
            @Override
            public void getResult(Introduce data) {
                // The spinner is stopped on success here and on failure in requestFailed.
                refresh(false, false);
                fillData(data);
            }

            @Override
            public void requestFailed(String errorMsg) {
                refresh(false, false);
                // A failed load-more takes back its page step, so the next one asks for the same
                // page.
                if (mCurrentState == BaseActivity.LOAD_STATE_MORE) {
                    mCurrentPage--;
                }
                UIUtils.showToast(errorMsg);
            }
        });
        docInfoIntroduceProtocol.loadNet();

    }

    private void fillData(Introduce data) {
        // Refresh and first load are handled alike: the card is refilled, the list shown and a new
        // adapter built; a load-more only appends.
        switch (mCurrentState) {
            case BaseActivity.LOAD_STATE_REFRESH:
            case BaseActivity.LOAD_STATE_FIRST:
                fillBaseData(data.getData().getBase());
                setEmptyView(true, false);
                if (mAdapter != null) {
                    mAdapter = null;
                }
                // dataList now refers to the response's list, which later pages extend in place.
                dataList = (ArrayList<Introduce.DataEntity.ResumeEntity>) data.getData().getResume();
                // The same headerView instance is passed to every adapter built here, so a refresh
                // reuses the filled card.
                mAdapter = new DocInfoIntroduceListAdapter(headerView, null, getActivity(), dataList);
                recycler.setAdapter(mAdapter);
                break;
            case BaseActivity.LOAD_STATE_MORE:
                // Appends to the list from the last full load, e.g. 5 entries plus 5 gives 10,
                // then redraws the whole adapter.
                dataList.addAll(data.getData().getResume());
                mAdapter.setDataList(dataList);
                mAdapter.notifyDataSetChanged();
                break;
        }
    }

    private void fillBaseData(Introduce.DataEntity.BaseEntity base) {
        // A missing base leaves whatever the card showed before.
        if (base != null) {
            photo.setImageURI(UIUtils.getPhotoUri(base.getUser_photo_url()));
            // The star level is cast to float because RatingBar takes a float rating.
            ratingBar.setRating((float) base.getStar_level());
            reputation.setText("声望排名" + base.getReputation_rank());
            docName.setText(base.getRealname());
            docMajor.setText(base.getJob_title_name());
            hospital.setText(base.getHospital_name());
            depart.setText(base.getDept_name());
            docDes.setText(base.getShort_desc());
            // Prefixing "" turns the count into text; an int passed straight to setText would be
            // read as a string resource id.
            collect.setText("" + base.getCollection());
            praise.setText("" + base.getLike());
            addDocAdeptTagView(docTags, base.getAccount_tag());
        }
    }

    @Override
    public void onLoad() {
        mCurrentState = BaseActivity.LOAD_STATE_MORE;
        ++mCurrentPage;
        getData(token, uid, "home", mCurrentPage, Introduce.class);
    }

    @Override
    public void onRefresh() {
        mCurrentPage = 0;
        mCurrentState = BaseActivity.LOAD_STATE_REFRESH;
        getData(token, uid, "home", mCurrentPage, Introduce.class);
    }

    private void refresh(boolean refresh, boolean loadmore) {
        refreshLayout.setRefreshing(refresh);
        refreshLayout.setLoading(loadmore);
    }

    private void setEmptyView(boolean isVisibleList, boolean isVisibleEmpty) {
        recycler.setVisibility(isVisibleList ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(isVisibleEmpty ? View.VISIBLE : View.GONE);
    }

    //添加医生擅长的类型
    private void addDocAdeptTagView(LinearLayout layout, List<Introduce.DataEntity.BaseEntity.AccountTagEntity> adeptTags) {

        // A null or empty tag list leaves the row untouched, old tags included.
        if (adeptTags == null || adeptTags.size() < 1) {
            return;
        }
        layout.setEnabled(false);
        // Old tags are removed first so a refresh does not add a second set.
        layout.removeAllViews();

        // Character budget shared by all tags; the loop stops as soon as it reaches zero or less.
        int ellipsizeLength = 18;
        //推荐过多时进行省略处理
        for (int i = 0; i < adeptTags.size() && ellipsizeLength > 0; ++i) {
            TextView tv = new TextView(getActivity());
            LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tv.setLayoutParams(vlp);
            //给文本加边距
            if (i != 0) {
                // Each tag after the first gets a 10dp left margin; vlp is already set on tv, and
                // setMargins changes that same object.
                vlp.setMargins(UIUtils.dip2px(10), 0, 0, 0);
            }
            //多余字段处理
            if ((ellipsizeLength - adeptTags.get(i).getTag_name().length()) < 0) {
                tv.setMaxEms(ellipsizeLength);
                tv.setSingleLine(true);
                tv.setEllipsize(TextUtils.TruncateAt.END);
                tv.setText((adeptTags.get(i).getTag_name()).substring(0, ellipsizeLength) + "...");
            } else {
                tv.setText(adeptTags.get(i).getTag_name());
            }
            ellipsizeLength -= adeptTags.get(i).getTag_name().length();
            tv.setTextColor(Color.parseColor("#8b8b8b"));
            tv.setTextSize(UIUtils.dip2px(4));
            layout.addView(tv);
        }
    }
}
