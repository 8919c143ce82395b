/*
 * Lists the user's orders in a paged RecyclerView, filtered by a status code picked from a
 * drop-down menu, and keeps rows in step with changes made on other screens. Every load goes
 * through getData with the current filter and page. The reply is matched against mCurrentStyle and
 * mCurrentPage, and mCurrentState decides whether the reply replaces the list or is appended to
 * it. Pull-to-refresh resets to page 0, and load-more asks for the next page and steps back when
 * nothing comes. Clicks open payment, detail, comment or chat screens with the row position, and
 * EventBus events carrying that position patch the row in place.
 */
package com.cydavio.ui.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cydavio.R;
import com.cydavio.adapter.MyOrderListAdapter;
import com.cydavio.base.BaseActivity;
import com.cydavio.bean.Doctor;
import com.cydavio.bean.MyOrderList;
import com.cydavio.bean.Roster;
import com.cydavio.event.MyOrderCommentEvent;
import com.cydavio.event.MyOrderSubmitEvent;
import com.cydavio.event.MyOrderpayEvent;
import com.cydavio.protocol.MyOrderListProtocol;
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
 * 我的订单列表
 * 0 全部
 * 1 服务中
 * 2 已完成
 * 3 疑难
 * 4 投诉
 * 10 待付款
 * 20 已过期
 */
