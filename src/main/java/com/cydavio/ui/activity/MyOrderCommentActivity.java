/*
 * Lets the user rate and comment on a doctor for either an order or a case record. The "order" or
 * "caseList" intent extra fills the doctor header, and the intent's action picks the endpoint and
 * the id that is sent. The submit button stays disabled until the rating bar is above zero. On
 * success, the protocol callback posts a MyOrderCommentEvent or MyCaseCommentEvent carrying the
 * row position from the intent, the text and the score. It then closes the screen, so a registered
 * list such as the case list can update that row.
 */
package com.cydavio.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cydavio.R;
import com.cydavio.base.BaseActivity;
import com.cydavio.bean.BaseInfo;
import com.cydavio.bean.MyCaseList;
import com.cydavio.bean.MyOrderList;
import com.cydavio.event.MyCaseCommentEvent;
import com.cydavio.event.MyOrderCommentEvent;
import com.cydavio.protocol.MyOrderCommentProtocol;
import com.cydavio.utils.HttpHelper;
import com.cydavio.utils.UIUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

/**
 * Description：订单/病历夹 评价Activity
 */
public class MyOrderCommentActivity extends BaseActivity {
    /**
     * submit and the success callback only test for MYORDER_ACTION, so any other action, including
     * none, takes the case-record path.
     */
    public static final String MYCASE_ACTION = "mycase_action";
    public static final String MYORDER_ACTION = "myorder_action";

    @ViewInject(R.id.myorder_activity_title_menu_text)
    private TextView menu;

    @ViewInject(R.id.myorder_activity_title_image_back)
    private ImageView back;

    @ViewInject(R.id.myorder_comment_activity_photo)
    private SimpleDraweeView photo;

    @ViewInject(R.id.myorder_comment_activity_doc_name)
    private TextView docName;

    @ViewInject(R.id.myorder_comment_activity_doc_major)
    private TextView docMajor;

    @ViewInject(R.id.myorder_comment_activity_hospital)
    private TextView hospital;

    @ViewInject(R.id.myorder_comment_activity_ratingbar)
    private RatingBar docLevel;

    @ViewInject(R.id.myorder_comment_activity_level)
    private RatingBar commentLevel;

    @ViewInject(R.id.myorder_comment_activity_input)
    private EditText comment;

    @ViewInject(R.id.myorder_comment_activity_btn_submit)
    private Button submit;

    /**
     * Action of the starting intent; it alone, not which extra is present, decides the endpoint
     * and the event type.
     */
    private String action;
    // 订单数据
    private MyOrderList.DataEntity order;

    // 病历夹实体类
    private MyCaseList.DataEntity mycase;


    /**
     * Row position in the calling list, 0 when the extra is absent; it is sent back unchanged in
     * the posted event.
     */
    private int position;
    // 评论输入详细文字
    private String commentDetail;
    // 医生的评分
    private int score;


    @Override
    public void setContentView() {
        setContentView(R.layout.activity_myorder_comment);
    }

    @Override
    public void init() {
        Intent intent = getIntent();
        // Callers put one of these two extras, so the other one is read as null.
        order = (MyOrderList.DataEntity) intent.getSerializableExtra("order");
        mycase = (MyCaseList.DataEntity) intent.getSerializableExtra("caseList");
        position = intent.getIntExtra("position", 0);
        action = intent.getAction();
        initBaseInfo(order, mycase);
    }

