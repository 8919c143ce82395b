/*
 * Shows a doctor's profile as four tabs (introduction, circle, report, comments) in a
 * NoScrollViewPager driven by a RadioGroup. Each fragment gets the same arguments: the token and
 * the doctor's uid. Checking a radio button moves the pager. Each page selection calls that
 * fragment's initData, so data is requested when a tab is shown. The first page is loaded through
 * a posted call instead. The order of fragmentList must match the indexes used in
 * onCheckedChanged.
 */
package com.cydavio.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cydavio.R;
import com.cydavio.adapter.MyFragmentPagerAdapter;
import com.cydavio.base.BaseActivity;
import com.cydavio.base.BaseFragment;
import com.cydavio.ui.fragment.DocInfoCircleFragment;
import com.cydavio.ui.fragment.DocInfoCommentsFragment;
import com.cydavio.ui.fragment.DocInfoIntroduceFragment;
import com.cydavio.ui.fragment.DocInfoReportFragment;
import com.cydavio.ui.widget.NoScrollViewPager;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

public class DocInfoActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {

    /**
     * All three are intent extras. docName and job are joined into the title.
     */
    private String uid, docName, job;

    @ViewInject(R.id.myorder_activity_title_image_back)
    private ImageView back;

    @ViewInject(R.id.myorder_activity_title_menu_text)
    private TextView menu;

    @ViewInject(R.id.docinfo_activity_radiogroup)

    private RadioGroup mRadioGroup;

    @ViewInject(R.id.docinfo_activity_viewpager)
    private NoScrollViewPager mViewPager;

    private FragmentManager fm;
    private ArrayList<BaseFragment> fragmentList;

    private DocInfoCircleFragment circleFragment;
    private DocInfoCommentsFragment commentsFragment;
    private DocInfoIntroduceFragment introduceFragment;
    private DocInfoReportFragment reportFragment;

    private MyFragmentPagerAdapter mAdapter;


    @Override
    public void init() {
        uid=getIntent().getStringExtra("uid");
        docName=getIntent().getStringExtra("docName");
        job=getIntent().getStringExtra("job");

        // The text "null" is treated like an absent job. For example, docName "A" with job "null"
        // gives the title "A" rather than "Anull".
        if(TextUtils.isEmpty(job) || "null".equals(job)){
            job="";
        }

        // Name and job are joined with no separator between them.
        menu.setText(docName+job);
        menu.setCompoundDrawables(null,null,null,null);

        fm=getSupportFragmentManager();

        initFragment();

        mAdapter=new MyFragmentPagerAdapter(fm,fragmentList);
        mViewPager.setAdapter(mAdapter);

        // 设置缓存页面的数量
        mViewPager.setOffscreenPageLimit(1);

        // Checking the introduction button matches the pager's starting item 0.
        mRadioGroup.check(R.id.rb_introduce);
        // onPageSelected does not fire for the starting page, so the first fragment is loaded by
        // hand, once the pager's first layout has made its view.
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                fragmentList.get(0).initData();
            }
        });
    }

    @Override
    public void initListener() {
        mRadioGroup.setOnCheckedChangeListener(this);
        mViewPager.setOnPageChangeListener(this);
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_doc_info);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Maps each tab id to its page index. An id not listed leaves the page unchanged.
        switch (checkedId){
            case R.id.rb_introduce:
                mViewPager.setCurrentItem(0);
                break;
            case R.id.rb_circle:
                mViewPager.setCurrentItem(1);
                break;
            case R.id.rb_report:
                mViewPager.setCurrentItem(2);
                break;
            case R.id.rb_comments:
                mViewPager.setCurrentItem(3);
                break;
        }
    }

    @OnClick(R.id.myorder_activity_title_image_back)
    private void back(View v) {
        finish();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // This runs on every selection, so returning to a tab calls that fragment's initData
        // again.
        fragmentList.get(position).initData();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void initFragment(){
        fragmentList=new ArrayList<BaseFragment>();

        // One Bundle object holding the token and uid is passed to all four fragments.
        Bundle bundle = new Bundle();
        bundle.putString("token", getToken());
        bundle.putString("uid",uid);

        introduceFragment = new  DocInfoIntroduceFragment();
        introduceFragment.setArguments(bundle);

        circleFragment=new DocInfoCircleFragment();
        circleFragment.setArguments(bundle);

        reportFragment=new DocInfoReportFragment();
        reportFragment.setArguments(bundle);

        commentsFragment=new DocInfoCommentsFragment();
        commentsFragment.setArguments(bundle);

        // The add order fixes the page indexes: introduce 0, circle 1, report 2, comments 3.
        fragmentList.add(introduceFragment);
        fragmentList.add(circleFragment);
        fragmentList.add(reportFragment);
        fragmentList.add(commentsFragment);
    }
}
