/*
 * Shows doctor friends in one row layout, with header and footer views handed to the base adapter.
 * Every row reports view type 1, which the render lookup turns into a new DocFriendListRender, and
 * getData shares the backing list by reference.
 */
package com.cydavio.adapter;

import android.content.Context;
import android.view.View;

import com.cydavio.base.BaseAdapter;
import com.cydavio.base.BaseTypeHolder;
import com.cydavio.bean.DocFriend;
import com.cydavio.event.AdapterTypeRender;
import com.cydavio.render.DocFriendListRender;

import java.util.ArrayList;

public class DocFriendListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<DocFriend.DataEntity> dataList;


    public DocFriendListAdapter(View t_fullHeader,
                                View t_fullFooter, Context context, ArrayList<DocFriend.DataEntity> dataList) {
        super(t_fullHeader, t_fullFooter);
        this.context = context;
        this.dataList = dataList;
    }


    @Override
    public AdapterTypeRender<BaseTypeHolder> getAdapterTypeRenderExcludeExtraView(int renderIndex) {
        // Only index 1 is handled; any other index gets null.
        switch (renderIndex) {
            case 1:
                return new DocFriendListRender(context, this);
        }
        return null;
    }

    @Override
    public int getItemCountExcludeExtraView() {
        // The list must be non-null when the count is read.
        return dataList.size();
    }

    @Override
    public int getItemViewTypeExcludeExtraView(int realItemPosition) {
        return 1;
    }

    public ArrayList<DocFriend.DataEntity> getData(){
        return dataList;
    }


}
