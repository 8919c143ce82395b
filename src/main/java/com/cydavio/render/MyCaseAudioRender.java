/*
 * Renders a case entry from MyCaseListAdapter with doctor details, case text, creation time,
 * either a rating or a comment button, and an inline audio clip. fitEvents routes taps on the row,
 * the comment button and the doctor photo to the adapter's MyCaseListOnClickListener with the
 * holder's position. fitDatas binds the data and sets click handlers for the IM button and the
 * audio area. The audio-area handler replaces the toggle-only one that fitEvents set on the same
 * view, so fitDatas must follow fitEvents. Playback goes through the static MediaPlayManager,
 * which tracks a single current position. The fields mCurrentProgress and max, together with
 * handler, drive this row's progress bar and time labels.
 */
package com.cydavio.render;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.cydavio.manager.MediaPlayManager;
import com.cydavio.ui.activity.MainActivity1;
import com.cydavio.utils.TimeUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class MyCaseAudioRender implements AdapterTypeRender<BaseTypeHolder> {
	private Context mContext;
	private BaseTypeHolder mHolder;
	private MyCaseListAdapter mAdapter;
	private SimpleDraweeView docHeadView;
	private ImageView sendImView;
	private TextView docNameView;
	private TextView docMajorView;
	private TextView hospitalAddView;
	/** 病例主要内容 */
	private TextView content;
	/** 待点评 */
	private Button commentButton;
	/** 已点评，显示星级评分 */
	private RatingBar ratingBar;
	/** 创建病例时间 */
	private TextView timeView;
	
	private RelativeLayout rootContent;
	private TextView progress;
	private TextView duration;
	private ProgressBar progressBar;
	private ImageView play;


	// 当前播放进度
	private int mCurrentProgress;
	/**
	 * Clip length as reported by MediaPlayManager.getDuration() once prepared; 0 before that and
	 * after completion.
	 */
	private int max;
	public MyCaseAudioRender(Context context, MyCaseListAdapter adapter) {
		this.mCurrentProgress = 0;
		this.max = 0;
		this.mContext = context;
		this.mAdapter = adapter;
		View v = LayoutInflater.from(context).inflate(
				R.layout.mycase_list_item_type_audio, null);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		v.setLayoutParams(layoutParams);
		this.mHolder = new BaseTypeHolder(v);
	}

	@Override
	public void fitEvents() {
		// Only toggles the play icon; fitDatas later sets a new listener on this same view, which
		// replaces this one.
		mHolder.obtainView(R.id.mycase_list_item_audio,RelativeLayout.class).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mHolder.obtainView(R.id.mycase_list_item_play,ImageView.class).setSelected(mHolder.obtainView(R.id.mycase_list_item_play,ImageView.class).isSelected() ? false : true);
			}
		});
		mHolder.obtainView(
				R.id.mycase_list_item_type_audio_rootview,LinearLayout.class)
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is fetched when clicked, so it may be set on the adapter after rows
				// exist; when it is null the tap does nothing.
				MyCaseListAdapter.MyCaseListOnClickListener listener = mAdapter.getListener();
				if (listener != null) {
					listener.onItemClickListener(mHolder.getRealItemPosition());
				}
			}
		});

		mHolder.obtainView(
				R.id.mycase_list_item_comment_button, Button.class)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MyCaseListAdapter.MyCaseListOnClickListener listener = mAdapter
								.getListener();
						if (listener != null) {
							listener.comment(mHolder.getRealItemPosition());
						}
					}
				});

		mHolder.obtainView(R.id.mycase_list_item_doctor_photo)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MyCaseListAdapter.MyCaseListOnClickListener listener = mAdapter
								.getListener();
						if (listener != null) {
							listener.jumpToDocInfo(mHolder
									.getRealItemPosition());
						}
					}
				});

	}

	@Override
	public BaseTypeHolder getReusableComponent() {
		return mHolder;
	}

	@Override
	public void fitDatas(final int position) {
		final MyCaseList.DataEntity dataEntity = mAdapter.getDataEntity().get(position);
		docHeadView = mHolder.obtainView(R.id.mycase_list_item_doctor_photo);
		sendImView = mHolder.obtainView(R.id.mycase_list_item_send_im_button);
		docNameView = mHolder.obtainView(R.id.mycase_list_item_doctor_name_text, TextView.class);
		docMajorView = mHolder.obtainView(R.id.mycase_list_item_doctor_major_text,TextView.class);
		hospitalAddView = mHolder.obtainView(R.id.mycase_list_item_hospital_text, TextView.class);
		content = mHolder.obtainView(R.id.mycase_list_item_content_text, TextView.class);
		commentButton = mHolder.obtainView(R.id.mycase_list_item_comment_button, Button.class);
		ratingBar = mHolder.obtainView(R.id.mycase_list_item_ratingbar, RatingBar.class);
		timeView = mHolder.obtainView(R.id.mycase_list_item_time_text);
		
		rootContent = mHolder.obtainView(R.id.mycase_list_item_audio, RelativeLayout.class);
		progress = mHolder.obtainView(R.id.mycase_list_item_audio_current_progress, TextView.class);
		duration = mHolder.obtainView(R.id.mycase_list_item_audio_duration, TextView.class);
		progressBar = mHolder.obtainView(R.id.mycase_list_item_progressbar, ProgressBar.class);
		play = mHolder.obtainView(R.id.mycase_list_item_play, ImageView.class);

		docHeadView.setImageURI(Uri.parse(dataEntity.getUser_photo_url()));
		docNameView.setText(dataEntity.getRealname());
		docMajorView.setText(dataEntity.getJob_title_name());
		if(TextUtils.isEmpty(dataEntity.getHospital_name())){
			hospitalAddView.setVisibility(View.GONE);
		}else{
			hospitalAddView.setVisibility(View.VISIBLE);
			hospitalAddView.setText(dataEntity.getHospital_name());
		}
		if(TextUtils.isEmpty(dataEntity.getContent())){
			content.setVisibility(View.GONE);
		}else{
			content.setVisibility(View.VISIBLE);
			content.setText(dataEntity.getContent());
		}
		timeView.setText(TimeUtils.format(dataEntity.getCreate_time()));

		// No comment text means the case awaits review, so the comment button shows; otherwise the
		// rating replaces it.
		if (TextUtils.isEmpty(dataEntity.getComment())) {
			ratingBar.setVisibility(View.GONE);
			commentButton.setVisibility(View.VISIBLE);
		} else {
			ratingBar.setVisibility(View.VISIBLE);
			commentButton.setVisibility(View.GONE);
			// The score is parsed only when non-empty; a non-numeric score throws.
			if (!TextUtils.isEmpty(dataEntity.getScore()))
				ratingBar.setRating(Float.parseFloat(dataEntity.getScore()));
		}
		
		// Set on every bind so the click captures the dataEntity of the current position.
		sendImView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoMainActivity(dataEntity);
			}
		});
		// These labels show the render's own counters, which fitDatas does not reset.
		progress.setText(TimeUtils.getInt2String(mCurrentProgress));
		duration.setText(TimeUtils.getInt2String(max));
		
		rootContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				play.setSelected(play.isSelected() ? false : true);
				progressBar.setProgress(0);
				// Tapping the row that is already playing stops it; any other tap stops whatever
				// is playing and starts this row's first resource.
				if (position == MediaPlayManager.getCurrentPosition() && MediaPlayManager.isPlaying()) {// 停止播放
					MediaPlayManager.stop();
					handler.removeMessages(0);
					mCurrentProgress = 0;
					progress.setText(TimeUtils.getInt2String(mCurrentProgress));
					duration.setText(TimeUtils.getInt2String(max));
				} else {
					if (MediaPlayManager.isPlaying()) {
						MediaPlayManager.stop();
					}
					mCurrentProgress = 0;
					// Passing position lets later taps and the handler compare against
					// MediaPlayManager.getCurrentPosition().
					MediaPlayManager.playSound(
							dataEntity.getResources().getResource().get(0).getMedia_url(),
							position, new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									play.setSelected(false);
									// Fills the bar and label to the full length, for example a
									// max of 65000 shows getInt2String(65000), then clears both
									// counters for the next play.
									mCurrentProgress = max;
									progressBar.setProgress(mCurrentProgress);
									progress.setText(TimeUtils.getInt2String(mCurrentProgress));
									handler.removeMessages(0);
									mCurrentProgress = 0;
									max = 0;
								}
							}, new MediaPlayer.OnPreparedListener() {
								@Override
								public void onPrepared(MediaPlayer mp) {
									max = MediaPlayManager.getDuration();
									progressBar.setMax(max);
									// Counts one tick ahead: the first message, 1000 later, shows
									// 1000 and stores 2000; the next shows 2000.
									mCurrentProgress += 1000;
									duration.setText(TimeUtils.getInt2String(max));
									handler.sendEmptyMessageDelayed(0, 1000);
									// Playback starts only after the duration, bar maximum and
									// first tick are set up.
									MediaPlayManager.start();
								}
							});
				}
			}
		});
	}
	
	/**
	 * Builds a Doctor from the row's fields and wraps it in a Roster of type 1. Starts
	 * MainActivity1 with FLAG_ACTIVITY_CLEAR_TOP, which removes activities above an existing
	 * instance in the task.
	 */
	private void gotoMainActivity(MyCaseList.DataEntity dataEntity){
		Roster roster = new Roster();
		Doctor doctor = new Doctor();
		doctor.setDocName(dataEntity.getRealname());
		doctor.setDocJid(dataEntity.getJid());
		doctor.setDocHeaderUrl(dataEntity.getUser_photo_url());
		doctor.setDocDeskWork(dataEntity.getJob_title_name());
		roster.setDoctor(doctor);
		roster.setRosterType(1);
		Intent docIntent = new Intent(mContext, MainActivity1.class);
		docIntent.putExtra("roster", roster);
		docIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mContext.startActivity(docIntent);
	}
	
	/**
	 * Ticks every 1000 ms with message 0 and keeps rescheduling itself until removeMessages(0) is
	 * called on stop or completion, or another row's clip starts.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (mHolder.getRealItemPosition() != MediaPlayManager.getCurrentPosition())
				return;
			// Shows the elapsed value, then advances it by 1000 for the next tick.
			progressBar.setProgress(mCurrentProgress);
			progress.setText(TimeUtils.getInt2String(mCurrentProgress));
			mCurrentProgress = mCurrentProgress + 1000;
			handler.sendEmptyMessageDelayed(0, 1000);
		}
	};
	
}
