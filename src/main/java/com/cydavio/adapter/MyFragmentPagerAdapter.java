/*
 * Supplies a ViewPager with the fragments from a given list, where page i is list element i.
 */
package com.cydavio.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cydavio.base.BaseFragment;

import java.util.ArrayList;

/**
 * ViewPager 的页面为给定的 fragment, 按列表顺序排列.
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<BaseFragment> fragmentList;

    public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<BaseFragment> fragmentList) {
        super(fm);
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the prebuilt instance from the list. FragmentPagerAdapter calls this only when
        // it has no fragment for that position yet.
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }
}
