/*
 * Shows the detail screen for one order, using the order entity passed in the launching intent and
 * then data from a network detail request. init reads the "order" and "position" extras and calls
 * initBaseInfo. initBaseInfo fills the doctor header, chooses which sections are visible from the
 * service status string, and requests the order detail. The detail response rebuilds the
 * pay-money, pay-time, order-number and complaint rows and starts the countdown. Closing the
 * service submits the order, marks the shared order object as ended, redraws the screen and posts
 * a MyOrderSubmitEvent carrying the list position. The activity is registered on EventBus from
 * init until onDestroy, so comment and submit events can update the same order object and views.
 */
package com.cydavio.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cydavio.R;
import com.cydavio.base.BaseActivity;
import com.cydavio.bean.BaseInfo;
import com.cydavio.bean.Doctor;
import com.cydavio.bean.MyOrderDetail;
import com.cydavio.bean.MyOrderList;
import com.cydavio.bean.Roster;
import com.cydavio.event.ICloseService;
import com.cydavio.event.MyOrderCommentEvent;
import com.cydavio.event.MyOrderSubmitEvent;
import com.cydavio.manager.DialogManager;
import com.cydavio.protocol.MyOrderDetailProtocol;
import com.cydavio.protocol.SubmitOrderProtocol;
import com.cydavio.ui.widget.CountDownView;
import com.cydavio.ui.widget.MyOrderDetailPayMoneyItem;
import com.cydavio.ui.widget.MyOrderDetailPayTimeItem;
import com.cydavio.utils.HttpHelper;
import com.cydavio.utils.LogUtils;
import com.cydavio.utils.UIUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

public class MyOrderDetailActivity extends BaseActivity implements View.OnClickListener {


    @ViewInject(R.id.myorder_activity_title_image_back)
    private ImageView            back;           // 返回
    @ViewInject(R.id.myorder_activity_title_menu_text)
    private TextView             menu;           // 中间文字
    @ViewInject(R.id.myorder_detail_activity_btn_sure)
    private Button               btnSubmit;      // 确定按钮
    @ViewInject(R.id.myorder_detail_activity_btn_complain)
    private Button               btnComplain;        // 投诉按钮
    @ViewInject(R.id.myorder_detail_activity_countdown_layout)
    private LinearLayout         countdownLayout;   // 输入框倒计时的总布局
    @ViewInject(R.id.myorder_detail_activity_comment_layout)
    private LinearLayout         commentLayoutShow;       // 评价的布局
    @ViewInject(R.id.myorder_detail_activity_complain_layout)
    private LinearLayout         complainLayout;  //投诉证明
    @ViewInject(R.id.myorder_detail_activity_input_countdown)
    private CountDownView        countdown;      // 输入框倒计时的控件
    @ViewInject(R.id.myorder_detail_activity_photo)
    private SimpleDraweeView     photo;          // 头像
    @ViewInject(R.id.myorder_detail_activity_doc_name)
    private TextView             docName;
    @ViewInject(R.id.myorder_detail_activity_doc_major)
    private TextView             docMajor;
    @ViewInject(R.id.myorder_detail_activity_hospital)
    private TextView             hospital;
    @ViewInject(R.id.myorder_detail_activity_ratingbar)
    private RatingBar            docLevel;
    @ViewInject(R.id.myorder_detail_activity_talk)
    private ImageView            talk;
    @ViewInject(R.id.myorder_detail_activity_service_state)
    private TextView             serviceState;  //服务状态
    @ViewInject(R.id.myorder_detail_activity_order_title)
    private TextView             serviceTitle;   //服务内容
    /**
     * Read from the intent in init and never reassigned. submitOrder and the submit event change
     * its status fields, and each redraw reads them again through initBaseInfo.
     */
    private MyOrderList.DataEntity order;        //订单
    @ViewInject(R.id.myorder_detail_activity_success_layout)
    private FrameLayout          loadNetSuccessLayout;        //加载成功布局
    @ViewInject(R.id.myorder_detail_pay_money_parent)
    private LinearLayout         payMoneyParent;      // 付款详情的父布局
    @ViewInject(R.id.myorder_detail_pay_time_parent)
    private LinearLayout         payTimeParent;       // 付款时间详情的父布局
    @ViewInject(R.id.myorder_detail_order_num_parent)
    private LinearLayout         orderNum; // 订单号码的父布局
    /**
     * Index taken from the intent, defaulting to 0. It is passed on unchanged in the comment and
     * complaint extras and in the submit event, so the receiver can tell which entry changed.
     */
    private int                  position;
    /**
     * commentLayout holds the entry form with the comment button. commentDoneLayout shows an
     * existing comment. showComment switches between the two.
     */
    @ViewInject(R.id.myorder_detail_activity_comment)
    private LinearLayout         commentLayout;               // 评论区分

