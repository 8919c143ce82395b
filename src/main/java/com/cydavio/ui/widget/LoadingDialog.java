/*
 * Builds a ProgressDialog that touches outside the dialog cannot dismiss, with a null content view
 * laid out to fill its parent.
 */
package com.cydavio.ui.widget;

import android.content.Context;
import android.widget.LinearLayout;

import com.cydavio.views.ProgressDialog;

public class LoadingDialog {

	/**
	 * 得到自定义的progressDialog
	 */
	public static ProgressDialog createLoadingDialog(Context context, String msg) {
		ProgressDialog loadingDialog = new ProgressDialog(context);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setContentView(null, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));// 创建自定义样式dialog
		return loadingDialog;

	}
}
