/*
 * Lists a doctor's comments through the project's BaseAdapter with no extra views and a single row
 * type. Every row reports type 1, which maps to a new DocInfoCommentsListRender. The count comes
 * straight from the comment list, which can be read or swapped through getCommentsList and
 * setDataList.
 */
package com.cydavio.adapter;

import android.content.Context;

import com.cydavio.base.BaseAdapter;
import com.cydavio.base.BaseTypeHolder;
import com.cydavio.bean.CommentList;
import com.cydavio.event.AdapterTypeRender;
import com.cydavio.render.DocInfoCommentsListRender;

import java.util.ArrayList;

public class DocInfoCommentsListAdapter extends BaseAdapter {

    private final static String TAG = DocInfoCommentsListAdapter.class.getSimpleName();

    private ArrayList<CommentList.DataEntity.CommentEntity> mCommentsList;

    private Context mContext;

    public DocInfoCommentsListAdapter(Context context, ArrayList<CommentList.DataEntity.CommentEntity> commentsList) {
        super(null, null);
        this.mCommentsList = commentsList;
        this.mContext = context;
    }

    @Override
    public AdapterTypeRender<BaseTypeHolder> getAdapterTypeRenderExcludeExtraView(int renderIndex) {
        switch (renderIndex) {
            case 1:
                // A new render is created on each call; indexes other than 1 get null.
                return new DocInfoCommentsListRender(mContext, this);
        }
        return null;
    }

    @Override
    public int getItemCountExcludeExtraView() {
        // size() is called unconditionally, so the list must not be null, including after
        // setDataList.
        return mCommentsList.size();
    }

    @Override
    public int getItemViewTypeExcludeExtraView(int realItemPosition) {
        return 1;
    }

    public ArrayList<CommentList.DataEntity.CommentEntity> getCommentsList() {
        return mCommentsList;
    }

    /**
     * Replaces the list reference only; any redraw is left to the caller.
     */
    public void setDataList(ArrayList<CommentList.DataEntity.CommentEntity> dataList) {
        this.mCommentsList = dataList;
    }

}
