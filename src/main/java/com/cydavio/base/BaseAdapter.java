/*
 * Wraps a RecyclerView list with an optional header view and an optional footer view. Adapter
 * positions are mapped so the header takes index 0 and the footer the last index, and subclasses
 * see only real item positions and types. Each holder's render is stored as a view tag when the
 * holder is created and fetched again to fill in data on bind.
 */
package com.cydavio.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.cydavio.R;
import com.cydavio.event.AdapterHeaderFooterTypeRender;
import com.cydavio.event.AdapterTypeRender;

public abstract class BaseAdapter extends RecyclerView.Adapter<BaseTypeHolder> {


    /**
     * Reserved view types; a subclass type equal to either one would be drawn as the header or
     * footer instead.
     */
    private static final int TYPE_HEADER_VIEW = 0x7683;
    private static final int TYPE_FOOTER_VIEW = 0x7684;

    /**
     * 表示一个header或者footer都没有
     */
    private int extraCount = 0;

    private View headerView;
    private View footerView;

    protected BaseAdapter(View headerView, View footerView) {
        this.headerView = headerView;
        this.footerView = footerView;

        extraCount += hasHeaderView() ? 1 : 0;
        extraCount += hasFooterView() ? 1 : 0;
    }

    /**
     * 判断是否有header
     *
     * @return
     */
    public boolean hasHeaderView() {
        return headerView != null;
    }

    /**
     * 判断是否有footer
     *
     * @return
     */
    public boolean hasFooterView() {
        return footerView != null;
    }

    /**
     * 返回去除header以后的真实item的位置
     *
     * @param innerPosition
     * @return
     */
    public int innerPositionToRealItemPosition(int innerPosition) {
        //如果有header
        if (hasHeaderView()) {
            // With a header, adapter position 1 maps to real item 0. Without a header, positions
            // pass through unchanged.
            innerPosition--;
        }

        return innerPosition;
    }


    @Override
    public BaseTypeHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        AdapterTypeRender<BaseTypeHolder> adapterTypeRender = getAdapterTypeRender(viewType);

        // The holder is tagged with its render so onBindViewHolder can reach it again. fitEvents
        // runs once per created holder, not on every bind.
        BaseTypeHolder recyclerViewHolder = adapterTypeRender.getReusableComponent();

        recyclerViewHolder.itemView.setTag(R.id.adapter_item_type_render_tag_id, adapterTypeRender);

        adapterTypeRender.fitEvents();

        return recyclerViewHolder;
    }


    @Override
    public void onBindViewHolder(BaseTypeHolder holder, int innerPosition) {

        AdapterTypeRender<BaseTypeHolder> adapterTypeRender = (AdapterTypeRender<BaseTypeHolder>) holder.itemView.getTag(R.id.adapter_item_type_render_tag_id);
        int realItemPosition = innerPositionToRealItemPosition(innerPosition);
        // The footer also passes through here with a real position; for example, with a header and
        // 3 items the footer at position 4 maps to 3.
        adapterTypeRender.fitDatas(realItemPosition);
        holder.setRealItemPosition(realItemPosition);

    }

    public AdapterTypeRender<BaseTypeHolder> getAdapterTypeRender(int viewType) {

        AdapterTypeRender<BaseTypeHolder> result;

        switch (viewType) {
            case TYPE_HEADER_VIEW:
                result = new AdapterHeaderFooterTypeRender(headerView);
                break;

            case TYPE_FOOTER_VIEW:
                result = new AdapterHeaderFooterTypeRender(footerView);
                break;

            default:
                result = getAdapterTypeRenderExcludeExtraView(viewType);

        }

        return result;
    }


    @Override
    public int getItemCount() {
        // Example: a header, a footer and 3 items give 5 rows.
        return getItemCountExcludeExtraView() + extraCount;
    }

    @Override
    public int getItemViewType(int innerPosition) {

        // The header check comes first, so with a header and footer but no items, position 0 is
        // the header and position 1 is the footer.
        if (headerView != null && innerPosition == 0) {
            return TYPE_HEADER_VIEW;
        } else if (footerView != null && getItemCount() - 1 == innerPosition) {
            return TYPE_FOOTER_VIEW;
        } else {
            int realItemPosition = innerPositionToRealItemPosition(innerPosition);
            return getItemViewTypeExcludeExtraView(realItemPosition);
        }

    }


    public abstract int getItemViewTypeExcludeExtraView(int realItemPosition);

    public abstract int getItemCountExcludeExtraView();

    public abstract AdapterTypeRender<BaseTypeHolder> getAdapterTypeRenderExcludeExtraView(int viewType);


}
