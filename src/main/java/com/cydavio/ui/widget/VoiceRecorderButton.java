/*
 * A press-and-hold voice record button built around Mp3Recorder. A long click starts the recorder
 * and posts MSG_AUDIO_PREPARED. The handler then calls onStart, sets isRecording and starts a
 * thread that adds 0.1 to mTime after each 100 ms sleep. While recording, moving the finger
 * outside the view's bounds switches to the want-to-cancel state, and moving back switches to
 * recording. ACTION_UP uses isReady, isRecording, mTime and the state to end in one of three
 * outcomes: too short, finished or cancelled.
 */
package com.cydavio.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.cydavio.audiorecorder.Mp3Recorder;
import com.cydavio.utils.LogUtils;

import java.io.IOException;

/**
 * 录音按钮
 *
 */
public class VoiceRecorderButton extends ImageView {
    /**
     * Handler message codes: PREPARED is posted by the long click, CHANGED by every timer tick,
     * and DISMISS one second after a too-short release.
     */
    private static final int MSG_AUDIO_PREPARED = 1;
    private static final int MSG_AUDIO_CHANGED = 2;
    private static final int MSG_DIALOG_DISMISS = 3;
    /**
     * Touch states; ACTION_UP reads them to choose between finishing and cancelling a recording
     * that was long enough.
     */
    private static final int STATE_NORMAL = 1;
    // 正在录音
    private static final int STATE_RECORDING = 2;
    // 想要取消
    private static final int STATE_WANT_TO_CANCEL = 3;
    private int mCurrentState = STATE_NORMAL;
    /**
     * Set true only when the handler handles MSG_AUDIO_PREPARED and false only in reset();
     * volatile so the timer loop sees the false and ends.
     */
    private volatile boolean isRecording = false; // 是否正在录音

    private AudioRecorderListener audioRecorderListener; // 回调接口
    /**
     * Written by the timer thread and read on the UI thread at release; it grows by 0.1 per tick,
     * so 12 ticks give about 1.2 seconds.
     */
    private volatile float mTime; // 记录录音的时长
    // 记录录音时长的线程
    private Runnable mGetVoiceLevelRunable = new Runnable() {
        @Override
        public void run() {
            // Each MSG_AUDIO_PREPARED starts a new thread with this loop; it ends at the first
            // check after isRecording turns false, so it can outlive reset() by one 100 ms sleep.
            while (isRecording) {
                try {
                    Thread.sleep(100);
                    // A tick that wakes after reset() adds nothing, so the next recording starts at 0.
                    synchronized (VoiceRecorderButton.this) {
                        if (isRecording)
                            mTime += 0.1f;
                    }
                    handler.sendEmptyMessage(MSG_AUDIO_CHANGED);
                } catch (InterruptedException e) {
                    // An interrupt only cuts one sleep short; the loop keeps running while
                    // isRecording is true.
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Built without a Looper argument, so messages run on the looper of the thread that constructs
     * the view, after the long click has returned.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_AUDIO_PREPARED:
                    // 通知开始录音，开启计时线程
                    LogUtils.e("audioRecorderListener" + audioRecorderListener);
                    if (audioRecorderListener != null)
                        audioRecorderListener.onStart();
                    isRecording = true;
                    new Thread(mGetVoiceLevelRunable).start();
                    break;
                case MSG_DIALOG_DISMISS:
                    // Runs one second after a too-short release.
                    if (audioRecorderListener != null)
                        audioRecorderListener.tooShort();
                    break;
            }
        }

        ;
    };

    private boolean isReady;
    private Mp3Recorder recorder;

    public VoiceRecorderButton(Context context) {
        this(context, null);
    }

    public VoiceRecorderButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceRecorderButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        recorder = new Mp3Recorder();
        // When the view has no focus, the flags are cleared and the recorder is stopped before any
        // touch arrives.
        if (!hasFocus()) {
            reset();
            try {
                recorder.stopRecording();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                try {
                    // If startRecording throws, no message is posted and isReady stays false, so
                    // the release takes the early reset path in onTouchEvent.
                    recorder.startRecording();
                    handler.sendEmptyMessage(MSG_AUDIO_PREPARED);
                    isReady = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return true;
            }
        });
    }

