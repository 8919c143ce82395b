/*
 * Renders a doctor introduction item that has audio: a title, an optional description, and a play
 * control with progress and duration labels. Playback goes through the static MediaPlayManager,
 * which records the position now playing. Tapping the row stops playback if this position is
 * playing; otherwise it stops any other playback and starts this item's first media URL. Once the
 * audio is prepared, its duration becomes the bar's max, and a Handler loop adds 1000 ms to
 * mCurrentProgress each second until the item stops, completes, or the holder moves to another
 * position.
 */
package com.cydavio.render;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydavio.R;
import com.cydavio.adapter.DocInfoIntroduceListAdapter;
import com.cydavio.base.BaseTypeHolder;
import com.cydavio.bean.Introduce;
import com.cydavio.event.AdapterTypeRender;
import com.cydavio.manager.MediaPlayManager;
import com.cydavio.utils.TimeUtils;

public class DocinfoIntroduceAudioRender implements AdapterTypeRender<BaseTypeHolder> {
    private BaseTypeHolder mHolder;
    private Context mContext;
    private DocInfoIntroduceListAdapter mAdapter;
    private TextView title;
    private TextView content;
    private TextView progress;
    private TextView duration;
    private ProgressBar progressBar;
    private RelativeLayout rootContent;
    private ImageView play;

    /**
     * Elapsed playback in milliseconds, counted by the tick loop rather than read back from the
     * player.
     */
    private int mCurrentProgress = 0;
    /**
     * Duration in milliseconds from MediaPlayManager once prepared; it is 0 before that and again
     * after completion.
     */
    private int max = 0;
    // Advances the progress display once per second while this row's audio plays
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // If the holder now shows a different position than the one playing, the loop ends
            // without rescheduling, so these views stop updating for audio that is not theirs.
            if (mHolder.getRealItemPosition() != MediaPlayManager.getCurrentPosition())
                return;
            progressBar.setProgress(mCurrentProgress);
            progress.setText(TimeUtils.getInt2String(mCurrentProgress));
            // The first tick, one second after prepare, shows 1000 because onPrepared already
            // added 1000; each later tick adds another 1000.
            mCurrentProgress += 1000;
            handler.sendEmptyMessageDelayed(0, 1000);
        }
    };

    public DocinfoIntroduceAudioRender(Context context, DocInfoIntroduceListAdapter adapter) {
        this.mContext = context;
        this.mAdapter = adapter;
        View view = LayoutInflater.from(context).inflate(R.layout.docinfo_introduce_list_item_type_audio, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        mHolder = new BaseTypeHolder(view);

    }

    @Override
    public void fitEvents() {
        // fitDatas sets a new listener on this same view, which replaces this one once fitDatas
        // has run.
        mHolder.obtainView(R.id.introduce_list_item_audio, RelativeLayout.class).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHolder.obtainView(R.id.introduce_list_item_play, ImageView.class)
                        .setSelected(!mHolder.obtainView(R.id.introduce_list_item_play, ImageView.class)
                                .isSelected());
            }
        });
    }

    @Override
    public BaseTypeHolder getReusableComponent() {
        return mHolder;
    }


    @Override
    public void fitDatas(final int position) {
        final Introduce.DataEntity.ResumeEntity resume = mAdapter.getResume().get(position);
        rootContent = mHolder.obtainView(R.id.introduce_list_item_audio, RelativeLayout.class);
        title = mHolder.obtainView(R.id.introduce_list_item_title, TextView.class);
        content = mHolder.obtainView(R.id.introduce_list_item_content, TextView.class);
        progress = mHolder.obtainView(R.id.introduce_list_item_audio_current_progress, TextView.class);
        duration = mHolder.obtainView(R.id.introduce_list_item_audio_duration, TextView.class);
        progressBar = mHolder.obtainView(R.id.introduce_list_item_progressbar, ProgressBar.class);
        play = mHolder.obtainView(R.id.introduce_list_item_play, ImageView.class);

        title.setText(resume.getTitle());
        if (TextUtils.isEmpty(resume.getDescription())) {
            content.setVisibility(View.GONE);
        } else {
            content.setVisibility(View.VISIBLE);
            content.setText(resume.getDescription());
        }

        // Counters belong to this render, so they are shown only for the item last played.
        boolean lastPlayed = position == MediaPlayManager.getCurrentPosition();
        progress.setText(TimeUtils.getInt2String(lastPlayed ? mCurrentProgress : 0));
        duration.setText(TimeUtils.getInt2String(lastPlayed ? max : 0));

        rootContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The play icon's selected state flips on every tap, before either branch runs.
                play.setSelected(!play.isSelected());
                progressBar.setProgress(0);
                // A second tap on the item that is playing stops it and its tick loop; the
                // counter starts over at the next play.
                if (position == MediaPlayManager.getCurrentPosition() && MediaPlayManager.isPlaying()) {
                    MediaPlayManager.stop();
                    handler.removeMessages(0);
                    // After a stop, the labels keep the counts reached at that moment.
                    progress.setText(TimeUtils.getInt2String(mCurrentProgress));
                    duration.setText(TimeUtils.getInt2String(max));
                } else {
                    if (MediaPlayManager.isPlaying()) {
                        MediaPlayManager.stop();
                    }
                    // Counting restarts from zero for the newly started item.
                    mCurrentProgress = 0;
                    // Only the first resource's media URL is played, so the resource list must
                    // hold at least one entry or get(0) throws.
                    MediaPlayManager.playSound(resume.getResources().getResource().get(0).getMedia_url(), position, new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            play.setSelected(false);
                            // On completion the bar and label jump to the full duration. Both
                            // counters then reset to 0, so a later bind shows 0 for progress and
                            // duration.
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
                            // The duration is only available after preparation; using it as the
                            // bar max keeps progress in the same millisecond units.
                            max = MediaPlayManager.getDuration();
                            progressBar.setMax(max);
                            mCurrentProgress += 1000;
                            duration.setText(TimeUtils.getInt2String(max));
                            handler.sendEmptyMessageDelayed(0, 1000);
                            // Playback starts only after the first tick has been scheduled.
                            MediaPlayManager.start();
                        }
                    });

                }
            }
        });
    }
}