    @Override
    public void initListener() {
        // The listener enables submit once any rating above zero is chosen, and disables it again
        // if the rating goes back to zero.
        commentLevel.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // 根据评分的值判断button是否可用
                if (ratingBar.getRating() > 0) {
                    isSubmit(true);
                } else {
                    isSubmit(false);
                }


            }
        });
    }

    /**
     * 初始化基本数据,由于病历夹和订单中该部分数据对应关系不同，需要分别写出
     */
    private void initBaseInfo(MyOrderList.DataEntity order, MyCaseList.DataEntity mycase) {
        // When there is no order, the case record is read without a null check, so a caller must
        // supply one of the two extras; the order's star level is cast to float while the case's
        // is passed as is.
        if (order != null) {
            menu.setText("评价");
            menu.setCompoundDrawables(null, null, null, null);
            photo.setImageURI(UIUtils.getPhotoUri(order.getUser_photo_url()));
            docName.setText(order.getRealname());
            docMajor.setText(order.getJob_title_name());
            hospital.setText(order.getHospital_name());
            docLevel.setRating((float) order.getStar_level());
        } else {
            menu.setText("评价");
            menu.setCompoundDrawables(null, null, null, null);
            photo.setImageURI(UIUtils.getPhotoUri(mycase.getUser_photo_url()));
            docName.setText(mycase.getRealname());
            docMajor.setText(mycase.getJob_title_name());
            hospital.setText(mycase.getHospital_name());
            docLevel.setRating(mycase.getStar_level());
        }
        // Submit starts disabled; only the rating listener can enable it.
        isSubmit(false);
    }

    @OnClick(R.id.myorder_activity_title_image_back)
    private void back(View view) {
        finish();
    }

    /**
     * 提交评价信息
     */
    @OnClick(R.id.myorder_comment_activity_btn_submit)
    private void submit(View view) {
        // 用户评分
        score = (int) commentLevel.getRating();
        // 评论输入的文字
        commentDetail = comment.getText().toString().trim();

        // The float rating is cast to int, so 3.5 stars sends 3; this branch needs a non-null
        // order, the other a non-null mycase, and the trimmed comment text may be empty.
        if (MYORDER_ACTION.equals(action)) {
            // 调用网络请求
            String url = "/mobile/v3.0/patient/ordercomment";
            submitComment(url, action, getToken(), order.getOrder_id(), commentDetail, score);
        } else {
            // 调用网络请求
            String url = "/mobile/v3.0/patient/heahrecom";

            // The case record id goes in the same argument position that the order branch uses for
            // the order id.
            submitComment(url, action, getToken(), mycase.getRecord_id(), commentDetail, score);
        }
    }

    /**
     * 提交用户评价
     */
    private void submitComment(String serverUrl, final String action,
                               String token, String orderId, String comment, final int score) {

        // action and score are final so the callback can read them; position and commentDetail are
        // read from the fields when the reply arrives.
        MyOrderCommentProtocol protocol = new MyOrderCommentProtocol(serverUrl, action, token, orderId, score, comment,
                new HttpHelper.IHttpCallBack<BaseInfo>() {
                    @Override
                    public void getResult(BaseInfo data) {
                        // The event type follows the same action test as submit, so the case list
                        // receives a MyCaseCommentEvent with the position it sent.
                        if (MYORDER_ACTION.equals(action)) {
                            MyOrderCommentEvent event = new MyOrderCommentEvent();
                            event.setPosition(position);
                            event.setComment(commentDetail);
                            event.setScore(score);
                            EventBus.getDefault().post(event);
                        } else {
                            MyCaseCommentEvent event = new MyCaseCommentEvent();
                            event.setPosition(position);
                            event.setComment(commentDetail);
                            event.setScore(score);
                            EventBus.getDefault().post(event);
                        }

                        // The screen closes only on success; on failure it stays open with the
                        // entered rating and text so the user can submit again.
                        finish();
                        UIUtils.showToast("评价成功");
                    }

                    @Override
                    public void requestFailed(String msg) {
                        UIUtils.showToast(msg);
                    }
                });

        protocol.loadNet();
    }

    /**
     * 判断评论button是否可点击
     */
    private void isSubmit(boolean isSubmit) {
        // The selected state is set opposite to enabled, so the disabled button is also selected
        // and the enabled one is not.
        if (isSubmit) {
            submit.setSelected(false);
            submit.setEnabled(true);
        } else {
            submit.setSelected(true);
            submit.setEnabled(false);
        }
    }

}
