/*
 * Binds a case list item that shows a video preview, next to the doctor's photo, name, title and
 * hospital, the case text, the time, and either a comment button or a rating. The layout is
 * inflated once in the constructor and held by a holder that the adapter reuses. fitEvents
 * registers listeners that read the holder's position at click time. A tap on the video area
 * starts the video player with the first resource's media URL and thumbnail. fitDatas fills the
 * views for one position, and the message button opens the chat screen for the item's doctor.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydavio.R;
import com.cydavio.adapter.MyCaseListAdapter;
import com.cydavio.base.BaseTypeHolder;
import com.cydavio.bean.Doctor;
import com.cydavio.bean.MyCaseList;
import com.cydavio.bean.Roster;
import com.cydavio.event.AdapterTypeRender;
import com.cydavio.ui.activity.MainActivity1;
import com.cydavio.ui.activity.VideoPlayerActivity;
import com.cydavio.utils.TimeUtils;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 我的病例视频渲染界面
 */
public class MyCaseVideoRender implements AdapterTypeRender<BaseTypeHolder> {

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
    private RelativeLayout videoLayout;

    public MyCaseVideoRender(Context context, MyCaseListAdapter adapter) {
        this.mContext = context;
        this.mAdapter = adapter;
        // The null parent drops the layout's root params, so width and height are set explicitly
        // to full width and content height.
        View view = LayoutInflater.from(context).inflate(R.layout.mycase_list_item_type_video, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);
        this.mHolder = new BaseTypeHolder(view);
    }

    @Override
    public void fitEvents() {

        // Both extras come from the first resource of the item at the holder's current position,
        // read when the click happens: the media URL as "url" and the thumbnail as "thumb".
        mHolder.obtainView(R.id.mycase_list_item_video, RelativeLayout.class).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, VideoPlayerActivity.class);
                intent.putExtra("url", mAdapter.getDataEntity().get(mHolder.getRealItemPosition()).getResources()
                        .getResource().get(0).getMedia_url());
                intent.putExtra("thumb", mAdapter.getDataEntity().get(mHolder.getRealItemPosition()).getResources()
                        .getResource().get(0).getThumbnail());
                mContext.startActivity(intent);
            }
        });

        // A tap elsewhere on the item is passed to the adapter's item listener with the click-time
        // position.
        mHolder.obtainView(R.id.mycase_list_item_type_video_rootview, LinearLayout.class).setOnClickListener(new
                                                                                                                     View
                .OnClickListener() {
            @Override
            public void onClick(View v) {

                // The adapter's listener can be null, and then the click has no effect.
                MyCaseListAdapter.MyCaseListOnClickListener onClickListener = mAdapter.getListener();
                if (null != onClickListener) {
                    onClickListener.onItemClickListener(mHolder.getRealItemPosition());
                }
            }
        });

        // The comment button forwards the current position to the listener's comment callback.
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

        // The doctor photo forwards the current position to the listener's doctor-info callback.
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
     * All views are looked up on each bind, and the message listener is replaced so that it
     * captures this position's entity.
     */
    @Override
    public void fitDatas(int position) {
        final MyCaseList.DataEntity dataEntity = mAdapter.getDataEntity().get(position);

        docHeadView = mHolder.obtainView(R.id.mycase_list_item_doctor_photo);
        sendImView = mHolder.obtainView(R.id.mycase_list_item_send_im_button);
        docNameView = mHolder.obtainView(R.id.mycase_list_item_doctor_name_text);
        docMajorView = mHolder.obtainView(R.id.mycase_list_item_doctor_major_text);
        hospitalAddView = mHolder.obtainView(R.id.mycase_list_item_hospital_text);
        content = mHolder.obtainView(R.id.mycase_list_item_content_text);
        videoLayout = mHolder.obtainView(R.id.mycase_list_item_video);
        image = mHolder.obtainView(R.id.mycase_list_item_video_image);
        commentButton = mHolder.obtainView(R.id.mycase_list_item_comment_button);
        ratingBar = mHolder.obtainView(R.id.mycase_list_item_ratingbar);
        timeView = mHolder.obtainView(R.id.mycase_list_item_time_text);

        docHeadView.setImageURI(Uri.parse(dataEntity.getUser_photo_url()));
        docNameView.setText(dataEntity.getRealname());
        docMajorView.setText(dataEntity.getJob_title_name());
        // The hospital and content rows are re-shown when they have text, since a reused view may
        // have been hidden by a previous item.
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
        // The preview shows the first resource's thumbnail, passed to the view as a string.
        image.setImageURI(dataEntity.getResources().getResource().get(0).getThumbnail());
        timeView.setText(TimeUtils.format(dataEntity.getCreate_time()));

        // With no comment, the comment button shows and the rating hides. With a comment, the
        // rating comes from the score, so "5" fills 5 stars; an empty score keeps the bar's
        // previous rating.
        if (TextUtils.isEmpty(dataEntity.getComment())) {
            ratingBar.setVisibility(View.GONE);
            commentButton.setVisibility(View.VISIBLE);
        } else {
            ratingBar.setVisibility(View.VISIBLE);
            commentButton.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(dataEntity.getScore()))
                ratingBar.setRating(Float.parseFloat(dataEntity.getScore()));
        }

        // The handler is bound to this entity, so the chat opens with the doctor of the item
        // currently shown.
        sendImView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoMainActivity(dataEntity);
            }
        });
    }

    /**
     * Builds a Doctor from the item's name, jid, photo URL and job title, wraps it in a Roster of
     * type 1, and opens MainActivity1 with it. FLAG_ACTIVITY_CLEAR_TOP closes any activities above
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