    @ViewInject(R.id.myorder_detail_activity_comment_done)
    private LinearLayout commentDoneLayout; // 评论完成后显示的Layout
    @ViewInject(R.id.myorder_detail_activity_comment_ratingbar)
            private RatingBar            commentLevel;    //已评论分数
    @ViewInject(R.id.myorder_detail_activity_btn_comment)
    private Button               comment;        //评论按钮
    @ViewInject(R.id.myorder_detail_activity_comment_detail)
    private TextView             commentDetail;                     //已评论内容
    @ViewInject(R.id.myorder_detail_complain_parent)
    private LinearLayout         complain;                    //投诉父布局


    /**
     * Registers before anything can post. order is used without a null check, so the launching
     * intent must carry a serializable "order" extra.
     */
    @Override
    public void init() {
        EventBus.getDefault().register(this);
        order = (MyOrderList.DataEntity) getIntent().getSerializableExtra("order");
        position = getIntent().getIntExtra("position", 0);
        initBaseInfo();
    }

    /**
     * Called again after a submit and after a submit event, so every step sets views absolutely.
     * Each call also ends by requesting the order detail.
     */
    private void initBaseInfo() {
        menu.setText("订单详情");
        // Clears any icons on the title text so only the text shows.
        menu.setCompoundDrawables(null, null, null, null);
        serviceState.setText(order.getService_status_title());
        photo.setImageURI(UIUtils.getPhotoUri(order.getUser_photo_url()));
        docName.setText(order.getRealname());
        docMajor.setText(order.getJob_title_name());
        hospital.setText(order.getHospital_name());
        docLevel.setRating((float) order.getStar_level());
        // Status "0" and "1" hide all four sections. "3" shows only the countdown. "4" shows only
        // the complaint sections. A status outside "0" to "4" leaves the visibility from the
        // previous call. A null status throws on equals.
        if (order.getService_status().equals("0")) {
            commentLayoutShow.setVisibility(View.GONE);
            complainLayout.setVisibility(View.GONE);
            countdownLayout.setVisibility(View.GONE);
            complain.setVisibility(View.GONE);
        } else if (order.getService_status().equals("2")) {
            commentLayoutShow.setVisibility(View.VISIBLE);
            // comment_status must be numeric or parseInt throws. isComment acts only on 0 and 1.
            isComment(Integer.parseInt(order.getComment_status()));
            LogUtils.e("订单评论状态" + order.getComment_status());
            // Only if_appeal 0 or 1 change the complaint sections. Any other value keeps their
            // previous visibility.
            if (order.getIf_appeal() == 0) {
                complainLayout.setVisibility(View.GONE);
                complain.setVisibility(View.GONE);

            } else if (order.getIf_appeal() == 1) {
                complainLayout.setVisibility(View.VISIBLE);

                complain.setVisibility(View.VISIBLE);
            }
            countdownLayout.setVisibility(View.GONE);
        } else if (order.getService_status().equals("3")) {
            commentLayoutShow.setVisibility(View.GONE);
            complainLayout.setVisibility(View.GONE);
            countdownLayout.setVisibility(View.VISIBLE);
            complain.setVisibility(View.GONE);

        } else if (order.getService_status().equals("4")) {
            commentLayoutShow.setVisibility(View.GONE);
            complainLayout.setVisibility(View.VISIBLE);
            countdownLayout.setVisibility(View.GONE);
            complain.setVisibility(View.VISIBLE);

        } else if (order.getService_status().equals("1")) {
            commentLayoutShow.setVisibility(View.GONE);
            complainLayout.setVisibility(View.GONE);
            countdownLayout.setVisibility(View.GONE);
            complain.setVisibility(View.GONE);
        }
        //订单详情
        getOrderDetail(getToken(), order.getOrder_id());
    }

