/*
 * Renders one comment row for a doctor info page. The constructor inflates the row and wraps it in
 * a reusable holder. fitDatas takes the comment at the given position from the adapter's comment
 * list and fills in the avatar, name, comment text, formatted time and score rating. No click
 * handlers are attached.
 */
package com.cydavio.render;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cydavio.R;
import com.cydavio.adapter.DocInfoCommentsListAdapter;
import com.cydavio.base.BaseTypeHolder;
import com.cydavio.bean.CommentList;
import com.cydavio.event.AdapterTypeRender;
import com.cydavio.utils.TimeUtils;
import com.cydavio.utils.UIUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class DocInfoCommentsListRender implements AdapterTypeRender<BaseTypeHolder> {
    private BaseTypeHolder mHolder;
    private Context mContext;
    private DocInfoCommentsListAdapter mAdapter;

    private SimpleDraweeView photo;
    private TextView docName;
    private TextView commentDetail;
    private TextView time;
    private RatingBar ratingBar;

    public DocInfoCommentsListRender(Context context, DocInfoCommentsListAdapter adapter) {
        mContext = context;
        mAdapter = adapter;

        // The row is inflated once per render, and each later bind only rewrites its views.
        View view = LayoutInflater.from(context).inflate(R.layout.comments_list_item, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        mHolder = new BaseTypeHolder(view);
    }

    @Override
    public void fitEvents() {

    }

    @Override
    public BaseTypeHolder getReusableComponent() {
        return mHolder;
    }

    @Override
    public void fitDatas(int position) {
        CommentList.DataEntity.CommentEntity comment = mAdapter.getCommentsList().get(position);

        photo = mHolder.obtainView(R.id.comments_list_item_photo, SimpleDraweeView.class);
        docName = mHolder.obtainView(R.id.comments_list_item_doc_name, TextView.class);
        commentDetail = mHolder.obtainView(R.id.comments_list_item_comment_detail, TextView.class);
        time = mHolder.obtainView(R.id.comments_list_item_time, TextView.class);
        ratingBar = mHolder.obtainView(R.id.comments_list_item_ratingbar, RatingBar.class);

        photo.setImageURI(UIUtils.getPhotoUri(comment.getUser_photo_url()));
        docName.setText(comment.getRealname());
        commentDetail.setText(comment.getComment());
        // The creation time goes through TimeUtils.format, not the friendly_time text the chat
        // rows use.
        time.setText(TimeUtils.format(comment.getCreate_time()));
        // The score arrives as a string. parseFloat throws NumberFormatException for non-numeric
        // text and NullPointerException for null, so it must be numeric; for example "4.5" gives
        // four and a half stars.
        ratingBar.setRating(Float.parseFloat(comment.getScore()));
    }
}
