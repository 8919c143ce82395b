/*
 * Feeds the case list into the project's BaseAdapter, which asks for an item count, a view type
 * for each position and a render for each type. The type comes from each case's resources: cases
 * without resources get 0, type "1" gets 1 and type "2" gets 2. Type "3" gets 3 for one image or 4
 * for several, and any other type gets 0. Each render is given this adapter, so it can reach the
 * cases and the click listener through the getters.
 */
package com.cydavio.adapter;

import android.content.Context;

import com.cydavio.base.BaseAdapter;
import com.cydavio.base.BaseTypeHolder;
import com.cydavio.bean.MyCaseList;
import com.cydavio.event.AdapterTypeRender;
import com.cydavio.render.MyCaseAudioRender;
import com.cydavio.render.MyCaseImagesRender;
import com.cydavio.render.MyCaseSingleImageRender;
import com.cydavio.render.MyCaseVideoRender;

import java.util.ArrayList;

/**
 * 我的病例列表: 按病例所带资源的类型选择条目的渲染.
 */
public class MyCaseListAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<MyCaseList.DataEntity> dataEntity;
    private MyCaseListOnClickListener listener;

    public MyCaseListAdapter(Context context, ArrayList<MyCaseList.DataEntity> dataEntity) {
        // No header or footer views are handed to the base class. NearbyDoctorListAdapter passes
        // its header and footer through these same two arguments.
        super(null, null);
        this.mContext = context;
        this.dataEntity = dataEntity;
    }

    @Override
    public AdapterTypeRender<BaseTypeHolder> getAdapterTypeRenderExcludeExtraView(int renderIndex) {
        // Types 0 and 3 both reach the default branch, so text-only cases and single-image cases
        // share MyCaseSingleImageRender. A new render object is made on each call.
        switch (renderIndex) {
            case 1:
                // 音频
                return new MyCaseAudioRender(mContext, this);
            case 2:
                // 视频
                return new MyCaseVideoRender(mContext, this);
            case 4:
                // 一组图片
                return new MyCaseImagesRender(mContext, this);
            default:
                // 文本或单张图片
                return new MyCaseSingleImageRender(mContext, this);
        }
    }

    @Override
    public int getItemCountExcludeExtraView() {
        return dataEntity.size();
    }

    @Override
    public int getItemViewTypeExcludeExtraView(int realItemPosition) {
        MyCaseList.DataEntity data = dataEntity.get(realItemPosition);
        // 没有资源的病例按文本显示
        if (data.getResources() == null || data.getResources().getResource() == null
                || data.getResources().getResource().size() < 1) {
            return 0;
        }
        // 资源类型: 1 音频, 2 视频, 3 图片(多于一张时为 4)
        String type = data.getResources().getType();
        // "1".equals(type) is false for a null type, so a null type falls through every branch to
        // the final return 0.
        if ("1".equals(type)) {
            return 1;
        } else if ("2".equals(type)) {
            return 2;
        } else if ("3".equals(type)) {
            // For example, type "3" with one entry gives 3, and with three entries gives 4.
            return data.getResources().getResource().size() == 1 ? 3 : 4;
        }
        return 0;
    }

    public ArrayList<MyCaseList.DataEntity> getDataEntity() {
        return dataEntity;
    }

    /**
     * Only the reference is replaced. Later count and type queries read the new list.
     */
    public void setDataList(ArrayList<MyCaseList.DataEntity> dataEntity) {
        this.dataEntity = dataEntity;
    }

    public MyCaseListOnClickListener getListener() {
        return listener;
    }

    /**
     * getListener returns null until this is called.
     */
    public void setMyCaseListOnClickListener(MyCaseListOnClickListener listener) {
        this.listener = listener;
    }

    /**
     * 病例条目的点击回调
     */
    public interface MyCaseListOnClickListener {
        //单个条目的点击
        void onItemClickListener(int position);
        //评价
        void comment(int position);
        //查看医生主页
        void jumpToDocInfo(int position);
    }
}
