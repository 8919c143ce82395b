/*
 * Lists nearby doctors with one view type and one render, and passes optional header and footer
 * views to the project's BaseAdapter. The count and type methods here cover only the doctors in
 * dataList. Renders reach the list through getData and the click handler through
 * getmClickListener.
 */
package com.cydavio.adapter;

import android.content.Context;
import android.view.View;

import com.cydavio.base.BaseAdapter;
import com.cydavio.base.BaseTypeHolder;
import com.cydavio.bean.NearbyDoctor;
import com.cydavio.event.AdapterTypeRender;
import com.cydavio.render.NearbyDoctorListRender;

import java.util.ArrayList;

/**
 * 附近的医生列表, 只有一种条目, 可带 header 和 footer.
 */
public class NearbyDoctorListAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<NearbyDoctor.DataEntity> dataList;
    private OnClikcListener mClickListener;

    public NearbyDoctorListAdapter(View t_fullHeader, View t_fullFooter, Context context,
                                   ArrayList<NearbyDoctor.DataEntity> dataList) {
        // The header and footer go to the base class, whereas the other list adapters pass null
        // here.
        super(t_fullHeader, t_fullFooter);
        this.mContext = context;
        this.dataList = dataList;
    }

    @Override
    public AdapterTypeRender<BaseTypeHolder> getAdapterTypeRenderExcludeExtraView(int renderIndex) {
        // renderIndex is ignored, because every doctor row reports type 1.
        return new NearbyDoctorListRender(mContext, this);
    }

    @Override
    public int getItemCountExcludeExtraView() {
        // Counts the doctors only, and adds nothing for the header or footer.
        return dataList.size();
    }

    @Override
    public int getItemViewTypeExcludeExtraView(int realItemPosition) {
        return 1;
    }

    /**
     * There is no setter for the list, so it can only be changed through the reference returned
     * here.
     */
    public ArrayList<NearbyDoctor.DataEntity> getData() {
        return dataList;
    }

    public OnClikcListener getmClickListener() {
        return mClickListener;
    }

    public void setmClickListener(OnClikcListener mClickListener) {
        this.mClickListener = mClickListener;
    }

    public interface OnClikcListener {
        //查看医生主页
        void jumpToDocInfo(int position);
        //与医生聊天
        void talk(int position);
    }
}
