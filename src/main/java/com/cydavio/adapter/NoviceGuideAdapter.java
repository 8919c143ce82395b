/*
 * Reuses the view pager adapter unchanged, showing the given guide views as pages in list order.
 */
package com.cydavio.adapter;

import android.view.View;

import java.util.List;

/**
 * 新手引导的页面.
 */
public class NoviceGuideAdapter extends ReportFragmentViewpagerAdapter {

    public NoviceGuideAdapter(List<View> views) {
        super(views);
    }
}
