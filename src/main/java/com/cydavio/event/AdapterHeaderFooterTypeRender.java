/*
 * Wraps the View given at construction in a single BaseTypeHolder, so getReusableComponent returns
 * that same holder on every call. The event and data steps are empty, so the position passed to
 * fitDatas is ignored.
 */
package com.cydavio.event;

import android.view.View;

import com.cydavio.base.BaseTypeHolder;

/**
 * header/footer 的渲染: 只显示给定的 View, 没有事件和数据.
 */
public class AdapterHeaderFooterTypeRender implements AdapterTypeRender<BaseTypeHolder> {

    private BaseTypeHolder mHolder;

    public AdapterHeaderFooterTypeRender(View view) {
        mHolder = new BaseTypeHolder(view);
    }

    @Override
    public BaseTypeHolder getReusableComponent() {
        return mHolder;
    }

    @Override
    public void fitEvents() {
    }

    @Override
    public void fitDatas(int position) {
    }
}
