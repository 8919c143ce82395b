/*
 * Shows an agreement page in a WebView. Callers pass the "serviceType" extra to choose the title
 * (2 for registration, 3 for service) and the "url" extra to load, and links followed inside the
 * page stay in the same WebView.
 */
package com.cydavio.ui.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydavio.R;
import com.cydavio.base.BaseActivity;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ServiceProtocolActivity extends BaseActivity{
	@ViewInject(R.id.myorder_activity_title_menu_text)
	private TextView menu;
	@ViewInject(R.id.myorder_activity_title_image_back)
	private ImageView back;
	
	@ViewInject(R.id.webview_protocol)
	private WebView webView;
	private String url;
	private int type;
	private String title;

	@Override
	public void init() {
		// If the extra is missing, the type defaults to 2; any value other than 2 or 3 leaves
		// title null.
		type = getIntent().getIntExtra("serviceType", 2);//默认是注册协议
		url = getIntent().getStringExtra("url");
		
		
		if (2 == type) {
			title = "注册协议";
		} else if(3 == type){
			title = "服务协议";
		}
		
		menu.setText(title);
		menu.setCompoundDrawables(null, null, null, null);
		
		webView.setWebViewClient(new MyWebClient());
		// The "url" extra must be supplied; both callers in RegistActivity and SettingActivity
		// pass one.
		webView.loadUrl(url.toString());
		
	}
    @Override
	public void initListener() {
		
		
	}

    @Override
	public void setContentView() {
		setContentView(R.layout.activity_service_protocol);
		
	}
	
	@OnClick(R.id.myorder_activity_title_image_back)
	private void back(View view) {
		finish();
	}
	/**
	 * 在当前WebView内打开链接
	 * 
	 */
	private class MyWebClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			// Loading the link here and returning true keeps navigation inside this screen instead
			// of handing it to another app.
			view.loadUrl(url);
			return true;
		}

		
	}
}
