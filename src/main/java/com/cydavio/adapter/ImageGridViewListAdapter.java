/*
 * Supplies one image cell per resource entry for a grid. Each cell is the inflated item layout
 * itself, used directly as a drawee view. It loads the thumbnail URL when there is one, and
 * otherwise the full media URL. Only the list reference is stored, so the count follows whatever
 * that list holds when the grid asks.
 */
package com.cydavio.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cydavio.R;
import com.cydavio.bean.MyCaseList;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * 九宫格图片: 每格显示一个图片资源, 有缩略图时用缩略图.
 */
public class ImageGridViewListAdapter extends BaseAdapter {

    private Context mContext;
    private List<MyCaseList.DataEntity.ResourcesEntity.ResourceEntity> images;

    public ImageGridViewListAdapter(Context context, List<MyCaseList.DataEntity.ResourcesEntity.ResourceEntity> images) {
        this.mContext = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        // The list passed to the constructor must be non-null, because a null list fails on this
        // first call.
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.gridview_image_item, parent, false);
        }
        MyCaseList.DataEntity.ResourcesEntity.ResourceEntity image = images.get(position);
        // TextUtils.isEmpty is true for null or a zero-length string, and either case falls back
        // to media_url. A thumbnail of "" therefore loads the media URL.
        String url = TextUtils.isEmpty(image.getThumbnail()) ? image.getMedia_url() : image.getThumbnail();
        ((SimpleDraweeView) convertView).setImageURI(Uri.parse(url));
        return convertView;
    }
}
