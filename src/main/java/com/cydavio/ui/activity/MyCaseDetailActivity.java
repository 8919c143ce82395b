/*
 * Shows one case record passed in the launching intent: the doctor's details, tags, case text, one
 * attached audio clip, video or set of images, and the patient's comment and score. init fills
 * every view once from the record and picks one media view from the resource type. Click handlers
 * then pass the record's fields to other screens: the comment form, the doctor profile, chat, the
 * video player and the photo pager. Audio goes through the shared MediaPlayManager, keyed by this
 * record's list position, while a Handler ticks once a second to move the progress bar. init
 * registers an EventBus subscription and onDestroy removes it; while it is active, a posted
 * comment event updates the comment area in place.
 */
package com.cydavio.ui.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydavio.R;
import com.cydavio.adapter.ImageGridViewListAdapter;
import com.cydavio.base.BaseActivity;
import com.cydavio.bean.Doctor;
import com.cydavio.bean.MyCaseList;
import com.cydavio.bean.Roster;
import com.cydavio.event.MyCaseCommentEvent;
import com.cydavio.manager.MediaPlayManager;
import com.cydavio.ui.fragment.ChatFragment;
import com.cydavio.utils.GridViewUtil;
import com.cydavio.utils.TimeUtils;
import com.cydavio.views.MyGridView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: MyCaseDetailActivity
 * @Description: 病例详情
 */
public class MyCaseDetailActivity extends BaseActivity {

    @ViewInject(R.id.mycase_detail_ratingbar)
    private RatingBar commentRatingbar;
    @ViewInject(R.id.mycase_detail_comment_text)
    private TextView commentTextView;
    @ViewInject(R.id.mycase_detail_comment_layout)
    private LinearLayout commentLayout;
    @ViewInject(R.id.mycase_detail_no_comment_layout)
    private LinearLayout noCommentLayout;
    @ViewInject(R.id.mycase_detail_doctor_ratingbar)
    private RatingBar docRatingBra;
    @ViewInject(R.id.mycase_detail_send_im_button)
    private ImageView sendImView;
    @ViewInject(R.id.mycase_detail_media_layout)
    private RelativeLayout mediaLayout;
    @ViewInject(R.id.mycase_detail_audio_layout)
    private RelativeLayout audioLayout;
    @ViewInject(R.id.mycase_detail_video_layout)
    private RelativeLayout videoLayout;
    @ViewInject(R.id.mycase_detail_single_image)
    private SimpleDraweeView singleView;
    @ViewInject(R.id.mycase_detail_images_gridview)
    private MyGridView imagesGridView;
    @ViewInject(R.id.mycase_detail_audio_play)
    private ImageView playImageView;
    @ViewInject(R.id.base_activity_title_text)
    private TextView title;
    @ViewInject(R.id.base_activity_title_image_back)
    private ImageView back;
    @ViewInject(R.id.mycase_detail_time_text)
    private TextView timeView;
    @ViewInject(R.id.mycase_detail_doctor_photo)
    private SimpleDraweeView docHeadView;
    @ViewInject(R.id.mycase_detail_video_image)
    private SimpleDraweeView videoThumbView;
    @ViewInject(R.id.mycase_detail_doctor_name_text)
    private TextView docNameView;
    @ViewInject(R.id.mycase_detail_doctor_major_text)
    private TextView docMajorView;
    @ViewInject(R.id.mycase_detail_deskwork_text)
    private TextView deskworkView;
    @ViewInject(R.id.mycase_detail_hospital_text)
    private TextView hospitalView;
    @ViewInject(R.id.mycase_detail_goods_text)
    private TextView goodsView;
    @ViewInject(R.id.mycase_detail_content_text)
    private TextView caseContentView;
    @ViewInject(R.id.mycase_detail_audio_current_progress)
    private TextView audioStartTimeView;
    @ViewInject(R.id.mycase_detail_audio_duration)
    private TextView audioEndTimeView;
    @ViewInject(R.id.mycase_detail_audio_progressbar)
    private ProgressBar audioProgressbar;
    @ViewInject(R.id.mycase_detail_comment_button)
    private Button commentButton;

    /**
     * Image URLs in display order; a grid index or 0 for the single image is passed straight to
     * the photo pager as the index into this list.
     */
    private List<String> photos;

