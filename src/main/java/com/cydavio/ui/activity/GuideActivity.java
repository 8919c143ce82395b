/*
 * Onboarding pager that shows three pages of image, title and description, with one indicator dot
 * per page. A separate selected dot slides across the dots as the user swipes. Once the dot row
 * has been laid out, the spacing between the first two dots is measured, and onPageScrolled turns
 * page position and offset into a left margin from that spacing. The back key is swallowed, so the
 * screen is left only through the login or register buttons.
 */
package com.cydavio.ui.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydavio.R;
import com.cydavio.adapter.ReportFragmentViewpagerAdapter;
import com.cydavio.base.BaseActivity;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

/**
 * 新手引导
 */
public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener {


    /**
     * The three arrays are read with the same index in the page loop, so they must stay the same
     * length. The loop length comes from imageIds.
     */
    private Integer[] imageIds = {R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3};
    private String titles[] = {"一键求助", "定制服务", "医帮到底"};
    private String des[] = {"轻轻一按,马上获得医生帮助", "预约加号,私人顾问,上门服务", "您的健康是我们的目标"};
    private ArrayList<View> views;
    @ViewInject(R.id.guide_activity_viewpager)
    private ViewPager viewPager;
    @ViewInject(R.id.guide_activity_point_group)
    private LinearLayout defaultPointGroup;
    @ViewInject(R.id.guide_activity_point_selected)
    private ImageView selectedPoint;
    /**
     * Distance in pixels between the left edges of adjacent dots. It is 0 until the first layout
     * pass sets it, so the selected dot does not move before then.
     */
    private int mPointWidth;
    @ViewInject(R.id.guide_activity_btn_regist)
    private Button regist;
    @ViewInject(R.id.guide_activity_btn_login)
    private Button login;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_guide);
    }

    @Override
    public void init() {
        initViewPagerData();
    }

    @Override
    public void initListener() {

    }


    @OnClick(R.id.guide_activity_btn_login)
    private void login(View view){
        startActivity(new Intent(this, LoginActivity.class));
    }

    @OnClick(R.id.guide_activity_btn_regist)
    private void regist(View view){
        startActivity(new Intent(this, RegistActivity.class));
    }




    private void initViewPagerData() {
        // Clears existing dots so running this again does not add a second set.
        defaultPointGroup.removeAllViews();
        views = new ArrayList<>();
        for (int i = 0; i < imageIds.length; i++) {
            //添加view
            View itemView = View.inflate(this, R.layout.guide_activity_viewpager_item, null);
            ImageView imageView = (ImageView) itemView.findViewById(R.id.guide_viewpager_item_image);
            TextView title = (TextView) itemView.findViewById(R.id.guide_viewpager_item_title);
            TextView desView = (TextView) itemView.findViewById(R.id.guide_viewpager_item_des);
            imageView.setImageResource(imageIds[i]);
            title.setText(titles[i]);
            desView.setText(des[i]);
            views.add(itemView);
            //添加point
            ImageView pointView = new ImageView(this);
            pointView.setImageResource(R.drawable.guide_point_default);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
            );
            // Every dot after the first gets a 10 px gap; the first one sits flush at the start.
            if (i != 0) {
                layoutParams.leftMargin = 10;
            }
            pointView.setLayoutParams(layoutParams);
            defaultPointGroup.addView(pointView);
        }
        viewPager.setAdapter(new ReportFragmentViewpagerAdapter(views));
        // This activity itself receives the scroll callbacks that move the selected dot.
        viewPager.addOnPageChangeListener(this);
        defaultPointGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on first layout so the spacing is measured once.
                // Reading getChildAt(1) needs at least two dots.
                selectedPoint.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                //移除监听之后,在重新获取宽高
                mPointWidth = defaultPointGroup.getChildAt(1).getLeft() - defaultPointGroup.getChildAt(0).getLeft();
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // For example, with 30 px spacing, halfway from page 1 to page 2 gives 30 * 1.5 = 45 px of
        // left margin.
        int leftMargin = (int) (mPointWidth * (position + positionOffset));
        // The cast requires selectedPoint's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) selectedPoint.getLayoutParams();
        layoutParams.leftMargin = leftMargin;
        selectedPoint.setLayoutParams(layoutParams);
    }


    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes back, so it never reaches the default handling that would close
        // the screen.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            return true;   //已处理
        } else {
            return super.onKeyDown(keyCode, event);   //按键事件交予系统处理
        }

    }
}
