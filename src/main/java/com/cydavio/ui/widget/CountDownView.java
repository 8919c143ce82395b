/*
 * Shows a remaining duration as two-digit days, hours, minutes and seconds. setTime stores the
 * milliseconds and arms the view. The caller must then run or post it once, and each run redraws
 * and reposts itself a second later until the time drops below zero.
 */
package com.cydavio.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydavio.R;
import com.cydavio.utils.LogUtils;

/**
 * 用于显示天、时、分、秒
 * 
 */
public class CountDownView extends LinearLayout implements Runnable {
	private long date;
	private int count = 0;
	private boolean running = false;
	private TextView tv_day_tensdigit;
	private TextView tv_day_onesdigit;
	private TextView tv_hours_tensdigit;
	private TextView tv_hours_onesdigit;
	private TextView tv_minutes_tensdigit;
	private TextView tv_minutes_onesdigit;
	private TextView tv_second_tensdigit;
	private TextView tv_second_onesdigit;
	/**
	 * Inflating with a null root and then adding the view to this layout means the inflated
	 * layout's own root layout_ attributes are not applied.
	 */
	private LinearLayout mContainer = this;

	public CountDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContainer.removeAllViews();
		LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.countdown, null);
		tv_day_tensdigit = (TextView) view.findViewById(R.id.tv_day_tensdigit);
		tv_day_onesdigit = (TextView) view.findViewById(R.id.tv_day_onesdigit);
		tv_hours_tensdigit = (TextView) view.findViewById(R.id.tv_hours_tensdigit);
		tv_hours_onesdigit = (TextView) view.findViewById(R.id.tv_hours_onesdigit);
		tv_minutes_tensdigit = (TextView) view.findViewById(R.id.tv_minutes_tensdigit);
		tv_minutes_onesdigit = (TextView) view.findViewById(R.id.tv_minutes_onesdigit);
		tv_second_tensdigit = (TextView) view.findViewById(R.id.tv_second_tensdigit);
		tv_second_onesdigit = (TextView) view.findViewById(R.id.tv_second_onesdigit);
		mContainer.addView(view);
	}

	/**
	 * setTime only stores the value and does not start ticking; nothing happens until run is
	 * invoked.
	 */
	public void setTime(long date) {
		this.date = date;
		running = true;
	}

	@Override
	public void run() {
		// date is in milliseconds. Example: 90061000 gives day 1, hour 1, minute 1, second 1,
		// because 86400000 + 3600000 + 60000 + 1000 = 90061000.
		if (running&&date>=0) {
				int day=(int) (date/(24*60*60*1000));
	            int hour=(int) ((date-(date/(86400000))*1000*3600*24)/(1000)/3600);
	            int minute=(int) (date/(60*1000)-hour*60-day*24*60);
	            int second=(int) (date/1000-((minute*60)+(hour*3600)+(day*24*3600)));
	            LogUtils.e("时间===day===="+day+"-----hour==="+hour+"----minute==="+minute+"----second===="+second);
	            tv_second_tensdigit.setText(""+second/10);
				tv_second_onesdigit.setText(""+second%10);
				// Minutes are redrawn only on the first tick or when seconds reach 59. Seconds
				// wrap to 59 exactly when the minute has just dropped. Hours follow at minute 59,
				// and days at hour 23.
				if (count == 0 || (second / 10 == 5 && second % 10 == 9)) {
					tv_minutes_tensdigit.setText(""+ minute / 10);
					tv_minutes_onesdigit.setText(""+ minute % 10);
				}
				if (count == 0 || (minute / 10 == 5 && minute % 10 == 9)) {
					tv_hours_tensdigit.setText(""+ hour / 10);
					tv_hours_onesdigit.setText(""+ hour % 10);
				}
				if (count == 0 || (hour / 10 == 2 && hour % 10 == 3)) {
					tv_day_tensdigit.setText(""+ day / 10);
					tv_day_onesdigit.setText(""+ day % 10);
				}
				count++;
				date=date-1000;
				LogUtils.e("当前的时间+" + date);
				// Each tick subtracts 1000 and reposts itself. After 0 is shown, date becomes
				// -1000 and the next run stops the loop.
				this.postDelayed(this, 1000);
		}
	}
}
