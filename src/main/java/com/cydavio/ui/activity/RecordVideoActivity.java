/*
 * Records a video and hands its file path back to the screen that started it. A CameraManager runs
 * the preview, flash and lens switch, and a RecorderManager built on it does the recording.
 * Tapping the record area starts recording and a Handler loop that ticks once a second, updating
 * an mm:ss label and a progress ring. Tapping it again or the stop button stops recording and
 * returns the path through setResult. Cancel or Back stops and resets the recorder, deletes its
 * file and finishes.
 */
package com.cydavio.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydavio.R;
import com.cydavio.manager.CameraManager;
import com.cydavio.manager.RecorderManager;
import com.cydavio.utils.FileUtils;
import com.cydavio.utils.RuntimeUtil;
import com.cydavio.views.RoundProgressBar;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class RecordVideoActivity extends Activity implements View.OnClickListener {

    /**
     * 打开或关闭闪光灯
     */
    private TextView openOrCloseFlashLight;
    /**
     * 录制视频的时长
     */
    private TextView videoTime;
    /**
     * 旋转摄像头
     */
    private ImageView changeCarmer;
    /**
     * 取消录制
     */
    private TextView cancleBtn;
    /**
     * 开始录制视频
     */
    private ImageView startRecord;
    /**
     * 结束录制视频
     */
    private RelativeLayout stopRecord;
    private SurfaceView videoSurface = null;

    /**
     * Built in initViews() from the shared CameraManager and the preview surface; onClick asks it
     * whether recording is under way.
     */
    private RecorderManager recorderManager = null;
    private RoundProgressBar progressView;
    private Runnable progressRunnable = null;
    private static final int VIDEO_PREPARED = 1;
    private CameraManager cameraManager;//摄像头管理
    private boolean isOpen = false;
    /**
     * Seconds elapsed; the label shows it before each increment and the ring after, so the first
     * tick shows 00:00 with progress 1.
     */
    private int time = 0;
    private FrameLayout stopOrPlayLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_video);
        initViews();
    }

    /**
     * 初始化当前页面的布局
     */
    private void initViews() {
        openOrCloseFlashLight = (TextView) findViewById(R.id.record_video_open_or_close_flashlight_button);
        videoTime = (TextView) findViewById(R.id.record_video_time_text);
        changeCarmer = (ImageView) findViewById(R.id.record_video_change_carmer_button);
        cancleBtn = (TextView) findViewById(R.id.record_video_cancle_button);
        startRecord = (ImageView) findViewById(R.id.record_video_start_button);
        stopRecord = (RelativeLayout) findViewById(R.id.record_video_stop_button);
        videoSurface = (SurfaceView) findViewById(R.id.record_video_surfaceview);
        progressView = (RoundProgressBar) findViewById(R.id.record_video_play_progressbar);
        stopOrPlayLayout = (FrameLayout) findViewById(R.id.record_video_stop_or_play_layout);
        // getCameraManager() returns one lazily created instance, so the recorder and the flash
        // and switch buttons share the same camera.
        cameraManager = getCameraManager();
        recorderManager = new RecorderManager(getCameraManager(), videoSurface, this);
        // With one tick per second, the ring fills after 300 seconds.
        progressView.setMax(300);
        stopOrPlayLayout.setOnClickListener(this);
        cancleBtn.setOnClickListener(this);
        changeCarmer.setOnClickListener(this);
        openOrCloseFlashLight.setOnClickListener(this);
    }

    // 单例模式Camera管理
    public CameraManager getCameraManager() {
        if (cameraManager == null) {
            cameraManager = new CameraManager();
        }
        return cameraManager;
    }

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Shows the count, advances it and schedules itself again after one second; the
                // loop runs until removeMessages(VIDEO_PREPARED) is called.
                case VIDEO_PREPARED:
                    videoTime.setText(secToTime(time));
                    time++;
                    progressView.setProgress(time);
                    handler.sendEmptyMessageDelayed(VIDEO_PREPARED, 1 * 1000);
                    break;
                // Messages 2 and 3 swap the start and stop buttons when recording begins and ends.
                case 2:
                    startRecord.setVisibility(View.INVISIBLE);
                    stopRecord.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    startRecord.setVisibility(View.VISIBLE);
                    stopRecord.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    };


    /**
     * 把秒转化为分秒
     */
    private String secToTime(int time) {
        // Example: 125 gives minute 2 and second 5, so "02:05". From 3600 seconds on, minute
        // reaches 60 and null is returned.
        String timeStr = null;
        int minute = 0;
        int second = 0;
        if (time <= 0)
            return "00:00";
        else {
            minute = time / 60;
            if (minute < 60) {
                second = time % 60;
                timeStr = unitFormat(minute) + ":" + unitFormat(second);
            }
        }
        return timeStr;
    }

    private String unitFormat(int i) {
        String retStr;
        // Pads 0 to 9 with a leading zero; other values are printed as they are.
        if (i >= 0 && i < 10)
            retStr = "0" + Integer.toString(i);
        else
            retStr = "" + i;
        return retStr;
    }

    /**
     * 收集AudioManager中所有STREAM_常量的值
     */
    public void collectStreamTypes() {
        List<Integer> streams = new ArrayList<Integer>();
        Field[] fields = AudioManager.class.getFields();
        for (Field field : fields) {
            // Only static fields pass this filter, which is why field.get(null) below can read
            // them without an instance.
            if (field.getName().startsWith("STREAM_")
                    && Modifier.isStatic(field.getModifiers())) {
                // 此处过滤掉前缀为STREAM_的非常量
                if (field.getType() == int.class) {
                    try {
                        Integer stream = (Integer) field.get(null);
                        streams.add(stream);
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * 启动后退的Activity
     */
    private void startBackActivity() {

        // The result is set only when the recorder reports a file path; otherwise the activity
        // stays open. The caller reads the path under "videoPath".
        if(!TextUtils.isEmpty(recorderManager.getFilePath())){
            Intent intent = new Intent(this, MainActivity1.class);
            intent.putExtra("videoPath", recorderManager.getFilePath());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 打开或关闭闪光灯
            case R.id.record_video_open_or_close_flashlight_button:
                // isOpen tracks the flash state here, and the label names the action the next tap
                // will perform.
                if (!isOpen) {
                    cameraManager.openFlashLight();
                    isOpen = true;
                    openOrCloseFlashLight.setText("关闭");
                } else {
                    cameraManager.closeFlashLight();
                    isOpen = false;
                    openOrCloseFlashLight.setText("打开");
                }
                break;
            // 旋转摄像头
            case R.id.record_video_change_carmer_button:
                onCameraSwitchPressed();
                break;
            // 取消录制
            case R.id.record_video_cancle_button:
                onBackPressed();
                break;
            // 录制视频
            case R.id.record_video_stop_or_play_layout:
                if (!recorderManager.isStart()) {
                    // The fast-double-click check keeps a quick repeated tap from starting a
                    // second recording. The stop button is shown and the camera switch hidden
                    // before recording starts, and only then does the tick loop begin.
                    if (!RuntimeUtil.isFastDoubleClick()) {
                        handler.sendEmptyMessage(2);
                        changeCarmer.setVisibility(View.INVISIBLE);
                        recorderManager.startRecord(true);
                        handler.sendEmptyMessage(VIDEO_PREPARED);
                    }

                } else {
                    // Stopping restores the start button, ends the tick loop and then tries to
                    // return the file.
                    handler.sendEmptyMessage(3);
                    recorderManager.stopRecord();
                    handler.removeMessages(VIDEO_PREPARED);
                    //录制视频结束返回
                    startBackActivity();
                }
                break;
            // 结束录制
            case R.id.record_video_stop_button:
                // Acts only while recording. An exception from stopping is caught so that
                // startBackActivity() still runs.
                if (recorderManager.isStart()) {
                    try {
                        recorderManager.stopRecord();
                        handler.removeMessages(VIDEO_PREPARED);
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                    startBackActivity();
                }
                break;
        }
    }

    /**
     * 改变镜头方向
     */
    public void onCameraSwitchPressed() {
        // Switching the lens is refused while recording.
        if (!recorderManager.isStart()) {
            cameraManager.changeCamera(videoSurface.getHolder());
        }
    }

    @Override
    public void onBackPressed() {
        // Cancelling stops and resets the recorder and its timer, then deletes any file it wrote,
        // so no partial video is left behind.
        changeCarmer.setVisibility(View.VISIBLE);
        recorderManager.stopRecord();
        handler.removeMessages(VIDEO_PREPARED);
        recorderManager.reset();
        videoSurface.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(recorderManager.getFilePath())) {
            FileUtils.deleteFoder(new File(recorderManager.getFilePath()));
        }
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
