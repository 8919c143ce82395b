/*
 * Feeds the order list into the project's BaseAdapter with one view type. Each position reports
 * type 1, and each render request makes a new MyOrderListRender holding this adapter. Renders
 * reach the orders through getOrderList and the click callbacks through getCallBack. setDataList
 * only swaps the list reference.
 */
package com.cydavio.adapter;

import android.content.Context;

import com.cydavio.base.BaseAdapter;
import com.cydavio.base.BaseTypeHolder;
import com.cydavio.bean.MyOrderList;
import com.cydavio.event.AdapterTypeRender;
import com.cydavio.render.MyOrderListRender;

import java.util.ArrayList;

/**
 * 我的订单列表, 只有一种条目.
 */
public class MyOrderListAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<MyOrderList.DataEntity> orderList;
    private MyOrderListOnClickCallBack callBack;

    public MyOrderListAdapter(Context context, ArrayList<MyOrderList.DataEntity> orderList) {
        // No header or footer views are handed to the base class.
        super(null, null);
        this.mContext = context;
        this.orderList = orderList;
    }

    @Override
    public AdapterTypeRender<BaseTypeHolder> getAdapterTypeRenderExcludeExtraView(int renderIndex) {
        // renderIndex is ignored, since 1 is the only type this adapter reports.
        return new MyOrderListRender(mContext, this);
    }

    @Override
    public int getItemCountExcludeExtraView() {
        // orderList must be non-null, because a null list fails on this call.
        return orderList.size();
    }

    @Override
    public int getItemViewTypeExcludeExtraView(int realItemPosition) {
        return 1;
    }

    public ArrayList<MyOrderList.DataEntity> getOrderList() {
        return orderList;
    }

    public void setDataList(ArrayList<MyOrderList.DataEntity> orderList) {
        this.orderList = orderList;
    }

    public MyOrderListOnClickCallBack getCallBack() {
        return callBack;
    }

    /**
     * getCallBack returns null until this is called, so callers must handle null.
     */
    public void setCallBack(MyOrderListOnClickCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * 订单条目的点击回调
     */
    public interface MyOrderListOnClickCallBack {
        //评价
        void onCommentClick(int position);
        //单个条目的点击
        void onItemClick(int position);
        //与医生聊天
        void onTalkClick(int position);
    }
}
