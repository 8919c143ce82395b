/*
 * Plays one video, from a local file path or from a path starting with "http", on a SurfaceView,
 * with a Fresco cover image shown until playback is ready; both come from the "url" and "thumb"
 * intent extras. init binds the views and registers the surface callback. surfaceCreated then
 * calls play, which builds a fresh MediaPlayer and prepares it asynchronously. onPrepared starts
 * playback and launches a polling thread that posts the position to the main-thread handler once a
 * second, which updates the seek bar and time text. Playback state lives in mediaPlayer, isPlaying
 * and currentPosition, which the click handlers, surface callbacks, poller and player listeners
 * all read and write.
 */
package com.cydavio.ui.activity;

import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cydavio.R;
import com.cydavio.base.BaseActivity;
import com.cydavio.utils.LogUtils;
import com.cydavio.utils.UIUtils;
import com.cydavio.views.RoundProgressBar;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;

/**
 * Registered with each new player as its video-size listener, and as the click listener for the
 * back button, the surface and the play button.
 */
public class VideoPlayerActivity extends BaseActivity implements MediaPlayer.OnVideoSizeChangedListener, View.OnClickListener {
    //封面图片
    private String thumb;
    /**
     * Any value not beginning with "http" is treated as a local file path and must exist; "https"
     * URLs also match the prefix and are opened as a Uri.
     */
    private String path;
    //返回按钮
    private ImageView back;
    //标题
    private TextView title;
    //开始和暂停
    private ImageView playOrStop;
    //开始和暂停
    private ImageView centerPlay;
    //进度条
    private SeekBar seekBar;
    //开始时间
    private TextView startTime;
    //结束时间
    private TextView maxTime;
    //视频播放
    private SurfaceView surfaceView;
    //缩略图
    private SimpleDraweeView thumbImageView;
    private int mVideoHeight;
    private int mVideoWidth;
    private int mSurfaceViewHeight;
    /**
     * Filled with the screen's pixel size in init; only the width is used, when scaling portrait
     * video.
     */
    private int mSurfaceViewWidth;

