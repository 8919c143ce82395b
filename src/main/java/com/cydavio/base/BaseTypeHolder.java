/*
 * Holds a RecyclerView item view and caches its child views by id in a SparseArray, so repeated
 * binds skip findViewById. It also stores a data position, kept apart from the holder's own
 * adapter position.
 */
package com.cydavio.base;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * RecyclerView 的通用 ViewHolder: 按 id 查找并缓存条目里的子 View, 记录当前绑定的数据位置.
 */
public class BaseTypeHolder extends RecyclerView.ViewHolder {

    private SparseArray<View> views = new SparseArray<View>();
    private int realItemPosition;

    public BaseTypeHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T obtainView(int id) {
        View view = views.get(id);
        // A missing id is stored as null and so is looked up again on every call.
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }

    public <T extends View> T obtainView(int id, Class<T> viewClass) {
        // Class.cast throws ClassCastException at once if the cached view is not of the requested
        // type.
        return viewClass.cast(obtainView(id));
    }

    public int getRealItemPosition() {
        return realItemPosition;
    }

    public void setRealItemPosition(int realItemPosition) {
        this.realItemPosition = realItemPosition;
    }
}
