/*
 * Loads one order by service_sn, shows its doctor and service details, and pays it through Alipay.
 * mHandler handles three message types. "what" 1 fills the views once order details arrive, 2
 * reads msg.obj as a pay-result string, and 3 shows msg.obj in a toast. Alipay is built with
 * mHandler. A "9000" status posts a MyOrderpayEvent carrying position through EventBus and closes
 * the screen.
 */
package com.cydavio.ui.activity;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cydavio.R;
import com.cydavio.base.BaseActivity;
import com.cydavio.bean.PushOrderInfo;
import com.cydavio.event.MyOrderpayEvent;
import com.cydavio.protocol.OrderDetailProtocol;
import com.cydavio.utils.Alipay;
import com.cydavio.utils.HttpHelper;
import com.cydavio.utils.LogUtils;
import com.cydavio.utils.PayResult;
import com.cydavio.utils.UIUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

/**
 * 支付界面
 * 
 */
public class PaymentActivity extends BaseActivity {

	// 医生信息
	@ViewInject(R.id.payment_doctor_header_image)
	private SimpleDraweeView docHeadView;
	@ViewInject(R.id.payment_doctor_name_text)
	private TextView docNameView;
	@ViewInject(R.id.payment_doctor_pristion_text)
	private TextView docProstionView;
	@ViewInject(R.id.payment_doctor_dark_ratingbar)
	private RatingBar docDarkRatingBar;
	@ViewInject(R.id.payment_doctor_from_hosptial_text)
	private TextView docFromHospitalView;
	// 服务信息
	@ViewInject(R.id.payment_server_type_text)
	private TextView serverTypeNameView;
	@ViewInject(R.id.payment_server_money_text)
	private TextView serverMoneyView;
	// 按钮
	@ViewInject(R.id.payment_cancle_pay_button)
	private ImageView canclePayButton;
	@ViewInject(R.id.payment_pay_button)
	private TextView payButton;

	private PushOrderInfo pushOrderInfo;

	private String service_sn;// 服务id

	private Alipay alipay;

	private int position;// 支付后订单在集合中的位置

	private boolean isExpired;// 订单是否已过期

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_payment_layout);
	}

	@Override
	public void init() {
		// service_sn may be null if the extra is absent, and position defaults to 0.
		service_sn = getIntent().getStringExtra("service_sn");
		LogUtils.e("我是service_sn============="+service_sn);
		position = getIntent().getIntExtra("position", 0);
		isExpired = getIntent().getBooleanExtra("isExpired", false);// 默认没有过期

		// The what 1 branch later replaces this state with one based on count_down, so isExpired
		// only governs the button until details load.
		payButton.setEnabled(!isExpired);

		// 订单详情
		getOrderDetail(service_sn);

		// mHandler is a field initializer, so it already exists when Alipay receives it here.
		alipay = new Alipay(mHandler, this);

	}

	@Override
	public void initListener() {

	}

	/**
	 * 订单详情接口
	 * 
	 * @param service_sn
	 */
	private void getOrderDetail(String service_sn) {

		OrderDetailProtocol orderDetailProtocol = new OrderDetailProtocol(
				getToken(), service_sn, new HttpHelper.IHttpCallBack<PushOrderInfo>() {

					@Override
					public void getResult(PushOrderInfo info) {
						// A null result is ignored and pushOrderInfo stays null, which makes pay
						// do nothing.
						if (info != null) {
							pushOrderInfo = info;
							// The view updates go through mHandler, which is bound to the thread
							// that created the activity.
							mHandler.sendEmptyMessage(1);
						}
					}

					@Override
					public void requestFailed(String msg) {
						// Failure is only logged, so the detail views stay empty and pay stays
						// inert.
						LogUtils.e(msg);
					}
				});

		orderDetailProtocol.loadNet();

	}

	@OnClick(R.id.payment_pay_button)
	private void pay(View v) {
		// Tapping pay before details arrive does nothing.
		if (pushOrderInfo != null) {
			alipay.pay(pushOrderInfo);
		}

	}

	@OnClick(R.id.payment_cancle_pay_button)
	private void canclePay(View v) {

		finish();
	}

	/**
	 * 支付handler
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// 医生信息
				docHeadView.setImageURI(Uri.parse(pushOrderInfo.getData()
						.getUser_photo_url()));
				docNameView.setText(pushOrderInfo.getData().getRealname());
				docProstionView.setText(pushOrderInfo.getData()
						.getJob_title_name());
				// The star level is turned into text and then parsed, for example 4 gives "4" and
				// 4.0f. A value that is not numeric throws NumberFormatException.
				docDarkRatingBar.setRating(Float.parseFloat(""
						+ pushOrderInfo.getData().getStar_level()));
				docFromHospitalView.setText(pushOrderInfo.getData()
						.getHospital_name());

				// 服务信息
				serverTypeNameView.setText(pushOrderInfo.getData()
						.getGoods_name());
				serverMoneyView.setText("￥"
						+ pushOrderInfo.getData().getOrder_amount());

				// 支付按钮是否可以点击
				payButton.setEnabled(pushOrderInfo.getData().getCount_down()>0);

				break;
			case 2:

				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				String resultInfo = payResult.getResult();

				String resultStatus = payResult.getResultStatus();

				LogUtils.e("resultInfo -------  " + resultInfo);
				LogUtils.e("resultStatus -------  " + resultStatus);

				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					UIUtils.showToast("支付成功");

					// 发送支付完成事件
					MyOrderpayEvent event = new MyOrderpayEvent();
					// position tells subscribers which order in their collection was paid.
					event.setPosition(position);
					event.setPaySuccess(true);
					EventBus.getDefault().post(event);

					finish();

				} else {
					// "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {

						Toast.makeText(PaymentActivity.this, "支付结果确认中",
								Toast.LENGTH_SHORT).show();

					}
				}
				// A status other than "9000" or "8000" ends with no message and leaves the screen
				// open.
				break;
			case 3: {
				// msg.obj is joined to the text through string concatenation, so a null object
				// shows as "null".
				Toast.makeText(PaymentActivity.this, "检查结果为：" + msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		}
	};
}
