/*
 * Shows a fixed list of prebuilt views as ViewPager pages. A page's view is added to the container
 * when the pager instantiates it and removed when the pager destroys it. The view itself serves as
 * the page key.
 */
package com.cydavio.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPager 的页面为给定的 View, 按列表顺序排列.
 */
public class ReportFragmentViewpagerAdapter extends PagerAdapter {

    private List<View> views;

    public ReportFragmentViewpagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view as its key, so an identity check matches each page to
        // its view.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // A view can have only one parent, so destroyItem must remove it before the same view can
        // be added again.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