    /**
     * 录音过程的回调
     *
     *
     */
    public interface AudioRecorderListener {
        /**
         * 录音开始
         */
        void onStart();

        /**
         * 想要取消录音
         */
        void wantCancel();

        /**
         * 录音结束
         *
         * @param seconds  录音时间
         * @param filePath 录音文件路径
         */
        void onFinish(float seconds, String filePath);

        /**
         * 继续录音
         */
        void wantRecording();

        /**
         * 录音时长太短
         */
        void tooShort();

        /**
         * 取消录音
         */
        void onCancel();
    }

    public void setOnAudioRecorderListener(AudioRecorderListener audioRecorderListener) {
        this.audioRecorderListener = audioRecorderListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stops the parent from taking over the gesture, so moves and the final ACTION_UP still
        // reach this view when the finger slides outside it.
        getParent().requestDisallowInterceptTouchEvent(true);

        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // 显示状态
                changeState(STATE_RECORDING);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves are ignored until the handler has set isRecording, that is, until the long
                // click's message has run.
                if (isRecording) {
                    if (wantCancel(x, y)) {
                        if (audioRecorderListener != null)
                            audioRecorderListener.wantCancel();
                        changeState(STATE_WANT_TO_CANCEL);
                    } else {
                        if (audioRecorderListener != null)
                            audioRecorderListener.wantRecording();
                        changeState(STATE_RECORDING);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // isReady is false after a plain tap or a failed startRecording; nothing was
                // started, so only the flags are reset.
                if (!isReady) {
                    reset();
                    return super.onTouchEvent(event);
                }
                // Also taken when the finger lifts after the long click but before its message
                // runs. Four ticks give 0.4 and count as too short; tooShort reaches the listener
                // one second later through MSG_DIALOG_DISMISS.
                if (!isRecording || mTime < 0.5f) { // 录音未开始或时长太短
                    try {
                        reset();
                        recorder.stopRecording();
                        handler.sendEmptyMessageDelayed(MSG_DIALOG_DISMISS, 1000);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else if (mCurrentState == STATE_RECORDING) { // 正常录制结束
                    try {
                        // onFinish receives mTime and the file path before reset() zeroes the
                        // time.
                        recorder.stopRecording();
                        if (audioRecorderListener != null)
                            audioRecorderListener.onFinish(mTime, recorder.getCurrentFilePath());
                        reset();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A recording that could not be finished is dropped like a cancelled one.
                        reset();
                        if (audioRecorderListener != null)
                            audioRecorderListener.onCancel();
                    }

                } else if (mCurrentState == STATE_WANT_TO_CANCEL) { // 取消

                    try {
                        recorder.stopRecording();
                        reset();
                        if (audioRecorderListener != null)
                            audioRecorderListener.onCancel();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
                break;
        }

        return super.onTouchEvent(event);
    }

    /**
     * 恢复状态及标志位
     */
    private synchronized void reset() {
        // Holds the same lock as the timer's tick, so a tick either adds its 0.1 before mTime is
        // zeroed or sees isRecording false.
        isRecording = false;
        changeState(STATE_NORMAL);
        mTime = 0;
        isReady = false;
    }

    /**
     * getX() and getY() are truncated toward zero first, and both edges count as inside. With
     * width 200, x values of -0.5 and 200 keep recording, while 201 or -1 cancel.
     */
    private boolean wantCancel(int x, int y) {
        // 判断手指的坐标
        if (x < 0 || x > getWidth() || y < 0 || y > getHeight()) {
            return true;
        }
        return false;
    }

    /**
     * 改变状态
     *
     * @param state 状态
     */
    private void changeState(int state) {
        // Only stores the state; nothing is redrawn, and ACTION_UP is its reader.
        if (mCurrentState != state) {
            mCurrentState = state;
        }
    }
}
