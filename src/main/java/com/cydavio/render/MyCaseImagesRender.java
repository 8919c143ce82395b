/*
 * Binds one case list item that shows several images in a grid, next to the doctor's photo, name,
 * title and hospital, the case text, the time, and either a comment button or a rating. The
 * constructor inflates the layout once and wraps it in a holder that the adapter reuses. fitEvents
 * attaches the item-level click listeners once, and each of them looks up the item position when
 * clicked. fitDatas rebinds every view for a given position and refreshes the shared photo list. A
 * grid tap opens a photo pager over the bound item's media URLs, and the message button opens the
 * chat screen with a roster built from the item's doctor fields.
 */
package com.cydavio.render;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cydavio.R;
import com.cydavio.adapter.ImageGridViewListAdapter;
import com.cydavio.adapter.MyCaseListAdapter;
import com.cydavio.base.BaseTypeHolder;
import com.cydavio.bean.Doctor;
import com.cydavio.bean.MyCaseList;
import com.cydavio.bean.Roster;
import com.cydavio.event.AdapterTypeRender;
import com.cydavio.ui.activity.MainActivity1;
import com.cydavio.ui.activity.PhotoPagerActivity;
import com.cydavio.utils.GridViewUtil;
import com.cydavio.utils.TimeUtils;
import com.cydavio.views.MyGridView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 病例多图渲染界面
 */
public class MyCaseImagesRender implements AdapterTypeRender<BaseTypeHolder> {

    private Context mContext;
    private BaseTypeHolder mHolder;
    private MyCaseListAdapter mAdapter;
    private MyGridView images;
    private SimpleDraweeView docHeadView;
    private ImageView sendImView;
    private TextView docNameView;
    private TextView docMajorView;
    private TextView hospitalAddView;
    private TextView content;
    private Button commentButton;
    private RatingBar ratingBar;
    private TextView timeView;
    private ImageGridViewListAdapter imageAdapter;
    /**
     * Holds the media URLs of the item last bound by fitDatas, and the grid listener reads it when
     * a cell is tapped. It is created once as an ArrayList, so the cast in gotoShowPhotos holds.
     */
    private List<String> photos;

    public MyCaseImagesRender(Context context, MyCaseListAdapter adapter) {
        this.mContext = context;
        this.mAdapter = adapter;
        // Inflating with a null parent drops the layout's own root params, so the explicit params
        // below set full width and content height instead.
        View view = LayoutInflater.from(context).inflate(R.layout.mycase_list_item_type_images, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);
        this.mHolder = new BaseTypeHolder(view);
        photos = new ArrayList<>();
    }

