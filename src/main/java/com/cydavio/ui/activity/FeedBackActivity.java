/*
 * Serves two modes chosen by the "type" extra. "complain" files a complaint against an order
 * passed in the intent, and "feedback" sends general feedback. init sets the title and hint and
 * opens the keyboard on the content field. The title-bar send button routes the trimmed text to
 * the matching protocol. A successful complaint marks the order as under complaint, posts a
 * MyOrderSubmitEvent on EventBus, and closes. Successful feedback shows a toast, starts
 * MainActivity1 and closes.
 */
package com.cydavio.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydavio.R;
import com.cydavio.base.BaseActivity;
import com.cydavio.bean.BaseInfo;
import com.cydavio.bean.MyOrderList;
import com.cydavio.event.MyOrderSubmitEvent;
import com.cydavio.protocol.ComplainOrderProtocol;
import com.cydavio.protocol.FeedbackProtocol;
import com.cydavio.utils.HttpHelper;
import com.cydavio.utils.LogUtils;
import com.cydavio.utils.UIUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

public class FeedBackActivity extends BaseActivity {

	@ViewInject(R.id.myorder_activity_title_image_back)
	private ImageView back;
	@ViewInject(R.id.myorder_activity_title_menu_text)
	private TextView menu;
	@ViewInject(R.id.myorder_activity_title_send)
	private TextView submit;
	@ViewInject(R.id.feedback_activity_content)
	private EditText content;

	/**
	 * Holds "complain" or "feedback". Any other value leaves the title and hint unset, and submit
	 * sends nothing.
	 */
	private String type;
	/**
	 * order, orderId and position are set only in complain mode, in init.
	 */
	private MyOrderList.DataEntity order;
	private String orderId;
	private int position;

	@Override
	public void init() {
		type = getIntent().getStringExtra("type");
		if ("complain".equals(type)) {
			menu.setText("申诉");
			content.setHint("请把您的问题告诉我们(100字以内)");
			order = (MyOrderList.DataEntity) getIntent().getSerializableExtra("order");
			// Defaults to 0 when absent. It is sent back in the event so the receiver can find the
			// changed row.
			position = getIntent().getIntExtra("position", 0);
			orderId = order.getOrder_id();
		} else if ("feedback".equals(type)) {
			menu.setText("反馈");
			content.setHint("说出你的建议、需求或者发现");
		}
		// The send button is made visible in both modes.
		submit.setVisibility(View.VISIBLE);
		menu.setCompoundDrawables(null, null, null, null);

		showSoft(content);
		UIUtils.findFocus(content);
	}

	@Override
	public void initListener() {

	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_feedback);
	}

	@OnClick(R.id.myorder_activity_title_image_back)
	private void back(View v) {
		finish();
	}

	@OnClick(R.id.myorder_activity_title_send)
	private void submit(View v) {
		// Leading and trailing spaces are dropped before sending. For example, "  ok " is sent as
		// "ok".
		String content = this.content.getText().toString().trim();
		if ("complain".equals(type)) {
			submitComplain(getToken(), orderId, content);
		} else if ("feedback".equals(type)) {
			submitData(getToken(), content);
		}
	}

	private void submitComplain(String token, String order_id, String content) {
		// order_id must be a decimal integer string, because Integer.parseInt throws
		// NumberFormatException otherwise.
		ComplainOrderProtocol protocol = new ComplainOrderProtocol(token, Integer.parseInt(order_id), content, new HttpHelper.IHttpCallBack<BaseInfo>() {
			@Override
			public void getResult(BaseInfo info) {
				// The order's status is set to "4" with its title before the event is built. The
				// event then carries status 4 (parsed back from that string), the title, the
				// complaint flag and the list position.
				order.setService_status("4");
				order.setService_status_title("申诉中");

				MyOrderSubmitEvent event = new MyOrderSubmitEvent();
				event.setPosition(position);
				event.setIsComplain(true);
				event.setServiceStatus(Integer.parseInt(order.getService_status()));
				event.setServiceTitle(order.getService_status_title());
				EventBus.getDefault().post(event);

				LogUtils.i("订单申诉已经提交");
				finish();
				hintSoft(FeedBackActivity.this.content);
			}

			@Override
			public void requestFailed(String error) {
				LogUtils.e(error.toString());
				UIUtils.showToast(error);
			}
		});
		protocol.loadNet();
	}

	private void submitData(String token, String content) {
		FeedbackProtocol protocol = new FeedbackProtocol(token, content, new HttpHelper.IHttpCallBack<BaseInfo>() {
			@Override
			public void getResult(BaseInfo info) {
				UIUtils.showToast("反馈已经提交");
				// MainActivity1 is started with a plain intent, with no flags, before this screen
				// closes.
				startActivity(new Intent(FeedBackActivity.this, MainActivity1.class));
				finish();
				hintSoft(FeedBackActivity.this.content);
			}

			@Override
			public void requestFailed(String error) {
				UIUtils.showToast(error);
			}
		});
		protocol.loadNet();
	}
}
