/*
 * Ties a CameraManager's camera to a SurfaceView's life and to a MediaRecorder. The constructor
 * registers this object as the holder's callback, so the camera opens when the surface is created.
 * When the surface is destroyed, any recording is stopped and the recorder freed, and then the
 * camera is closed. startRecord unlocks the camera for MediaRecorder and reset locks it again, so
 * the two pair up. mStart guards stopRecord so stop is only called on a recorder that actually
 * started.
 */
package com.cydavio.manager;

import android.app.Activity;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.cydavio.utils.LogUtils;

import java.io.File;
import java.io.IOException;

/**
 * Records the camera of a CameraManager into an MP4 file. The preview runs while the SurfaceView's
 * surface exists; the camera is released when it goes.
 */
public class RecorderManager implements SurfaceHolder.Callback {

    private CameraManager mCameraManager;
    private SurfaceView mSurfaceView;
    private Activity mActivity;
    private MediaRecorder mRecorder;
    private boolean mStart;
    private String mFilePath;

    public RecorderManager(CameraManager cameraManager, SurfaceView surfaceView, Activity activity) {
        mCameraManager = cameraManager;
        mSurfaceView = surfaceView;
        mActivity = activity;
        surfaceView.getHolder().addCallback(this);
    }

    /** Starts recording into a new file; withAudio also records the microphone. */
    public void startRecord(boolean withAudio) {
        Camera camera = mCameraManager.getCamera();
        // unlock hands the camera to MediaRecorder and must come before setCamera; reset undoes it
        // with lock.
        camera.unlock();
        mRecorder = new MediaRecorder();
        mRecorder.setCamera(camera);
        // MediaRecorder needs its sources set before the output format and its encoders after it,
        // which is why the audio check appears twice.
        if (withAudio) {
            mRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        }
        mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        if (withAudio) {
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        }
        mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mRecorder.setVideoSize(640, 480);
        // 1024 * 1024 = 1,048,576 bits per second, about 1 Mbit/s for 640x480 video.
        mRecorder.setVideoEncodingBitRate(1024 * 1024);
        // The camera's sensor orientation is stored as a hint, e.g. 90 makes players rotate the
        // video by 90 degrees to show it upright.
        mRecorder.setOrientationHint(mCameraManager.getOrientation());
        // Named by the current time in milliseconds, in the app's external movies directory, and
        // still returned by getFilePath after recording stops.
        mFilePath = new File(mActivity.getExternalFilesDir(Environment.DIRECTORY_MOVIES), System.currentTimeMillis() + ".mp4").getPath();
        mRecorder.setOutputFile(mFilePath);
        // Records while showing the same surface the camera previews on.
        mRecorder.setPreviewDisplay(mSurfaceView.getHolder().getSurface());
        try {
            mRecorder.prepare();
            mRecorder.start();
            mStart = true;
        } catch (IOException e) {
            LogUtils.e("startRecord: " + e);
            // A failed prepare frees the recorder and relocks the camera, leaving mStart false.
            reset();
        }
    }

    public void stopRecord() {
        if (mStart) {
            // Cleared before stop, so a second stopRecord call does nothing.
            mStart = false;
            mRecorder.stop();
        }
    }

    /** Frees the recorder and gives the camera back to the preview. */
    public void reset() {
        if (mRecorder != null) {
            mRecorder.reset();
            mRecorder.release();
            mRecorder = null;
            // Relocks only when a recorder existed, matching the unlock that startRecord did
            // before creating it.
            mCameraManager.getCamera().lock();
        }
    }

    public boolean isStart() {
        return mStart;
    }

    public String getFilePath() {
        return mFilePath;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mCameraManager.openCamera(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The recording is stopped and the recorder released before the camera it uses is closed.
        stopRecord();
        reset();
        mCameraManager.closeCamera();
    }
}