    /**
     * Each listener reads the holder's current position when clicked, so it follows the holder
     * across rebinds without being registered again.
     */
    @Override
    public void fitEvents() {

        mHolder.obtainView(R.id.mycase_list_item_type_images_rootview, LinearLayout.class).setOnClickListener
                (new View.OnClickListener
                        () {
                    @Override
                    public void onClick(View v) {

                        // The adapter's listener is fetched on every click and may be null, in
                        // which case the tap does nothing.
                        MyCaseListAdapter.MyCaseListOnClickListener onClickListener = mAdapter.getListener();
                        if (null != onClickListener) {
                            onClickListener.onItemClickListener(mHolder.getRealItemPosition());
                        }
                    }
                });

        mHolder.obtainView(R.id.mycase_list_item_comment_button, Button.class).setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                MyCaseListAdapter.MyCaseListOnClickListener onClickListener = mAdapter.getListener();
                if (null != onClickListener) {
                    onClickListener.comment(mHolder.getRealItemPosition());
                }
            }
        });

        // Tapping the doctor photo asks the adapter's listener to open that doctor's details for
        // this position.
        mHolder.obtainView(R.id.mycase_list_item_doctor_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyCaseListAdapter.MyCaseListOnClickListener onClickListener = mAdapter.getListener();
                if (null != onClickListener) {
                    onClickListener.jumpToDocInfo(mHolder.getRealItemPosition());
                }

            }
        });

    }

    @Override
    public BaseTypeHolder getReusableComponent() {
        return mHolder;
    }

    /**
     * Views are looked up again on every bind, and the message listener is replaced so that it
     * captures this position's entity.
     */
    @Override
    public void fitDatas(int position) {
        final MyCaseList.DataEntity dataEntity = mAdapter.getDataEntity().get(position);

        docHeadView = mHolder.obtainView(R.id.mycase_list_item_doctor_photo);
        sendImView = mHolder.obtainView(R.id.mycase_list_item_send_im_button);
        docNameView = mHolder.obtainView(R.id.mycase_list_item_doctor_name_text, TextView.class);
        docMajorView = mHolder.obtainView(R.id.mycase_list_item_doctor_major_text, TextView.class);
        hospitalAddView = mHolder.obtainView(R.id.mycase_list_item_hospital_text, TextView.class);
        content = mHolder.obtainView(R.id.mycase_list_item_content_text, TextView.class);
        commentButton = mHolder.obtainView(R.id.mycase_list_item_comment_button, Button.class);
        ratingBar = mHolder.obtainView(R.id.mycase_list_item_ratingbar, RatingBar.class);
        timeView = mHolder.obtainView(R.id.mycase_list_item_time_text);
        images = mHolder.obtainView(R.id.mycase_list_item_gridview, MyGridView.class);

        docHeadView.setImageURI(Uri.parse(dataEntity.getUser_photo_url()));
        docNameView.setText(dataEntity.getRealname());
        docMajorView.setText(dataEntity.getJob_title_name());
        // A row is hidden when its text is null or empty and set visible otherwise, since the same
        // view may have been hidden by an earlier item.
        if (TextUtils.isEmpty(dataEntity.getHospital_name())) {
            hospitalAddView.setVisibility(View.GONE);
        } else {
            hospitalAddView.setVisibility(View.VISIBLE);
            hospitalAddView.setText(dataEntity.getHospital_name());
        }

        if (TextUtils.isEmpty(dataEntity.getContent())) {
            content.setVisibility(View.GONE);
        } else {
            content.setVisibility(View.VISIBLE);
            content.setText(dataEntity.getContent());
        }
        timeView.setText(TimeUtils.format(dataEntity.getCreate_time()));

        // With no comment yet, the comment button shows and the rating is hidden. With a comment,
        // the bar shows the score, so a score of "4.5" gives 4.5 stars; an empty score leaves the
        // bar at whatever rating it last held.
        if (TextUtils.isEmpty(dataEntity.getComment())) {
            ratingBar.setVisibility(View.GONE);
            commentButton.setVisibility(View.VISIBLE);
        } else {
            ratingBar.setVisibility(View.VISIBLE);
            commentButton.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(dataEntity.getScore()))
                ratingBar.setRating(Float.parseFloat(dataEntity.getScore()));
        }
        // A new grid adapter is built on each bind from this item's resource list.
        imageAdapter = new ImageGridViewListAdapter(mContext,
                dataEntity.getResources().getResource());
        images.setAdapter(imageAdapter);
        GridViewUtil.updateGridViewLayoutParams(images, 3);
        // the render is reused for other items, so drop the previous item's photos
        photos.clear();
        // Media URLs are added in resource order, so grid cell i maps to photos index i. For
        // example, three resources give three URLs, and tapping cell 2 opens the pager on the
        // third URL.
        for (int i = 0; i < dataEntity.getResources().getResource().size(); i++) {
            photos.add(dataEntity.getResources().getResource().get(i).getMedia_url());
        }
        sendImView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoMainActivity(dataEntity);
            }
        });
        // The handler reads the photos field when tapped, so it uses the list of the item bound
        // most recently.
        images.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                gotoShowPhotos(photos, position);
            }
        });
    }

    /**
     * Opens the photo pager with the URL list under "photos" and the starting index under
     * "current_item".
     */
    private void gotoShowPhotos(List<String> photos, int position) {

        Intent intent = new Intent(mContext, PhotoPagerActivity.class);
        intent.putStringArrayListExtra("photos", (ArrayList<String>) photos);
        intent.putExtra("current_item", position);
        mContext.startActivity(intent);

    }

    /**
     * Copies the item's name, jid, photo URL and job title into a Doctor, wraps it in a Roster of
     * type 1 and opens MainActivity1 with it. FLAG_ACTIVITY_CLEAR_TOP closes any activities above
     * an existing MainActivity1 in the task.
     */
    private void gotoMainActivity(MyCaseList.DataEntity dataEntity) {

        Roster roster = new Roster();
        Doctor doctor = new Doctor();
        doctor.setDocName(dataEntity.getRealname());
        doctor.setDocJid(dataEntity.getJid());
        doctor.setDocHeaderUrl(dataEntity.getUser_photo_url());
        doctor.setDocDeskWork(dataEntity.getJob_title_name());
        roster.setDoctor(doctor);
        roster.setRosterType(1);
        Intent intent = new Intent(mContext, MainActivity1.class);
        intent.putExtra("roster", roster);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(intent);

    }

}
