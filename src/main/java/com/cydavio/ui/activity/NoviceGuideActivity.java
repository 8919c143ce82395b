/*
 * Runs a four-page first-use guide in a pager whose pages are inflated from layout1 to layout4,
 * each with its own next image. Tapping next on a page selects the following page, and the last
 * one records "noviceGuide" as true in patientInfoManager, opens MainActivity1 and finishes.
 * initListener uses next1 to next4, which are only assigned inside init through initViewList, so
 * init has to run first.
 */
package com.cydavio.ui.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.cydavio.R;
import com.cydavio.adapter.NoviceGuideAdapter;
import com.cydavio.base.BaseActivity;
import com.cydavio.base.BaseApplication;
import com.cydavio.ui.widget.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class NoviceGuideActivity extends BaseActivity implements
		View.OnClickListener {

	private NoScrollViewPager pager;
	private NoviceGuideAdapter adapter;
	private List<View> viewList;

	private View view1, view2, view3, view4;
	private ImageView next1, next2, next3, next4;

	@Override
	public void init() {
		pager = (NoScrollViewPager) findViewById(R.id.viewpager);
		// initViewList replaces this list with a new one, and the adapter gets that second list.
		viewList = new ArrayList<>();
		initViewList();
		adapter = new NoviceGuideAdapter(viewList);
		pager.setAdapter(adapter);
	}

	private void initViewList() {
		// from is called through the inflater instance, which gives the same result as
		// LayoutInflater.from(this).
		LayoutInflater lf = getLayoutInflater().from(this);
		// Inflated with a null parent, so each page root's layout params are not applied from a
		// container.
		view1 = lf.inflate(R.layout.layout1, null);
		view2 = lf.inflate(R.layout.layout2, null);
		view3 = lf.inflate(R.layout.layout3, null);
		view4 = lf.inflate(R.layout.layout4, null);

		next1 = (ImageView) view1.findViewById(R.id.next_1);
		next2 = (ImageView) view2.findViewById(R.id.next_2);
		next3 = (ImageView) view3.findViewById(R.id.next_3);
		next4 = (ImageView) view4.findViewById(R.id.next_4);

		viewList = new ArrayList<>();
		viewList.add(view1);
		viewList.add(view2);
		viewList.add(view3);
		viewList.add(view4);

	}

	@Override
	public void initListener() {
		next1.setOnClickListener(this);
		next2.setOnClickListener(this);
		next3.setOnClickListener(this);
		next4.setOnClickListener(this);
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_novice_guide);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Each button moves to the page after its own, for example next_1 on page 0 selects index
		// 1.
		case R.id.next_1:
			pager.setCurrentItem(1);
			break;
		case R.id.next_2:
			pager.setCurrentItem(2);
			break;
		case R.id.next_3:
			pager.setCurrentItem(3);
			break;
		case R.id.next_4:

			// 标记sp
			BaseApplication.patientInfoManager.putBoolean("noviceGuide", true);

			Intent intent = new Intent(this, MainActivity1.class);
			startActivity(intent);
			finish();
			break;
		}
	}
}
