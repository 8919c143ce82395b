/*
 * Feeds the doctor list into the project's BaseAdapter with a single view type. Every position
 * reports type 1, and every render request yields a new MyDoctorsRender bound to this adapter.
 * Renders can read the list through getData and the click handler through getmClickListener, which
 * stays null until it is set.
 */
package com.cydavio.adapter;

import android.content.Context;

import com.cydavio.base.BaseAdapter;
import com.cydavio.base.BaseTypeHolder;
import com.cydavio.bean.MyDoctors;
import com.cydavio.event.AdapterTypeRender;
import com.cydavio.render.MyDoctorsRender;

import java.util.List;

/**
 * 我的医生列表, 只有一种条目.
 */
public class MyDoctorsAdapter extends BaseAdapter {

    private Context mContext;
    private List<MyDoctors.DataEntity> dataList;
    private OnClikcListener mClickListener;

    public MyDoctorsAdapter(Context context, List<MyDoctors.DataEntity> dataList) {
        // No header or footer views are handed to the base class.
        super(null, null);
        this.mContext = context;
        this.dataList = dataList;
    }

    @Override
    public AdapterTypeRender<BaseTypeHolder> getAdapterTypeRenderExcludeExtraView(int renderIndex) {
        // renderIndex is ignored, because getItemViewTypeExcludeExtraView only ever returns 1.
        return new MyDoctorsRender(mContext, this);
    }

    @Override
    public int getItemCountExcludeExtraView() {
        // dataList must be non-null here, since a null list fails on this call.
        return dataList.size();
    }

    @Override
    public int getItemViewTypeExcludeExtraView(int realItemPosition) {
        return 1;
    }

    public List<MyDoctors.DataEntity> getData() {
        return dataList;
    }

    public void setDataList(List<MyDoctors.DataEntity> dataList) {
        this.dataList = dataList;
    }

    public OnClikcListener getmClickListener() {
        return mClickListener;
    }

    public void setmClickListener(OnClikcListener mClickListener) {
        this.mClickListener = mClickListener;
    }

    /**
     * Both callbacks identify the doctor by its position in dataList.
     */
    public interface OnClikcListener {
        //查看医生主页
        void jumpToDocInfo(int position);
        //与医生聊天
        void talk(int position);
    }
}