    //缓冲加载
    private RoundProgressBar progressBar;
    /**
     * Filled by the ViewInject annotation instead of findViewById; init sets its background, so
     * the injection must already have happened by then.
     */
    @ViewInject(R.id.title_layout)
    private RelativeLayout titleLayout;
    //media player
    private MediaPlayer mediaPlayer;
    /**
     * Loop condition for the polling thread: set true when a player is prepared, cleared by
     * completion, error and stop.
     */
    private boolean isPlaying = false;
    /**
     * Last position in milliseconds, written by the handler every second and by surfaceDestroyed,
     * and used by surfaceCreated to resume at the same place.
     */
    private int currentPosition = 0;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_video_player);
    }

    @Override
    public void initListener() {

    }

    //监听
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_videos_start_or_stop_button://播放开始暂停
                //mediaPlayer为空表示没有播放，此时开始播放
                if (mediaPlayer == null) {
                    play(0);
                    centerPlay.setVisibility(View.GONE);
                } else {
                    // With a player present, pause() works as a toggle: it pauses a playing player
                    // and restarts a paused one.
                    pause();
                }
                break;
            case R.id.myorder_activity_title_image_back:
                finish();
                break;
        }
    }

    @Override
    public void init() {
        //获取页面传过来的path
        path = getIntent().getStringExtra("url");
        //获取封面图片
        thumb = getIntent().getStringExtra("thumb");
        back = (ImageView) findViewById(R.id.myorder_activity_title_image_back);
        title = (TextView) findViewById(R.id.myorder_activity_title_menu_text);
        playOrStop = (ImageView) findViewById(R.id.play_videos_start_or_stop_button);
        centerPlay = (ImageView) findViewById(R.id.play_videos_button);
        thumbImageView = (SimpleDraweeView) findViewById(R.id.play_videos_thumb_image);
        seekBar = (SeekBar) findViewById(R.id.play_videos_seekbar);
        startTime = (TextView) findViewById(R.id.play_videos_runtime_text);
        maxTime = (TextView) findViewById(R.id.play_videos_maxtime_text);
        surfaceView = (SurfaceView) findViewById(R.id.play_videos_SurfaceView);
        progressBar = (RoundProgressBar) findViewById(R.id.play_videos_loading);
        // A null thumb becomes an empty string so Uri.parse always gets a non-null argument.
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(thumb == null ? "" : thumb))
                .setAutoRotateEnabled(true).build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .setOldController(thumbImageView.getController())
                .build();
        thumbImageView.setController(controller);
        titleLayout.setBackgroundColor(Color.parseColor("#D4000000"));
        title.setCompoundDrawables(null, null, null, null);
        title.setText("");
        progressBar.setVisibility(View.GONE);
        //设置监听
        back.setOnClickListener(this);
        surfaceView.setOnClickListener(this);
        playOrStop.setOnClickListener(this);
        //声明SurfaceHolder
        surfaceView.getHolder().addCallback(callback);
        //SetType设置显示类型
        surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        //拖动监听
        seekBar.setOnSeekBarChangeListener(change);
        centerPlay.setVisibility(View.GONE);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mSurfaceViewWidth = dm.widthPixels;
        mSurfaceViewHeight = dm.heightPixels;
    }

    /* 实例化 SurfaceHolder.Callback 它可监听Surface状态 */
    private SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            LogUtils.e("SurfaceHolder 被销毁");
            // The player is stopped but not released here; the next play() call releases it and
            // builds a new one.
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    // When the player is paused, this branch is skipped and currentPosition keeps
                    // the last value polled by the handler.
                    currentPosition = mediaPlayer.getCurrentPosition();
                    mediaPlayer.stop();
                }
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            LogUtils.e("SurfaceHolder 被创建");
            // Clearing the saved position after resuming keeps a stale value from being reused.
            if (currentPosition > 0) {
                play(currentPosition);
                currentPosition = 0;
            } else {
                play(0);
            }
        }

        /* SurfaceHolder 大小被改变时 */
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            LogUtils.e("SurfaceHolder 大小改变");
        }
    };

    /* 实例化 SeekBar.OnSeekBarChangeListener() */
    private SeekBar.OnSeekBarChangeListener change = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            /* 取得目前进度条的刻度 */
            int progress = seekBar.getProgress();
            // Progress is in milliseconds, because onPrepared sets the bar's max to the duration.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                /* 设置当前播放的位置 */
                mediaPlayer.seekTo(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }
    };

    /**
     * Created on the main thread with the activity, so handleMessage runs there and may touch
     * views posted from the polling thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 1 is the only code sent, by the polling thread, with the position under
                // "current".
                case 1:
                    /* 设置播放的位置 */
                    seekBar.setProgress(msg.getData().getInt("current"));
                    startTime.setText(millisToTime(msg.getData().getInt("current")));
                    currentPosition = msg.getData().getInt("current");
                    break;
            }
        }
    };

    //将毫秒数转为mm:ss格式
    private String millisToTime(int time) {
        String timeStr = null;
        int minute = 0;
        if (time <= 0)
            return "00:00";
        else {
            // Example: 125000 ms gives minute 2, remainder 5000, second 5, so the result is
            // "02:05".
            minute = time / (60 * 1000);
            if (minute < 60) {
                int second = time % (60 * 1000);
                timeStr = unitFormat(minute) + ":" + unitFormat(second / 1000);
            }
        }
        return timeStr;
    }

    //如果长度小于10的话补齐0
    private String unitFormat(int i) {
        String retStr = null;
        // Example: 7 becomes "07", while 42 is returned as "42".
        if (i >= 0 && i < 10)
            retStr = "0" + Integer.toString(i);
        else
            retStr = "" + i;
        return retStr;
    }


    /*
     * 停止播放
     */
    protected void stop() {
        // Stops a playing player; a playing or paused one is released.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            // Clearing the field lets onClick see a null player and start playback anew.
            mediaPlayer = null;
            isPlaying = false;
        }
    }

    /*
    * 开始播放
    */
    protected void play(final int msec) {
        File file = null;
        // Local files are checked before any player exists, so a bad path only shows a toast.
        if (!path.startsWith("http")) {
            file = new File(path);
            if (!file.exists()) {
                UIUtils.showToast("视频文件路径错误");
                return;
            }
        }

        try {
            // A new player is created on every call after the previous one is released; the field
            // always points at the latest.
            if (mediaPlayer != null)
                mediaPlayer.release();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            if (file != null)
                mediaPlayer.setDataSource(file.getAbsolutePath());
            else
                mediaPlayer.setDataSource(VideoPlayerActivity.this, Uri.parse(path));
            mediaPlayer.setDisplay(surfaceView.getHolder());
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    // The cover stays visible until the player is prepared.
                    thumbImageView.setVisibility(View.GONE);
                    /* 开始播放 */
                    mediaPlayer.start();
                    /* 开始播放的位置 */
                    mediaPlayer.seekTo(msec);
                    /* 取得视频的总长度 */
                    seekBar.setMax(mediaPlayer.getDuration());
                    maxTime.setText(millisToTime(mediaPlayer.getDuration()));
                    // Polls the position once a second while isPlaying is true and this player is
                    // the current one, so a later play() ends this thread.
                    new Thread() {
                        public void run() {
                            try {
                                isPlaying = true;
                                while (isPlaying && mp == mediaPlayer) {
                                    int current = mediaPlayer.getCurrentPosition();
                                    Message message = new Message();
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("current", current);
                                    message.setData(bundle);
                                    message.what = 1;
                                    // The position is posted to the main thread, because views
                                    // can't be changed from this thread.
                                    handler.sendMessage(message);
                                    sleep(1000);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();

                    // Switches the button to the image shown while playing.
                    playOrStop.setImageResource(R.drawable.share_case_item_voice_or_video_stop_img);

                }

            });
            /* 播放完成时的事件 */
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    //播放完成
                    playOrStop.setImageResource(R.drawable.play);
                    centerPlay.setVisibility(View.VISIBLE);
                    seekBar.setProgress(0);
                    startTime.setText(millisToTime(0));
                    isPlaying = false;
                    // Closing the activity leads to onDestroy, which releases the player through
                    // stop().
                    finish();
                }
            });
            mediaPlayer.setOnVideoSizeChangedListener(this);
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Any error starts a new player from the beginning; returning true keeps the
                    // completion listener, which calls finish(), from running as well.
                    play(0);
                    // Cleared after the new player is created; its own poller sets it to true
                    // again once that player is prepared.
                    isPlaying = false;
                    return true;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /*
     * 重新开始
     */
    protected void replay() {
        // A playing player is only rewound; otherwise a new player is built from the start.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            /* 设置当前MediaPlayer的播放位置 */
            mediaPlayer.seekTo(0);
            return;
        }
        isPlaying = false;
        play(0);
    }

    /*
    * 暂停播放
    */
    protected void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            centerPlay.setVisibility(View.VISIBLE);
            playOrStop.setImageResource(R.drawable.play);
        } else if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            // A progress of 0, the value set on completion or before the first poll, rewinds
            // before starting.
            if (seekBar.getProgress() == 0) {
                mediaPlayer.seekTo(0);
                mediaPlayer.start();
            } else {
                mediaPlayer.start();
            }
            centerPlay.setVisibility(View.GONE);
            playOrStop.setImageResource(R.drawable.share_case_item_voice_or_video_stop_img);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player and ends the polling loop when the activity goes away.
        stop();
    }


    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // The platform reports 0 when the size is not yet known or the source has no video, and
        // the division below needs a non-zero width.
        if (width == 0 || height == 0) {
            return;
        }
        mVideoHeight = height;
        mVideoWidth = width;
        LogUtils.e("height  --------   " + height);
        LogUtils.e("width  --------   " + width);
        LogUtils.e("mSurfaceViewHeight  --------   " + mSurfaceViewHeight);

        // Landscape video gets a fixed 220dp surface height; portrait video is scaled to the
        // screen width, keeping its aspect.
        if (width > height) {
            height = UIUtils.dip2px(220);
        } else if (width <= height) {
            // Example: on a screen 1080 px wide, a 720x1280 video gives 1080 * 1280 / 720 = 1920
            // px of height.
            height = mSurfaceViewWidth * height / width;
        }
        // Width fills the parent, and the computed height is centered vertically.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        surfaceView.setLayoutParams(lp);
    }
}