public class MyOrderListActivity extends BaseActivity implements SwipeRefreshLayout.OnLoadListener,
        SwipeRefreshLayout.OnRefreshListener, MyOrderListAdapter.MyOrderListOnClickCallBack, View.OnClickListener {

    @ViewInject(R.id.myorder_activity_refresh_layout)
    private SwipeRefreshLayout refreshLayout;

    @ViewInject(R.id.myorder_activity_title_image_back)
    private ImageView back;

    @ViewInject(R.id.myorder_activity_recycler)
    private RecyclerView recycler;

    @ViewInject(R.id.empty_view)
    private ScrollView emptyScrollView;

    /**
     * Zero-based page of the last request. Load-more raises it by one before asking and lowers it
     * again when that page is empty or fails, so it ends on the last page that returned rows.
     */
    private int mCurrentPage;

    /**
     * Status filter sent with each request: 0 for all, or one of 1, 2, 3, 4, 10 or 20 as picked in
     * onClick. It is also compared when a reply arrives.
     */
    private int mCurrentStyle;

    @ViewInject(R.id.myorder_activity_title_menu_text)
    private TextView menu;

    private PopupWindow mMenuPop;

    private MyOrderListAdapter mAdapter;

    /**
     * Rows currently shown. A first load or refresh replaces it with the reply's list, and
     * load-more appends to it. Every click handler and event handler indexes into it by adapter
     * position.
     */
    private ArrayList<MyOrderList.DataEntity> dataList;

    /**
     * Menu entries from the popup layout, filled in initMenuPop, so setMenuSelected can only run
     * after that method.
     */
    private TextView all;

    private TextView pay;

    private TextView expired;

    private TextView service;

    private TextView done;

    private TextView complain;

    private TextView uncertainty;

    /**
     * Value from the launching intent under "count", passed on unchanged as minus_val in
     * cancleMyOrderCount. It is null if the extra is absent.
     */
    private String cancleCount;


    @Override
    public void init() {

        // Registered here and unregistered in onDestroy, so the three onEventMainThread methods
        // receive order changes made on other screens.
        EventBus.getDefault().register(this);

        cancleCount = getIntent().getStringExtra("count");
        mCurrentPage = 0;
        mCurrentStyle = 0;
        menu.setText(UIUtils.getString(R.string.myorder_list_activity_title));

        //不固定宽高适配
        recycler.setHasFixedSize(false);
        //添加布局管理器 默认为垂直排列
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recycler.setLayoutManager(layoutManager);
        recycler.addItemDecoration(new DefaultItemDecoration());

        // Marks the first request so that getData's reply builds a new adapter instead of
        // appending.
        mCurrentState = LOAD_STATE_FIRST;
        getData(mCurrentStyle, mCurrentPage);

        refreshLayout.setColor(R.color.green, R.color.blue, R.color.red, R.color.yellow);
        //加载是否铺满屏幕
        refreshLayout.setLoadNoFull(true);
        // BOTH enables both pull-to-refresh and load-more, which reach onRefresh and onLoad
        // through the listeners set in initListener.
        refreshLayout.setMode(SwipeRefreshLayout.Mode.BOTH);

        // Must run before any menu click, because it creates the popup and the entry views that
        // setMenuSelected touches.
        initMenuPop();

        // Runs on every opening of the screen, independent of the list load.
        cancleMyOrderCount(getToken(), "10201", cancleCount);
    }

    /**
     * Sends the token, mark code and amount as form fields. The reply is only logged and a failure
     * is ignored, so the screen never waits on this call.
     */
    private void cancleMyOrderCount(String token, String mark_code, String minus_val) {

        RequestParams params = new RequestParams();
        params.addBodyParameter("token", token);
        params.addBodyParameter("mark_code", mark_code);
        params.addBodyParameter("minus_val", minus_val);

        HttpHelper.submitData("https://app.example/mobile/v3.0/patient/resetbadge", params, new HttpHelper.IHttpCallBack<String>() {

            @Override
            public void getResult(String s) {
                LogUtils.e(s);
            }

            @Override
            public void requestFailed(String msg) {

            }
        });

    }

    @Override
    public void initListener() {

        refreshLayout.setOnLoadListener(this);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void setContentView() {


        setContentView(R.layout.activity_myorder_list);
    }

    @Override
    public void onLoad() {

        // Asks for the page after the current one, and getData lowers mCurrentPage again on an
        // empty or failed reply. Example: with pages 0 to 2 shown, the page becomes 3. An empty
        // reply sets it back to 2 and shows a toast, so the next pull asks for page 3 again.
        mCurrentState = LOAD_STATE_MORE;
        mCurrentPage = mCurrentPage + 1;
        getData(mCurrentStyle, mCurrentPage);

    }

    @Override
    public void onRefresh() {

        // Goes back to page 0 under the refresh state, so the reply replaces the whole list. A
        // load-more reply still in flight for a later page is then dropped by the check in
        // getData.
        mCurrentPage = 0;
        mCurrentState = LOAD_STATE_REFRESH;
        getData(mCurrentStyle, mCurrentPage);

    }

    @OnClick(R.id.myorder_activity_title_image_back)
    private void back(View view) {

        finish();
    }


    /**
     * 获取列表数据
     *
     * @param page
     */
    private void getData(int style, int page) {

        // style and page are captured by the callbacks and compared with the fields when the reply
        // comes, since the user may switch filter or pull again while the request runs.
        MyOrderListProtocol protocol = new MyOrderListProtocol(getToken(), style, page, new HttpHelper.IHttpCallBack<MyOrderList>() {

            @Override
            public void getResult(MyOrderList myOrderList) {

                // A reply to a request made before the filter or page changed is dropped, so only
                // the newest request's reply is handled under mCurrentState.
                if (style != mCurrentStyle || page != mCurrentPage) {
                    return;
                }
                // Stops both the refresh and load-more indicators before the result is handled,
                // whatever the state.
                refresh(false, false);

                switch (mCurrentState) {

                    //第一次加载，刷新加载
                    case LOAD_STATE_FIRST:
                    case LOAD_STATE_REFRESH:

                        // The previous rows are cleared, then dataList is pointed at the reply's
                        // list, which the new adapter below receives.
                        if (dataList != null) {

                            dataList.clear();
                        }

                        dataList = myOrderList.getData();

                        // check returns a state whose value is compared here. Only the succeed and
                        // empty values are handled, and any other value leaves the views as they
                        // were.
                        mState = check(dataList).getValue();
                        //将数据给出
                        if (mState == STATE_SUCCEED) {
                            setEmptyView(true, false);
                            // A fresh adapter is built on each first load or refresh, and
                            // load-more later relies on mAdapter and dataList having been set
                            // here.
                            mAdapter = new MyOrderListAdapter(MyOrderListActivity.this, dataList);
                            mAdapter.setCallBack(MyOrderListActivity.this);
                            recycler.setAdapter(mAdapter);
                        } else if (mState == STATE_EMPTY) {
                            // An empty first page hides the list and shows the empty view instead.
                            setEmptyView(false, true);
                        }
                        break;

                    //加载
                    case LOAD_STATE_MORE:

                        mState = check(myOrderList.getData()).getValue();
                        if (mState == STATE_SUCCEED) {

                            // Rows from the next page are appended to the same list, and the whole
                            // adapter is redrawn.
                            dataList.addAll(myOrderList.getData());
                            mAdapter.setDataList(dataList);
                            mAdapter.notifyDataSetChanged();
                        } else if (mState == STATE_EMPTY) {
                            // Nothing on the requested page means the end was reached, so the page
                            // number steps back to the last page that had rows.
                            mCurrentPage--;
                            UIUtils.showToast("已经是最后一页啦");
                        }
                        break;
                }
            }

            @Override
            public void requestFailed(String msg) {

                if (style != mCurrentStyle || page != mCurrentPage) {
                    return;
                }
                refresh(false, false);
                switch (mCurrentState) {

                    //第一次加载，刷新加载 失败
                    case LOAD_STATE_FIRST:
                    case LOAD_STATE_REFRESH:
                        // A failed first load or refresh keeps whatever rows are displayed, and
                        // only the toast below reports it.
                        break;
                    //加载 失败
                    case LOAD_STATE_MORE:
                        // Undoes the increment made in onLoad, so the same page is asked for next
                        // time.
                        mCurrentPage--;
                        break;
                }

                UIUtils.showToast(msg);
            }
        });
        protocol.loadNet();
    }

    /**
     * 设置空页面
     *
     * @param showList
     */
    private void setEmptyView(boolean showList, boolean showEmpty) {

        // The refresh layout wraps the list, so hiding it removes both the list and its pull
        // gestures. Only the pairs (true, false) and (false, true) are passed.
        refreshLayout.setVisibility(showList ? View.VISIBLE : View.GONE);
        emptyScrollView.setVisibility(showEmpty ? View.VISIBLE : View.GONE);
    }

    /**
     * 更新控件状态
     *
     * @param isRefresh
     * @param isLoad
     */
    private void refresh(boolean isRefresh, boolean isLoad) {
        refreshLayout.setRefreshing(isRefresh);
        refreshLayout.setLoading(isLoad);
    }

    @OnClick(R.id.myorder_activity_title_menu_text)
    private void onMenuSelected(View view) {

        showMenuPop(menu);
    }

    @Override
    public void onCommentClick(int position) {

        Intent intent = new Intent(this, MyOrderCommentActivity.class);
        Bundle bundle = new Bundle();
        // The whole row is passed serialized together with its position, and a later
        // MyOrderCommentEvent uses that position to find this row.
        bundle.putSerializable("order", dataList.get(position));
        intent.putExtras(bundle);
        intent.putExtra("position", position);
        intent.setAction(MyOrderCommentActivity.MYORDER_ACTION);
        startActivity(intent);
    }

    @Override
    public void onItemClick(int position) {

        // The status is stored as a string and parsed as an integer. A value of 0 opens payment,
        // and any other number opens the detail screen.
        if (Integer.parseInt(dataList.get(position).getService_status()) == 0) {

            Intent intent = new Intent(this, PaymentActivity.class);

            intent.putExtra("service_sn", dataList.get(position)
                    .getService_sn());

            LogUtils.e("我是列表页服务器传给我的service_sn============="+dataList.get(position)
                    .getService_sn());
            intent.putExtra("position", position);
            // isExpired is true only when the status title equals the same label that the class
            // comment gives for filter 20.
            intent.putExtra("isExpired", dataList.get(position).getService_status_title().equals("已过期"));
            startActivity(intent);
        } else {

            Intent intent = new Intent(this, MyOrderDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("order", dataList.get(position));
            intent.putExtras(bundle);
            intent.putExtra("position", position);
            startActivity(intent);
        }
    }

    @Override
    public void onTalkClick(int position) {
        //构建一个医生对象
       Roster roster =  new Roster();
        // The chat screen gets a Roster wrapping a Doctor filled from the order's doctor fields,
        // with roster type 1.
        Doctor doctor = new Doctor();
        doctor.setDocName(dataList.get(position).getRealname());
        doctor.setDocJid(dataList.get(position).getJid());
        doctor.setDocHeaderUrl(dataList.get(position).getUser_photo_url());
        doctor.setDocDeskWork(dataList.get(position).getJob_title_name());
        roster.setDoctor(doctor);
        roster.setRosterType(1);
        Intent intent = new Intent(mContext, MainActivity1.class);
        intent.putExtra("roster", roster);
        // If MainActivity1 is already in the task, CLEAR_TOP finishes the activities above it,
        // this one included.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(intent);
    }

    private void initMenuPop() {

        // The popup view is inflated once and reused, and each of its entries routes clicks to
        // onClick below.
        View v = View.inflate(this, R.layout.myorder_list_popwindow, null);
        all = (TextView) v.findViewById(R.id.myorder_list_pop_all);
        service = (TextView) v.findViewById(R.id.myorder_list_pop_service);
        done = (TextView) v.findViewById(R.id.myorder_list_pop_done);
        pay = (TextView) v.findViewById(R.id.myorder_list_pop_pay);
        complain = (TextView) v.findViewById(R.id.myorder_list_pop_complain);
        uncertainty = (TextView) v.findViewById(R.id.myorder_list_pop_uncertainty);
        expired = (TextView) v.findViewById(R.id.myorder_list_pop_expired);
        //事件监听
        all.setOnClickListener(this);
        service.setOnClickListener(this);
        done.setOnClickListener(this);
        uncertainty.setOnClickListener(this);
        complain.setOnClickListener(this);
        pay.setOnClickListener(this);
        expired.setOnClickListener(this);

        //设置默认选择
        setMenuSelected(true, false, false, false, false, false, false);

        mMenuPop = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background lets touches outside the popup dismiss it.
        mMenuPop.setBackgroundDrawable(new BitmapDrawable());
        mMenuPop.setAnimationStyle(R.style.myorder_list_pop_anim_style);
    }

    @Override
    public void onClick(View v) {

        // Each entry resets to page 0 under the first-load state with its own style code, requests
        // data, marks only its own entry selected and closes the menu. Example: tapping the pay
        // entry sets style 10 and page 0, so a reply still pending for the old filter is dropped
        // in getData.
        switch (v.getId()) {

            case R.id.myorder_list_pop_all:

                mCurrentStyle = 0;
                mCurrentPage = 0;
                mCurrentState = LOAD_STATE_FIRST;
                getData(mCurrentStyle, mCurrentPage);
                setMenuSelected(true, false, false, false, false, false, false);
                hideMenuPop();
                break;
            case R.id.myorder_list_pop_pay://待付款
                mCurrentState = LOAD_STATE_FIRST;
                mCurrentStyle = 10;
                mCurrentPage = 0;
                getData(mCurrentStyle, mCurrentPage);
                setMenuSelected(false, true, false, false, false, false, false);
                hideMenuPop();
                break;

            case R.id.myorder_list_pop_expired://已过期
                mCurrentState = LOAD_STATE_FIRST;
                mCurrentStyle = 20;
                mCurrentPage = 0;
                getData(mCurrentStyle, mCurrentPage);
                setMenuSelected(false, false, true, false, false, false, false);
                hideMenuPop();
                break;

            case R.id.myorder_list_pop_service://服务中
                mCurrentState = LOAD_STATE_FIRST;
                mCurrentStyle = 1;
                mCurrentPage = 0;
                getData(mCurrentStyle, mCurrentPage);
                setMenuSelected(false, false, false, true, false, false, false);
                hideMenuPop();
                break;
            case R.id.myorder_list_pop_uncertainty://疑难
                mCurrentState = LOAD_STATE_FIRST;
                mCurrentStyle = 3;
                mCurrentPage = 0;
                getData(mCurrentStyle, mCurrentPage);
                setMenuSelected(false, false, false, false, false, false, true);
                hideMenuPop();
                break;
            case R.id.myorder_list_pop_complain://投诉
                mCurrentState = LOAD_STATE_FIRST;
                mCurrentStyle = 4;
                mCurrentPage = 0;
                getData(mCurrentStyle, mCurrentPage);
                setMenuSelected(false, false, false, false, false, true, false);
                hideMenuPop();
                break;
            case R.id.myorder_list_pop_done://已完成
                mCurrentState = LOAD_STATE_FIRST;
                mCurrentStyle = 2;
                mCurrentPage = 0;
                getData(mCurrentStyle, mCurrentPage);
                setMenuSelected(false, false, false, false, true, false, false);
                hideMenuPop();
                break;

        }

    }

    /**
     * Exactly one argument is true in every call. The order here (all, pay, expired, service,
     * done, complain, uncertainty) differs from the order of ids in initMenuPop.
     */
    private void setMenuSelected(boolean allSelected, boolean paySelected, boolean expiredSelected,
            boolean serviceSelected, boolean doneSelected, boolean complainSelected, boolean uncertaintySelected) {

        all.setSelected(allSelected ? true : false);
        pay.setSelected(paySelected ? true : false);
        expired.setSelected(expiredSelected ? true : false);
        service.setSelected(serviceSelected ? true : false);
        done.setSelected(doneSelected ? true : false);
        complain.setSelected(complainSelected ? true : false);
        uncertainty.setSelected(uncertaintySelected ? true : false);
    }

    private void showMenuPop(View v) {
        // Drops the menu below the title text, shifted 180 pixels to the left.
        mMenuPop.showAsDropDown(v, -180, 0);
        // Focus and outside touch are set after showing, so update() is needed to apply them to
        // the visible window.
        mMenuPop.setFocusable(true);
        mMenuPop.setOutsideTouchable(true);
        mMenuPop.update();

        if (mMenuPop.isShowing()) {
        } else {
        }
    }

    private void hideMenuPop() {

        // Covers both a popup not yet created and one already closed.
        if (mMenuPop != null && mMenuPop.isShowing()) {
            mMenuPop.dismiss();
        }
    }

    public void onEventMainThread(MyOrderCommentEvent event) {

        // Marks the row at the event's position as commented with "1" and redraws only that row.
        dataList.get(event.getPosition()).setComment_status("1");
        mAdapter.notifyItemChanged(event.getPosition());
    }

    public void onEventMainThread(final MyOrderpayEvent event) {

        // After payment the row moves to status 1 with the in-service title, matching filter 1 in
        // the class comment.
        dataList.get(event.getPosition()).setService_status("1");
        dataList.get(event.getPosition()).setService_status_title("服务中");
        mAdapter.notifyItemChanged(event.getPosition());
    }

    public void onEventMainThread(final MyOrderSubmitEvent event) {

        // Copies the status, title and complaint flag from the event into the row. The int status
        // is stored as a string, like the other status values.
        dataList.get(event.getPosition()).setService_status(event.getServiceStatus() + "");
        dataList.get(event.getPosition()).setService_status_title(event.getServiceTitle());
        dataList.get(event.getPosition()).setIf_appeal(event.isComplain() ? 1 : 0);
        mAdapter.notifyItemChanged(event.getPosition());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in init, so the bus stops delivering to a finished
        // activity.
        EventBus.getDefault().unregister(this);
    }
}
