/*
 * A compound row for order details that pairs a label with a time, inflated from its own layout
 * into this LinearLayout. Its setters and getters go directly to the two TextViews.
 */
package com.cydavio.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydavio.R;

/**
 * 订单详情时间条目
 * 
 */
public class MyOrderDetailPayTimeItem extends LinearLayout {
	private Context context;
	private TextView key;
	private TextView value;

	public MyOrderDetailPayTimeItem(Context context) {
		this(context, null);
	}

	public MyOrderDetailPayTimeItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Both shorter constructors chain here, so the views are always bound before any setter can be
	 * called.
	 */
	public MyOrderDetailPayTimeItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	private void initView() {
		View view = View.inflate(context, R.layout.myorder_detail_pay_time_item, this);
		key = (TextView) view.findViewById(R.id.myorder_detail_time_key);
		value = (TextView) view.findViewById(R.id.myorder_detail_time_value);
	}

	/**
	 * 设置key内容
	 * 
	 * @param key
	 */
	public void setKeyText(String key) {
		this.key.setText(key);
	}

	/**
	 * 设置时间
	 * 
	 * @param value
	 */
	public void setValueText(String value) {
		this.value.setText(value);
	}

	/**
	 * 获取key内容
	 */
	public String getKeyText() {
		// The getters return the text trimmed, so surrounding whitespace set through the setter is
		// not returned.
		return key.getText().toString().trim();
	}

	/**
	 * 获取时间
	 */
	public String getValueText() {
		return value.getText().toString().trim();
	}
}
