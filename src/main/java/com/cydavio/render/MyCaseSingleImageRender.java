/*
 * Binds a case list item that shows at most one image, next to the doctor's photo, name, title and
 * hospital, the case text, the time, and either a comment button or a rating. The constructor
 * inflates the layout once and keeps it in a holder that the adapter reuses. fitEvents registers
 * the click listeners once; they resolve the item position only when clicked. fitDatas fills the
 * views for a given position, showing the first resource's thumbnail, or its full media URL when
 * no thumbnail exists. Tapping the image opens the photo pager on that one full-size URL, and the
 * message button opens the chat screen for the item's doctor.
 */
package com.cydavio.render;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cydavio.R;
import com.cydavio.adapter.MyCaseListAdapter;
import com.cydavio.base.BaseTypeHolder;
import com.cydavio.bean.Doctor;
import com.cydavio.bean.MyCaseList;
import com.cydavio.bean.Roster;
import com.cydavio.event.AdapterTypeRender;
import com.cydavio.ui.activity.MainActivity1;
import com.cydavio.ui.activity.PhotoPagerActivity;
import com.cydavio.utils.TimeUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 病例单图渲染界面
 */
public class MyCaseSingleImageRender implements AdapterTypeRender<BaseTypeHolder> {

    private Context mContext;
    private BaseTypeHolder mHolder;
    private MyCaseListAdapter mAdapter;
    private SimpleDraweeView image;
    private SimpleDraweeView docHeadView;
    private ImageView sendImView;
    private TextView docNameView;
    private TextView docMajorView;
    private TextView hospitalAddView;
    private TextView content;
    private Button commentButton;
    private RatingBar ratingBar;
    private TextView timeView;

    /**
     * The image click handler empties this list and refills it with a single URL on each tap. It
     * is created as an ArrayList so the cast in gotoShowPhotos holds.
     */
    private List<String> photos;

    public MyCaseSingleImageRender(Context context, MyCaseListAdapter adapter) {
        this.mContext = context;
        this.mAdapter = adapter;
        // Inflating with a null parent drops the layout's root params, so full width and content
        // height are set explicitly below.
        View view = LayoutInflater.from(context).inflate(R.layout.mycase_list_item_type_single_image, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);
        this.mHolder = new BaseTypeHolder(view);
        photos = new ArrayList<>();
    }

    @Override
    public void fitEvents() {
        // The list is rebuilt at click time from the holder's current position, so the pager gets
        // the first resource's full media URL rather than the thumbnail bound in fitDatas. It
        // opens at index 0, the only entry.
        mHolder.obtainView(R.id.mycase_list_item_single_image, SimpleDraweeView.class).setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                // show only the photo of the clicked item
                photos.clear();
                photos.add(mAdapter.getDataEntity().get(mHolder.getRealItemPosition()).getResources().getResource().get(0)
                        .getMedia_url());
                gotoShowPhotos(photos, 0);
            }
        });

        // A tap on the rest of the item goes to the adapter's item listener with the position the
        // holder reports at click time.
        mHolder.obtainView(R.id.mycase_list_item_type_image_rootview, LinearLayout.class).setOnClickListener
                (new View
                        .OnClickListener
                        () {
                    @Override
                    public void onClick(View v) {

                        // The listener is fetched from the adapter on each click and may be null;
                        // if it is, the click is ignored.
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

        // The doctor photo click asks the adapter's listener to jump to that doctor's info for the
        // current position.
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

    /**
     * Starts the photo pager with the URL list as "photos" and the first page to show as
     * "current_item".
     */
    private void gotoShowPhotos(List<String> photos, int position) {

        Intent intent = new Intent(mContext, PhotoPagerActivity.class);
        intent.putStringArrayListExtra("photos", (ArrayList<String>) photos);
        intent.putExtra("current_item", position);
        mContext.startActivity(intent);

    }

    @Override
    public BaseTypeHolder getReusableComponent() {
        return mHolder;
    }

    /**
     * Views are looked up again on every call, and the message listener is recreated so that it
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
        image = mHolder.obtainView(R.id.mycase_list_item_single_image, SimpleDraweeView.class);

        docHeadView.setImageURI(Uri.parse(dataEntity.getUser_photo_url()));
        docNameView.setText(dataEntity.getRealname());
        docMajorView.setText(dataEntity.getJob_title_name());
        // The hospital and content rows switch back to visible when they have text, because a
        // reused view may still be hidden from an earlier item.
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

        // An empty comment shows the comment button and hides the rating. Otherwise the rating bar
        // shows the parsed score, so "3" gives 3 stars; an empty score leaves the rating the bar
        // already had.
        if (TextUtils.isEmpty(dataEntity.getComment())) {
            ratingBar.setVisibility(View.GONE);
            commentButton.setVisibility(View.VISIBLE);
        } else {
            ratingBar.setVisibility(View.VISIBLE);
            commentButton.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(dataEntity.getScore()))
                ratingBar.setRating(Float.parseFloat(dataEntity.getScore()));
        }

        // The image is shown only when the resources object and its list are both non-null and the
        // list has at least one entry. In any other case it is set to GONE, which also hides an
        // image left visible by an earlier bind.
        if (null != dataEntity.getResources() && null != dataEntity.getResources().getResource() &&
                dataEntity.getResources().getResource().size() > 0) {
            image.setVisibility(View.VISIBLE);
            // A null or empty thumbnail makes the view load the full media URL instead.
            if (TextUtils.isEmpty(dataEntity.getResources().getResource().get(0).getThumbnail())) {
                image.setImageURI(Uri.parse(dataEntity.getResources().getResource().get(0).getMedia_url()));
            } else {
                image.setImageURI(Uri.parse(dataEntity.getResources().getResource().get(0).getThumbnail()));
            }
        } else {
            image.setVisibility(View.GONE);
        }

        // The handler captures this bind's entity, so the chat opens for the doctor of the item
        // shown.
        sendImView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoMainActivity(dataEntity);
            }
        });
    }

    /**
     * Puts the item's name, jid, photo URL and job title into a Doctor inside a Roster of type 1
     * and opens MainActivity1 with it. FLAG_ACTIVITY_CLEAR_TOP closes any activities stacked above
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
