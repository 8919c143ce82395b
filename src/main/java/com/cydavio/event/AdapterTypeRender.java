package com.cydavio.event;

/**
 * 一种条目类型的渲染: 提供可复用的 ViewHolder, 设置一次事件, 每次绑定时填充数据.
 */
public interface AdapterTypeRender<T> {

    /**
     * The returned holder is reused across binds, so fitDatas must set every field it uses.
     */
    T getReusableComponent();

    void fitEvents();

    void fitDatas(int position);
}
