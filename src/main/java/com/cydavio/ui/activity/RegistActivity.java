/*
 * Registers a patient by phone number and then logs them in. The verify button checks the number,
 * starts a 60-second countdown that locks the button, and requests a code. The register button
 * copies the phone, password and code into shared fields, and checkInfo validates them before
 * calling regist. On success, regist reads the stored push token and logs in with the same
 * credentials through loadNet. saveBaseInfo then stores a PatientInfo built from the login data,
 * posts it on EventBus, and opens MainActivity1. The agreement TextView's selected state gates
 * checkInfo, and init sets it.
 */
package com.cydavio.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydavio.R;
import com.cydavio.base.BaseActivity;
import com.cydavio.base.BaseApplication;
import com.cydavio.bean.BaseInfo;
import com.cydavio.bean.Login;
import com.cydavio.bean.PatientInfo;
import com.cydavio.protocol.LoginProtocol;
import com.cydavio.protocol.RegistProtocol;
import com.cydavio.protocol.VerifyCodeProtocol;
import com.cydavio.utils.HttpHelper.IHttpCallBack;
import com.cydavio.utils.LogUtils;
import com.cydavio.utils.StringUtils;
import com.cydavio.utils.UIUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

public class RegistActivity extends BaseActivity {
	
	@ViewInject(R.id.regist_activity_iv_cancel)
	private ImageView registActivityImageCancel;
	@ViewInject(R.id.regist_activity_input_phone_num)
	private EditText registActivityInputPhoneNum;
	@ViewInject(R.id.regist_activity_input_pwd)
	private EditText registActivityInputPwd;
	@ViewInject(R.id.regist_activity_input_verify)
	private EditText registActivityInputVirify;
	@ViewInject(R.id.regist_activity_btn_verify)
	private Button registActivityBtnGetVirify;
	@ViewInject(R.id.regist_activity_btn_regist)
	private Button registActivityBtnRegist;
	@ViewInject(R.id.regist_activity_tv_protocol)
	private TextView registActivityTvProtocol;
	private String userName;//用户名
	private String pwd;//密码
	private String verifyCode;//验证码
	private MyCountDownTimer timer;//倒计时