    private ImageGridViewListAdapter imageAdapger;

    /**
     * The record on display, read from the intent in init; every later handler reads its fields.
     */
    private MyCaseList.DataEntity dataEntity;

    /**
     * Parsed resource type: 1 is audio, 2 is video, 3 is images.
     */
    private int type;

    /**
     * Index of this record in the case list. It serves as the MediaPlayManager key that tells
     * whether the clip now playing is this screen's, and it is forwarded to the comment screen.
     */
    private int position;

    /**
     * Both values are in milliseconds, since the ticker adds 1000 on each one-second tick.
     */
    private int mCurrentProgress = 0;//音频播放当前进度
    private int max = 0;//音频总时长

    /**
     * Intent extra naming the launching class; init compares it with class names to decide where
     * the record comes from.
     */
    public static final String CASE_FROM = "case_from";//界面跳转

    /**
     * Progress ticker: each message 0 draws the counter, adds one second and posts itself again,
     * so the loop runs until removeMessages(0) is called on stop, on completion or in onDestroy.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // The draw happens before the increment, so the text and bar show the value set on the
            // previous tick. After onPrepared sets 1000, the first tick draws 1000 and leaves 2000
            // for the next one.
            audioProgressbar.setProgress(mCurrentProgress);
            audioStartTimeView.setText(TimeUtils.getInt2String(mCurrentProgress));
            mCurrentProgress += 1000;
            handler.sendEmptyMessageDelayed(0, 1000);
        }

        ;
    };

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_mycase_detail_layout);
    }

    @Override
    public void init() {
        // Registered first so onEventMainThread can receive comment events for the whole life of
        // the screen; it is paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
        // Only a launch from the case list supplies the record and its list position; with no
        // extra, position stays 0.
        if (MyCaseListActivity.class.getName().equals(getIntent().getStringExtra(CASE_FROM))) {
            dataEntity = (MyCaseList.DataEntity) getIntent().getSerializableExtra("data");
            position = getIntent().getIntExtra("position", 0);
        } else if (ChatFragment.class.getName().equals(getIntent().getStringExtra(CASE_FROM))) {

        }

        photos = new ArrayList<String>();

        title.setText("病历详情");
        timeView.setText(TimeUtils.format(dataEntity.getCreate_time()));
        docHeadView.setImageURI(Uri.parse(dataEntity.getUser_photo_url()));
        docNameView.setText(dataEntity.getRealname());
        docMajorView.setText(dataEntity.getJob_title_name());
        //获取星级
        docRatingBra.setRating(dataEntity.getStar_level());
        // The two fields are hidden only when both are empty. If just one is empty, both stay
        // visible and that one shows blank text.
        if (TextUtils.isEmpty(dataEntity.getDept_name()) &&
                TextUtils.isEmpty(dataEntity.getHospital_name())) {
            deskworkView.setVisibility(View.GONE);
            hospitalView.setVisibility(View.GONE);
        } else {
            deskworkView.setText(dataEntity.getDept_name());
            hospitalView.setText(dataEntity.getHospital_name());
        }
        //tag标签
        if (dataEntity.getTag_list() != null && dataEntity.getTag_list().size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < dataEntity.getTag_list().size(); i++) {
                if (i >= dataEntity.getTag_list().size() - 1) {
                    sb.append(dataEntity.getTag_list().get(i).getTag_name());
                } else {
                    sb.append(dataEntity.getTag_list().get(i).getTag_name()).append(" , ");
                }
            }
            goodsView.setVisibility(View.VISIBLE);
            goodsView.setText(sb.toString());
        } else {
            goodsView.setVisibility(View.GONE);
        }
        caseContentView.setText(dataEntity.getContent());

        if (dataEntity.getResources() != null) {
            // The type arrives as a string. A non-numeric value throws NumberFormatException, and
            // a number other than 1 to 3 matches no case, so no media view's visibility is
            // changed.
            type = Integer.parseInt(dataEntity.getResources().getType());
            switch (type) {
                case 1://语音
                    isShowMeidaLayout(true, false, false, false);
                    // Audio and video use only the first resource in the list.
                    initAudio(dataEntity.getResources().getResource().get(0));
                    break;
                case 2://视频
                    isShowMeidaLayout(false, true, false, false);
                    initVideo(dataEntity.getResources().getResource().get(0));
                    break;
                case 3://图片
                    // One image is shown in the large single view; two or more go into the grid.
                    if (dataEntity.getResources().getResource().size() <= 1) {
                        isShowMeidaLayout(false, false, true, false);
                        singleView.setImageURI(Uri.parse(dataEntity.getResources()
                                .getResource().get(0).getMedia_url()));
                        // The single URL still goes into photos so the pager gets a list and opens
                        // at index 0.
                        photos.add(dataEntity.getResources().getResource().get(0).getMedia_url());
                        singleView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                gotoShowPhotos(photos, 0);
                            }
                        });
                    } else {
                        isShowMeidaLayout(false, false, false, true);
                        imageAdapger = new ImageGridViewListAdapter(mContext, dataEntity
                                .getResources().getResource());
                        imagesGridView.setAdapter(imageAdapger);
                        GridViewUtil.updateGridViewLayoutParams(imagesGridView, 3);

                        // Filled in the same order as the list handed to the adapter, so a grid
                        // position names the same URL in the pager.
                        for (int i = 0; i < dataEntity.getResources().getResource().size(); i++) {
                            photos.add(dataEntity.getResources().getResource().get(i).getMedia_url());
                        }
                        imagesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                gotoShowPhotos(photos, position);
                            }
                        });
                    }
                    break;
            }
        } else {
            isShowMeidaLayout(false, false, false, false);
        }

        //判断是否评论过
        if (TextUtils.isEmpty(dataEntity.getComment())) {
            noCommentLayout.setVisibility(View.VISIBLE);
            commentLayout.setVisibility(View.GONE);
        } else {
            noCommentLayout.setVisibility(View.GONE);
            commentLayout.setVisibility(View.VISIBLE);
            commentTextView.setText(dataEntity.getComment());
            if (!TextUtils.isEmpty(dataEntity.getScore())) {
                commentRatingbar.setRating(Float.parseFloat(dataEntity.getScore()));
            }
        }

    }

    /**
     * Shows the current and total times, both 0 on the first call, and makes the audio row a
     * play/stop toggle. A tap stops and resets if this record's clip is playing; otherwise it
     * stops any other clip and starts this one.
     */
    private void initAudio(final MyCaseList.DataEntity.ResourcesEntity.ResourceEntity resourceEntity) {

        audioStartTimeView.setText(TimeUtils.getInt2String(mCurrentProgress));
        audioEndTimeView.setText(TimeUtils.getInt2String(max));
        audioLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is flipped before the branch, so after a start tap the icon is
                // selected and after a stop tap it is not.
                playImageView.setSelected(!playImageView.isSelected());
                audioProgressbar.setProgress(mCurrentProgress);
                // The shared player's current position is compared with this record's position, so
                // a clip playing under a different position is stopped and replaced instead of
                // being taken as this screen's.
                if (position == MediaPlayManager.getCurrentPosition() && MediaPlayManager.isPlaying()) {
                    MediaPlayManager.stop();
                    mCurrentProgress = 0;
                    audioStartTimeView.setText(TimeUtils.getInt2String(mCurrentProgress));
                    audioEndTimeView.setText(TimeUtils.getInt2String(max));
                    // Removing message 0 ends the ticker loop; mCurrentProgress is already back at
                    // 0 for the next start.
                    handler.removeMessages(0);
                } else {
                    if (MediaPlayManager.isPlaying()) {
                        MediaPlayManager.stop();
                    }
                    MediaPlayManager.playSound(resourceEntity.getMedia_url(), position,
                            new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    playImageView.setSelected(false);
                                    // On completion the bar jumps to the full duration and the
                                    // ticker stops. Both counters are then set to 0, so the next
                                    // tap starts from zero and onPrepared reads the duration
                                    // again.
                                    mCurrentProgress = max;
                                    audioProgressbar.setProgress(mCurrentProgress);
                                    audioStartTimeView.setText(TimeUtils.getInt2String(mCurrentProgress));
                                    handler.removeMessages(0);

                                    mCurrentProgress = 0;
                                    max = 0;
                                }
                            },
                            new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    // The duration is known only once the clip is prepared; it
                                    // becomes the bar's maximum.
                                    max = MediaPlayManager.getDuration();
                                    audioProgressbar.setMax(max);

                                    // Moves the counter one second ahead, from 0 to 1000, because
                                    // the first tick fires a second from now and draws the counter
                                    // before adding to it.
                                    mCurrentProgress += 1000;
                                    audioEndTimeView.setText(TimeUtils.getInt2String(max));
                                    handler.sendEmptyMessageDelayed(0, 1000);

                                    MediaPlayManager.start();
                                }
                            });
                }
            }
        });
    }

    /**
     * Shows the thumbnail; a tap opens VideoPlayerActivity with the clip URL and the thumbnail as
     * extras.
     */
    private void initVideo(final MyCaseList.DataEntity.ResourcesEntity.ResourceEntity resourceEntity) {
        videoThumbView.setImageURI(Uri.parse(resourceEntity.getThumbnail()));
        videoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, VideoPlayerActivity.class);
                intent.putExtra("url", resourceEntity.getMedia_url());
                intent.putExtra("thumb", resourceEntity.getThumbnail());
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * The cast holds because init always creates photos as an ArrayList. The pager opens at the
     * given index.
     */
    private void gotoShowPhotos(List<String> photos, int position) {
        Intent intent = new Intent(this, PhotoPagerActivity.class);
        intent.putStringArrayListExtra("photos", (ArrayList<String>) photos);
        intent.putExtra("current_item", position);
        startActivity(intent);
    }

    @Override
    public void initListener() {

    }

    @OnClick(R.id.mycase_detail_comment_button)
    private void comment(View v) {
        // Sends the whole record and its list position to the comment screen, and sets
        // MYCASE_ACTION as the intent's action.
        Intent intent = new Intent(this, MyOrderCommentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("caseList", dataEntity);
        intent.putExtras(bundle);
        intent.putExtra("position", position);
        intent.setAction(MyOrderCommentActivity.MYCASE_ACTION);
        startActivity(intent);
    }

    @OnClick(R.id.mycase_detail_doctor_photo)
    private void jumpToDocInfo(View v) {
        // Opens the doctor's profile using the uid, name and job title from the record.
        Intent intent = new Intent(this, DocInfoActivity.class);
        intent.putExtra("uid", dataEntity.getDoctor_uid());
        intent.putExtra("docName", dataEntity.getRealname());
        intent.putExtra("job", dataEntity.getJob_title_name());
        startActivity(intent);
    }

    /**
     * Shows at most one of the four media views and hides the others. The surrounding media
     * container's visibility is left unchanged.
     */
    private void isShowMeidaLayout(boolean audio, boolean video, boolean singleImage, boolean images) {
        audioLayout.setVisibility(audio ? View.VISIBLE : View.GONE);
        videoLayout.setVisibility(video ? View.VISIBLE : View.GONE);
        singleView.setVisibility(singleImage ? View.VISIBLE : View.GONE);
        imagesGridView.setVisibility(images ? View.VISIBLE : View.GONE);
    }

    @OnClick(R.id.base_activity_title_image_back)
    private void finishThis(View v) {
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @OnClick(R.id.mycase_detail_send_im_button)
    private void gotoMainActivityIM(View view) {
        // Builds a roster entry of type 1 for the doctor from the record's name, jid, photo URL
        // and job title, and opens MainActivity1 with it. FLAG_ACTIVITY_CLEAR_TOP finishes any
        // activities above an existing MainActivity1 in the task, and this one is among them.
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

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Stops the progress ticker, and the clip if this screen is playing it.
        handler.removeMessages(0);
        // The selected play icon is taken to mean this screen started the clip now playing, so a
        // clip started elsewhere keeps playing.
        if (playImageView.isSelected()) {
            MediaPlayManager.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Runs on the main thread after a comment is posted; shows the event's text and score.
     */
    public void onEventMainThread(MyCaseCommentEvent event) {
        // Switches to the commented layout. The score arrives as a number, so it needs none of the
        // parsing init does.
        noCommentLayout.setVisibility(View.GONE);
        commentLayout.setVisibility(View.VISIBLE);
        commentTextView.setText(event.getComment());
        commentRatingbar.setRating(event.getScore());
    }
}
