/*
 * Renders a doctor-friend list row from a DocFriend.DataEntity. The constructor inflates the row
 * once and wraps it in the holder returned by getReusableComponent. fitDatas copies photo, name,
 * title, rating, hospital, department, optional distance and concatenated tags into that row, and
 * hides the talk icon on every bind. fitEvents makes the photo open DocInfoActivity with the uid,
 * name and job title of the entry at the holder's current position.
 */
package com.cydavio.render;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cydavio.R;
import com.cydavio.adapter.DocFriendListAdapter;
import com.cydavio.base.BaseTypeHolder;
import com.cydavio.bean.DocFriend;
import com.cydavio.event.AdapterTypeRender;
import com.cydavio.ui.activity.DocInfoActivity;
import com.cydavio.utils.UIUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class DocFriendListRender implements AdapterTypeRender<BaseTypeHolder> {
    private BaseTypeHolder mHolder;
    private Context mContext;
    private DocFriendListAdapter mAdapter;
    private SimpleDraweeView photo;
    private TextView docName;
    private TextView docMajor;
    private TextView distance;
    private RatingBar ratingBar;
    private TextView hospital;
    private TextView depart;
    private TextView tags;

    public DocFriendListRender(Context context, DocFriendListAdapter adapter) {
        this.mContext = context;
        mAdapter = adapter;
        View view = LayoutInflater.from(context).inflate(R.layout.docfriend_list_item, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        mHolder = new BaseTypeHolder(view);
    }

    @Override
    public void fitEvents() {
        // The click handler reads the entry when the tap happens, through getRealItemPosition, so
        // it follows whatever data the reused row holds at that moment.
        mHolder.obtainView(R.id.docfriend_list_item_photo, SimpleDraweeView.class).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, DocInfoActivity.class);
                intent.putExtra("uid", mAdapter.getData().get(mHolder.getRealItemPosition()).getUid());
                intent.putExtra("docName", mAdapter.getData().get(mHolder.getRealItemPosition()).getRealname());
                intent.putExtra("job", mAdapter.getData().get(mHolder.getRealItemPosition()).getJob_title_name());
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public BaseTypeHolder getReusableComponent() {
        return mHolder;
    }


    @Override
    public void fitDatas(int position) {
        DocFriend.DataEntity data = mAdapter.getData().get(position);
        // The talk icon exists in this layout but is hidden on every bind.
        mHolder.obtainView(R.id.docfriend_list_item_talk, ImageView.class).setVisibility(View.GONE);
        photo = mHolder.obtainView(R.id.docfriend_list_item_photo, SimpleDraweeView.class);
        docName = mHolder.obtainView(R.id.docfriend_list_item_doc_name, TextView.class);
        docMajor = mHolder.obtainView(R.id.docfriend_list_item_doc_major, TextView.class);
        distance = mHolder.obtainView(R.id.docfriend_list_item_distance, TextView.class);
        ratingBar = mHolder.obtainView(R.id.docfriend_list_item_ratingbar, RatingBar.class);
        hospital = mHolder.obtainView(R.id.docfriend_list_item_hospital, TextView.class);
        depart = mHolder.obtainView(R.id.docfriend_list_item_depart, TextView.class);
        tags = mHolder.obtainView(R.id.docfriend_list_item_tags, TextView.class);

        photo.setImageURI(UIUtils.getPhotoUri(data.getUser_photo_url()));
        docName.setText(data.getRealname());
        docMajor.setText(data.getJob_title_name());
        // The star level is cast to float because RatingBar takes a float rating.
        ratingBar.setRating((float) data.getStar_level());
        hospital.setText(data.getHospital_name());
        depart.setText(data.getDept_name());
        StringBuilder builder = new StringBuilder();
        // Distance shows only when it is non-empty. A null or empty string hides the label, so a
        // reused row does not keep a distance from its previous entry.
        if (!TextUtils.isEmpty(data.getDistance())){
            distance.setVisibility(View.VISIBLE);
            distance.setText(data.getDistance());
        }else{
            distance.setVisibility(View.GONE);
        }
        // Tag names are appended with no separator: tags "A" and "B" give "AB". A non-null but
        // empty list still shows the label with empty text; only a null list hides it.
        if (data.getAccount_tag() != null) {
            for (int i = 0; i < data.getAccount_tag().size(); i++) {
                builder.append(data.getAccount_tag().get(i).getTag_name());
            }
            tags.setVisibility(View.VISIBLE);
            tags.setText(builder.toString());
        } else {
            tags.setVisibility(View.GONE);
        }


    }

}