	@Override
	public void init() {
		// The selected state serves as the agreement flag that checkInfo tests; without it,
		// register clicks do nothing.
		registActivityTvProtocol.setSelected(true);

		SpannableString spannableString = new SpannableString(
				"同意彩带注册协议");
		// Tapping the linked part opens ServiceProtocolActivity; serviceType 2 makes that screen
		// use the registration-agreement title.
		spannableString.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				// 点击动作 跳转到服务协议
				Intent intent = new Intent(RegistActivity.this,
						ServiceProtocolActivity.class);
				intent.putExtra("serviceType", 2);
				intent.putExtra("url", "http://app.clinic.example/protocol/patregister.html");
				startActivity(intent);
			}
		}, 2, registActivityTvProtocol.getText().toString().trim().length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// This uses the same range as the clickable span, so only the linked part turns white and
		// the first two characters keep the default colour.
		spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 2,
				registActivityTvProtocol.getText().toString().trim().length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		registActivityTvProtocol.setText(spannableString);
		// ClickableSpan only receives taps when the TextView has LinkMovementMethod set.
		registActivityTvProtocol.setMovementMethod(LinkMovementMethod
				.getInstance());

	}

	@Override
	public void initListener() {
		//限制输入类型，仅可以输入数字和小数点
		registActivityInputPhoneNum.setKeyListener(new DigitsKeyListener(false,true));
		
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_regist);
	}
	
	/**
	 * Trimmed values overwrite the shared fields on every click, and checkInfo alone decides
	 * whether a request is sent.
	 */
	@OnClick(R.id.regist_activity_btn_regist)
	private void regist(View v) {
		//点击 注册按钮后
		userName = registActivityInputPhoneNum.getText().toString().trim();
		pwd = registActivityInputPwd.getText().toString().trim();
		verifyCode = registActivityInputVirify.getText().toString().trim();
		checkInfo(userName, pwd,verifyCode);
		
	}
	
	@OnClick(R.id.regist_activity_tv_protocol)
	private void protocol(View v) {
		
		
	}
	
	
	
	//请求注册，成功后自动登录
	private void regist(final String userName,final String pwd,String verifyCode) {
		// The success callback reuses the final userName and pwd to log in straight away, while a
		// failure only shows the server message and leaves the form filled in.
		RegistProtocol registProtocol = new RegistProtocol(userName, pwd, null, null, 1,verifyCode, new IHttpCallBack() {

			@Override
			public void getResult(Object object) {
				//注册成功
				UIUtils.showToast("注册成功");
				String source_token = BaseApplication.pushTokenSpManager.getString("token");
				LogUtils.w("信鸽的token======" + source_token);
				loadNet(userName, pwd,source_token);
			}
			@Override
			public void requestFailed(String exceptionMsg) {
				UIUtils.showToast(exceptionMsg);
			}
		});
		
		registProtocol.loadNet();
	}
	
	/**
	 * 获取验证码
	 * 
	 * @param v
	 */
	@OnClick(R.id.regist_activity_btn_verify)
	private void getVerify(View v) {
		LogUtils.w("点击了发送验证码");
		userName = registActivityInputPhoneNum.getText().toString().trim();
		// An empty or malformed number returns here, before the countdown starts, so the button is
		// not locked.
		if (TextUtils.isEmpty(userName) || !(StringUtils.isCurrentPhone(userName))) {
			UIUtils.showToast("无效的手机号码");
			return;
		}
		
		// 开始倒计时
		timer = new MyCountDownTimer(60000, 1000);
		timer.start();
		// 发送验证码
		sendVerifyCode();

	}
	/**
	 * 发送验证码
	 */
	private void sendVerifyCode() {
		VerifyCodeProtocol verifyCodeProtocol = new VerifyCodeProtocol(
				userName, 1, new IHttpCallBack<BaseInfo>() {

				
					@Override
					public void getResult(BaseInfo baseInfo) {
						UIUtils.showToast("验证码已发送");
						// The button stays locked while the countdown is running; onFinish releases it.
						registActivityBtnGetVirify.setEnabled(!registActivityBtnGetVirify.isSelected());
					}

					@Override
					public void requestFailed(String exceptionMsg) {
						UIUtils.showToast(exceptionMsg);
						// The countdown keeps running after a failure, so the next onTick disables
						// the button again until onFinish.
						registActivityBtnGetVirify.setEnabled(true);
					}
				});
		verifyCodeProtocol.loadNet();
	}
	
	/**
	 * The button's selected state marks a running countdown; sendVerifyCode's success callback
	 * reads it.
	 */
	class MyCountDownTimer extends CountDownTimer {

		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {

			registActivityBtnGetVirify.setSelected(false);
			registActivityBtnGetVirify.setEnabled(true);
			registActivityBtnGetVirify.setText("重新发送");
		}

		@Override
		public void onTick(long millisUntilFinished) {

			registActivityBtnGetVirify.setSelected(true);
			registActivityBtnGetVirify.setEnabled(false);
			// Integer division truncates, so for example 59400 ms left shows as 59.
			registActivityBtnGetVirify.setText(millisUntilFinished / 1000 + "s后获取");
		}

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer is null until the verify button has passed validation once.
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * 取消登录/注册操作、返回上一个界面
	 * 
	 * @param v
	 */
	@OnClick(R.id.regist_activity_iv_cancel)
	private void close(View v) {
		finish();
	}

	/**
	 * 检测合法性
	 * 
	 * @param userName
	 * @param pwd
	 * @param verifyCode
	 */
	private void checkInfo(String userName, String pwd,String verifyCode) {
		// When the agreement flag is not selected, the method returns without any message.
		if (registActivityTvProtocol.isSelected()) {
			if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(pwd)
					&& !TextUtils.isEmpty(verifyCode)) {
				// The phone is checked before the password, so only the first invalid field gets a
				// toast and focus.
				if (!(StringUtils.isCurrentPhone(userName))) {
					UIUtils.showToast("请输入正确的手机号");
					UIUtils.findFocus(registActivityInputPhoneNum);
				} else if (!(StringUtils.isCurrentPwd(pwd))) {
					UIUtils.showToast("密码格式不正确");
					UIUtils.findFocus(registActivityInputPwd);
				} else {
					regist(userName, pwd,verifyCode);
				}
				
			} else if (TextUtils.isEmpty(userName)) {
				UIUtils.showToast("请输入您的手机号");
			} else if(TextUtils.isEmpty(pwd)){
				UIUtils.showToast("请输入您的密码");
			}else if (TextUtils.isEmpty(verifyCode)) {
				UIUtils.showToast("验证码不能为空");
			} 
		}
	
	}
	@OnClick(R.id.regist_activity_tv_protocol)
	private void checkProtocol(View v) {

	}
	
	//登陆
		private void loadNet(final String phoneNum, String pwd,String source_token) {
					LoginProtocol loginProtocol = new LoginProtocol(phoneNum, pwd, null, null,source_token, null,new IHttpCallBack<Login>() {

						@Override
						public void getResult(Login login) {
							//登陆成功
							login.getData().setNickname(UIUtils.getDefaultPhoneNum(phoneNum));
							login.setData(login.getData());
							// The old patientInfo entry is removed and the login flag set before
							// saveBaseInfo writes the new profile.
							BaseApplication.patientInfoManager.remove("patientInfo");
							BaseApplication.patientInfoManager.putBoolean("login", true);
							
							//抽取保存数据的地方
							saveBaseInfo(login,phoneNum);

							Intent intent = new Intent(RegistActivity.this, MainActivity1.class);
							intent.putExtra("phoneNum", phoneNum);
							startActivity(intent);
						}

						@Override
						public void requestFailed(String exceptionMsg) {
							UIUtils.showToast(exceptionMsg);
						}
					});
					loginProtocol.loadNet();
				}
		/**
		 * Copies the login data fields and the phone number into a new PatientInfo. It stores it
		 * under "patientInfo" and posts it on EventBus so subscribers get the new profile.
		 */
		private void saveBaseInfo(Login login,String phoneNumber) {
			PatientInfo info = new PatientInfo();
            info.setAccount_type(login.getData().getAccount_type());
            info.setJid(login.getData().getJid());
            info.setNickname(login.getData().getNickname());
            info.setOpenfire_ip(login.getData().getOpenfire_ip());
            info.setRealname(login.getData().getRealname());
            info.setUid(login.getData().getUid());
            info.setToken(login.getData().getToken());
            info.setBirthday(login.getData().getBirthday());
            info.setBloodtype(login.getData().getBloodtype());
            info.setEmail(login.getData().getEmail());
            info.setGender_id(login.getData().getGender_id());
            info.setRealname(login.getData().getRealname());
            info.setHeight(login.getData().getHeight());
            info.setStature(login.getData().getStature());
            info.setUser_photo_url(login.getData().getUser_photo_url());
            info.setPhoneNum(phoneNumber);
            
            BaseApplication.patientInfoManager.putObject("patientInfo", info);
			EventBus.getDefault().post(info);
		}
	
}
