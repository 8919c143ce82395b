/*
 * Shows a full-screen, swipeable gallery of the image URIs passed in the launching intent, and
 * closes when any image is tapped. init turns each path into a SimpleDraweeView page, hands the
 * page list to the pager adapter and jumps to the starting index. The page-change listener then
 * keeps the "n/total" label in step with the visible page. photos is read once in init, and
 * showIndicator counts against it.
 */
package com.cydavio.ui.activity;

import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.cydavio.R;
import com.cydavio.adapter.ReportFragmentViewpagerAdapter;
import com.cydavio.base.BaseActivity;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看大图: extras "photos" (ArrayList&lt;String&gt; 图片地址) 与 "current_item" (起始下标); 点击图片关闭.
 */
public class PhotoPagerActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.photo_pager_viewpager)
    private ViewPager viewPager;
    @ViewInject(R.id.photo_pager_indicator)
    private TextView indicator;
    private List<String> photos;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_photo_pager);
    }

    @Override
    public void init() {
        photos = getIntent().getStringArrayListExtra("photos");
        List<View> pages = new ArrayList<>();
        // There is one view per path, so the adapter's page count equals photos.size(); every page
        // uses this activity as its click listener, which finishes it.
        for (String photo : photos) {
            SimpleDraweeView page = new SimpleDraweeView(this);
            // FIT_CENTER keeps the whole image visible at its own aspect ratio, letterboxed inside
            // the page.
            page.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
            page.setImageURI(Uri.parse(photo));
            page.setOnClickListener(this);
            pages.add(page);
        }
        viewPager.setAdapter(new ReportFragmentViewpagerAdapter(pages));
        // A missing extra falls back to the first page.
        int current = getIntent().getIntExtra("current_item", 0);
        viewPager.setCurrentItem(current);
        // The first label is set here directly; later updates come only from onPageSelected.
        showIndicator(current);
    }

    @Override
    public void initListener() {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
    }

    private void showIndicator(int position) {
        // Positions are zero-based, so the label adds one: position 2 of five photos reads "3/5".
        indicator.setText((position + 1) + "/" + photos.size());
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
