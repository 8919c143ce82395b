/*
 * Lays out the resume section of a doctor's profile, choosing a render for each entry from the
 * media attached to it. getItemViewTypeExcludeExtraView inspects each entry's resources and yields
 * a code from 0 to 4. getAdapterTypeRenderExcludeExtraView turns that code into a new audio,
 * video, single-image or image-group render. Header and footer views go to the base adapter, and a
 * listener for audio, video, image and row clicks can be set and read back.
 */
package com.cydavio.adapter;

import android.content.Context;
import android.view.View;

import com.cydavio.base.BaseAdapter;
import com.cydavio.base.BaseTypeHolder;
import com.cydavio.bean.Introduce;
import com.cydavio.event.AdapterTypeRender;
import com.cydavio.render.DocinfoIntroduceAudioRender;
import com.cydavio.render.DocinfoIntroduceImagesRender;
import com.cydavio.render.DocinfoIntroduceSingleImageRender;
import com.cydavio.render.DocinfoIntroduceVideoRender;
import com.cydavio.utils.LogUtils;

import java.util.ArrayList;

/**
 * Description：用来初始化医生个人详情的简介部分.
 */
public class DocInfoIntroduceListAdapter extends BaseAdapter {

    private static final String TAG = DocInfoIntroduceListAdapter.class.getSimpleName();

    private ArrayList<Introduce.DataEntity.ResumeEntity> dataEntity;
    private Context mContext;


    public DocInfoIntroduceListAdapter(View t_fullHeader, View t_fullFooter, Context context, ArrayList<Introduce.DataEntity.ResumeEntity> dataEntity) {
        super(t_fullHeader, t_fullFooter);
        this.dataEntity = dataEntity;
        this.mContext = context;
    }

    @Override
    public AdapterTypeRender<BaseTypeHolder> getAdapterTypeRenderExcludeExtraView(int renderIndex) {
        LogUtils.w("当前简介的type:" + renderIndex);
        // Codes 0 and 3 share the single-image render, so an entry with no usable resources is
        // drawn by the same render as one with a single image; any other code gets null.
        switch (renderIndex) {
            case 0:
                // 文本
                return new DocinfoIntroduceSingleImageRender(mContext, this);
            case 2:
                // 视频
                return new DocinfoIntroduceVideoRender(mContext, this);
            case 1:
                // 音频
                return new DocinfoIntroduceAudioRender(mContext, this);
            case 3:
                // 图片
                return new DocinfoIntroduceSingleImageRender(mContext, this);
            case 4:
                // 一组图片
                return new DocinfoIntroduceImagesRender(mContext, this);
            default:

                break;
        }
        return null;
    }

    @Override
    public int getItemCountExcludeExtraView() {
        LogUtils.w("简介总条数:" + dataEntity.size() );
        return dataEntity.size();
    }

    @Override
    public int getItemViewTypeExcludeExtraView(int realItemPosition) {
        // 首先判断条目指向的数据是否没问题
        if (dataEntity.get(realItemPosition).getResources() == null
                || dataEntity.get(realItemPosition).getResources().getResource() == null
                || dataEntity.get(realItemPosition).getResources().getResource().size() < 1) {
            // A null resources object, a null resource list or an empty one all give 0; the checks
            // run left to right, so each null is caught before it is dereferenced.
            return 0;
        } else {
            // 然后看资源类型
            if ("1".equals(dataEntity.get(realItemPosition).getResources().getType())) {
                return 1;
            } else if ("2".equals(dataEntity.get(realItemPosition).getResources().getType())) {
                return 2;
            } else if ("3".equals(dataEntity.get(realItemPosition).getResources().getType())) {
                //判断返回的图片数量
                if (dataEntity.get(realItemPosition).getResources().getResource().size() == 1) {
                    return 3;
                } else {
                    return 4;
                }
            }

            // An unrecognized or null type string also ends as 0.
            return 0;
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<Introduce.DataEntity.ResumeEntity> getResume() {
        return dataEntity;
    }

    //视频/音频/图片点击监听
    private DocInfoIntroduceListOnClickListener listener;

    /**
     * Stored for lookup through getListener; it stays null until set.
     */
    public void setDocInfoIntroduceListOnClickListener(DocInfoIntroduceListOnClickListener listener) {
        this.listener = listener;
    }

    public DocInfoIntroduceListOnClickListener getListener() {
        return listener;
    }

    /**
     * 简介 回调接口
     */
    public interface DocInfoIntroduceListOnClickListener {
        //播放或者暂停音频
        public void playOrStopAudio(int index);
        //播放视频
        public void playVideo(int index);
        //查看大图
        public void onImageClickListener(int index);
        //单个条目的点击监听
        public void onItemClickListener(int index);
    }

    /**
     * Swaps the list reference only; any redraw is left to the caller, and a null list would fail
     * the next count.
     */
    public void setDataList(ArrayList<Introduce.DataEntity.ResumeEntity> dataEntity) {
        this.dataEntity = dataEntity;
    }
}