    @Override
    public void initListener() {
        btnComplain.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_myorder_detail);
    }

    /**
     * Builds a Roster of type 1 around a Doctor made from the order's name, jid, photo and job
     * title, then opens MainActivity1 with it. FLAG_ACTIVITY_CLEAR_TOP means that if MainActivity1
     * is already in the task, the activities above it, including this one, are closed.
     */
    @OnClick(R.id.myorder_detail_activity_talk)
    private void talk(View v) {
        Roster roster = new Roster();
        Doctor doc = new Doctor();
        doc.setDocName(order.getRealname());
        doc.setDocJid(order.getJid());
        doc.setDocHeaderUrl(order.getUser_photo_url());
        doc.setDocDeskWork(order.getJob_title_name());
        roster.setDoctor(doc);
        roster.setRosterType(1);
        Intent intent = new Intent(mContext, MainActivity1.class);
        intent.putExtra("roster", roster);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(intent);
    }


    /**
     * The result does not return through onActivityResult. This screen updates when a
     * MyOrderCommentEvent arrives in onEventMainThread.
     */
    @OnClick(R.id.myorder_detail_activity_btn_comment)
    private void comment(View v) {
        Intent intent = new Intent(this, MyOrderCommentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("order", order);
        intent.putExtras(bundle);
        intent.putExtra("position", position);
        intent.setAction(MyOrderCommentActivity.MYORDER_ACTION);
        startActivity(intent);
    }

    @OnClick(R.id.myorder_activity_title_image_back)
    private void back(View v) {
        finish();
    }


    /**
     * The sure button submits only after the close-service dialog calls closeService. Dismissing
     * the dialog sends nothing. The complain button opens FeedBackActivity with type "complain"
     * plus the order and its position.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.myorder_detail_activity_btn_sure:
                DialogManager.clseServiceDialog(new ICloseService() {
                    @Override
                    public void closeService() {
                        submitOrder(getToken(), order.getOrder_id());
                    }
                });
                break;
            case R.id.myorder_detail_activity_btn_complain:
                intent = new Intent();
                intent.putExtra("type", "complain");
                intent.putExtra("order", order);
                intent.putExtra("position", position);
                intent.setClass(this, FeedBackActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * order_id must parse as an int, or the request is never made. On failure the error is only
     * logged and the screen stays unchanged.
     */
    private void submitOrder(String token, String order_id) {
        SubmitOrderProtocol protocol = new SubmitOrderProtocol(token, Integer.parseInt(order_id), new HttpHelper.IHttpCallBack<BaseInfo>() {
            @Override
            public void getResult(BaseInfo baseInfo) {
                // Setting status "2" with if_appeal 0 makes initBaseInfo show the comment area,
                // hide both complaint sections and hide the countdown.
                order.setService_status("2");
                order.setService_status_title("已结束");
                order.setIf_appeal(0);
                initBaseInfo();
                // Because this activity is registered, the post also reaches
                // onEventMainThread(MyOrderSubmitEvent) below. That handler writes status 2 and
                // the same title back and runs initBaseInfo again.
                MyOrderSubmitEvent event = new MyOrderSubmitEvent();
                event.setPosition(position);
                event.setIsComplain(false);
                event.setServiceStatus(Integer.parseInt(order.getService_status()));
                event.setServiceTitle(order.getService_status_title());
                EventBus.getDefault().post(event);
            }

            @Override
            public void requestFailed(String errorMsg) {
                LogUtils.e(errorMsg.toString());
            }
        });
        protocol.loadNet();

    }


    /**
     * The success layout is shown only when a response arrives, and hidden again on failure with
     * the error shown as a toast.
     */
    private void getOrderDetail(String token, String orderId) {
        MyOrderDetailProtocol protocol = new MyOrderDetailProtocol(token, orderId, new HttpHelper.IHttpCallBack<MyOrderDetail>() {
            @Override
            public void getResult(MyOrderDetail myOrderDetail) {
                loadNetSuccessLayout.setVisibility(View.VISIBLE);
                // This runs after initBaseInfo has set commentDoneLayout, and initCommentData
                // relies on that visibility.
                if (myOrderDetail.getData().getComments() != null){ // 评论

                    initCommentData(myOrderDetail.getData().getComments());

                }
                // When check reports STATE_SUCCEED, entries 0, 1 and 2 are read directly, so the
                // info list needs at least three entries. A fourth entry fills the complaint rows
                // only if it also passes check.
                if (check(myOrderDetail.getData().getInfo()).getValue() == STATE_SUCCEED) {
                    initPayMoneyData(myOrderDetail.getData().getInfo().get(0));
                    initPayTimeData(myOrderDetail.getData().getInfo().get(1));
                    initOrderNumData(myOrderDetail.getData().getInfo().get(2));
                    if (myOrderDetail.getData().getInfo().size() >= 4){ // 当前说明有
                        if (check(myOrderDetail.getData().getInfo().get(3)).getValue() == STATE_SUCCEED) {
                            initComplainData(myOrderDetail.getData().getInfo().get(3));
                        }

                    }
                }
                if (check(myOrderDetail.getData().getOrder_info()).getValue() == STATE_SUCCEED) {
                    // The server value is multiplied by 1000 before setTime, so 90 becomes 90000.
                    // The countdown is started even when its section is hidden.
                    countdown.setTime(myOrderDetail.getData().getOrder_info().getCount_down() * 1000);
                    countdown.run();
                }

            }

            @Override
            public void requestFailed(String errorMsg) {
                loadNetSuccessLayout.setVisibility(View.GONE);
                UIUtils.showToast(errorMsg);
            }
        });
        protocol.loadNet();
    }


    // 订单号码的数据初始化
    private void initOrderNumData(MyOrderDetail.DataEntity.InfoEntity infoEntity) {
        // Each init method clears its parent first, so reruns of initBaseInfo replace the rows
        // instead of adding more. Only the first item becomes a row here.
        orderNum.removeAllViews();
        MyOrderDetailPayTimeItem payTimeItem = new MyOrderDetailPayTimeItem(this);
        payTimeItem.setKeyText(infoEntity.getItems().get(0).getKey().toString());
        payTimeItem.setValueText(infoEntity.getItems().get(0).getValue().toString());
        LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        orderNum.addView(payTimeItem, pm);
    }

    //投诉内容初始化
    private void initComplainData(MyOrderDetail.DataEntity.InfoEntity infoEntity) {
        // Adds one key/value row per item, in list order. Keys and values are turned into text
        // with toString, so a null key or value throws.
        complain.removeAllViews();
        for (int i = 0; i < infoEntity.getItems().size(); i++) {
            MyOrderDetailPayTimeItem payTimeItem = new MyOrderDetailPayTimeItem(this);
            payTimeItem.setKeyText(infoEntity.getItems().get(i).getKey().toString());
            payTimeItem.setValueText(infoEntity.getItems().get(i).getValue().toString());
            LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            complain.addView(payTimeItem, pm);
        }

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) complain.getLayoutParams();

    }

    // 支付时间的数据初始化
    private void initPayTimeData(MyOrderDetail.DataEntity.InfoEntity payTimeDataList) {
        // Uses the same row widget and rules as the complaint rows, one row per item.
        payTimeParent.removeAllViews();
        for (int i = 0; i < payTimeDataList.getItems().size(); i++) {
            MyOrderDetailPayTimeItem payTimeItem = new MyOrderDetailPayTimeItem(this);
            payTimeItem.setKeyText(payTimeDataList.getItems().get(i).getKey().toString());
            payTimeItem.setValueText(payTimeDataList.getItems().get(i).getValue().toString());
            LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            payTimeParent.addView(payTimeItem, pm);
        }
    }

    // 付款详情数据初始化
    private void initPayMoneyData(MyOrderDetail.DataEntity.InfoEntity payMoneyDataList) {
        // The service title comes from this first info entry's title, not from the order passed
        // in.
        payMoneyParent.removeAllViews();
        serviceTitle.setText(payMoneyDataList.getTitle().toString());
        for (int i = 0; i < payMoneyDataList.getItems().size(); i++) {
            // Money rows use MyOrderDetailPayMoneyItem, and the other sections use
            // MyOrderDetailPayTimeItem.
            MyOrderDetailPayMoneyItem payItem = new MyOrderDetailPayMoneyItem(this);
            payItem.setKeyText(payMoneyDataList.getItems().get(i).getKey().toString());
            payItem.setValueText(payMoneyDataList.getItems().get(i).getValue().toString());
            LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            payMoneyParent.addView(payItem, pm);
        }

    }


    /**
     * 0 shows the entry form and hides the done layout. 1 does the reverse. Any other value leaves
     * both as they were.
     */
    private void isComment(int state) {
        if (state == 0) {  //评论
            showComment(true, false);
        } else if (state == 1) {
            showComment(false, true);
        }
    }

    /**
     * Switches to the done layout and fills in the text and score from the event, with no new
     * request.
     */
    public void onEventMainThread(MyOrderCommentEvent event) {
        showComment(false, true);
        commentDetail.setText(event.getComment());
        commentLevel.setRating(event.getScore());
    }

    /**
     * The int status is turned back into a string, so 2 becomes "2" and matches the equals checks
     * in initBaseInfo. That call also issues a new detail request.
     */
    public void onEventMainThread(MyOrderSubmitEvent event) {
        order.setService_status("" + event.getServiceStatus());
        order.setService_status_title(event.getServiceTitle());
        initBaseInfo();
    }

    // 初始化评价数据
    private void initCommentData(MyOrderDetail.DataEntity.CommentsEntity comments) {

        // Fills the data only when the done layout is already showing, as it is after
        // comment_status 1. The score is cast to int first, so 4.5 becomes 4 before setRating.
        if (commentDoneLayout.getVisibility() == View.VISIBLE) { // 可见才进行数据的初始化,切记
            showComment(false, true);
            commentDetail.setText(comments.getItems().getComment());
            commentLevel.setRating((int) comments.getItems().getScore());
        }
    }

    // 是否显示评论框
    private void showComment(boolean comment, boolean commentDone) {
        // The two flags are applied separately. Both callers pass opposite values, so exactly one
        // of the two layouts is visible after each call.
        if (commentDone) { //评论完成，布局显示
            commentDoneLayout.setVisibility(View.VISIBLE);
        } else {
            commentDoneLayout.setVisibility(View.GONE);
        }
        if (comment) { // 评论显示
            commentLayout.setVisibility(View.VISIBLE);
        } else {
            commentLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Pairs with the register call in init. After this, submit and comment events no longer reach
     * this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
