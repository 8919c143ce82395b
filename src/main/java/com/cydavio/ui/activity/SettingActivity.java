/*
 * Settings screen that shows the installed version name, opens the service agreement, and logs
 * out. It calls bindXMPPService in init and unbindXMPPService in onDestroy, around the lifetime in
 * which logout's callback uses mXxService. Logout sends the token from getToken to the server.
 * Only on success does it clear the login flag, go to GuideActivity, log out of XMPP and close
 * this screen.
 */
package com.cydavio.ui.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydavio.R;
import com.cydavio.base.BaseActivity;
import com.cydavio.base.BaseApplication;
import com.cydavio.bean.BaseInfo;
import com.cydavio.protocol.LogoutProtocol;
import com.cydavio.smack.service.IConnectionStatusCallback;
import com.cydavio.utils.HttpHelper;
import com.cydavio.utils.UIUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class SettingActivity extends BaseActivity implements
		IConnectionStatusCallback {

	@ViewInject(R.id.myorder_activity_title_menu_text)
	private TextView menu;
	@ViewInject(R.id.myorder_activity_title_image_back)
	private ImageView back;
	@ViewInject(R.id.setting_activity_version)
	private TextView version;
	@ViewInject(R.id.setting_activity_logout)
	private TextView logout;
	@ViewInject(R.id.setting_activity_service_protocol)
	private TextView serviceProtocol;

	@Override
	public void init() {
		menu.setText("设置");
		menu.setCompoundDrawables(null, null, null, null);
		try {
			// versionName comes from this app's own package info; if the lookup throws, the
			// exception is only printed and the text stays as laid out.
			version.setText("版本 "
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		bindXMPPService();

	}
    @Override
	public void initListener() {
		
		
	}

    @Override
	public void setContentView() {
		setContentView(R.layout.activity_setting);
		
	}
	
	@OnClick(R.id.myorder_activity_title_image_back)
	private void back(View v) {
		finish();
	}
	/**
	 * The annotation sits above the Javadoc but still applies to the method, and the click
	 * delegates to logout(String).
	 */
	@OnClick(R.id.setting_activity_logout)
	/**
	 * 退出
	 * 
	 * @param view
	 */
	private void logout(View view) {
		logout(getToken());
	}
	
	@OnClick(R.id.setting_activity_service_protocol)
	private void showServiceProtocol(View view) {
		Intent intent = new Intent(SettingActivity.this, ServiceProtocolActivity.class);
		// serviceType 3 makes ServiceProtocolActivity use the service-agreement title.
		intent.putExtra("serviceType", 3);
		intent.putExtra("url", "http://app.clinic.example/protocol/patservice.html");
		startActivity(intent);
	}
	
	/**
	 * Connection status changes are ignored on this screen.
	 */
	@Override
	public void connectionStatusChanged(int connectedState, String reason) {
		
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindXMPPService();	
	}
	/**
	 * 退出
	 * 
	 * @param token
	 */
	public void logout(String token) {

		LogoutProtocol logoutProtocol = new LogoutProtocol(token, new HttpHelper.IHttpCallBack<BaseInfo>() {
			@Override
			public void getResult(BaseInfo baseInfo) {
				//成功 退出xmpp
				BaseApplication.patientInfoManager.putBoolean("login", false);
				Intent intent = new Intent(SettingActivity.this, GuideActivity.class);
				// With FLAG_ACTIVITY_CLEAR_TOP, any activities above an existing GuideActivity in
				// the task are cleared.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				mXxService.logout();
				finish();
			}

			@Override
			public void requestFailed(String exceptionMsg) {
				// On failure the login flag and the XMPP session are left unchanged.
				UIUtils.showToast(exceptionMsg);
			}
		});
		logoutProtocol.loadNet();
	}
	


}
